/*
 * Declares one file-private spacing constant of 3 units.
 */
package com.calbeza.racingswitcher

private const val spacing = 3f
