/*
 * Declares one file-private spacing constant, visible only inside this file.
 */
package com.calbeza.lateralswitcher

private const val gap = 3f
