/*
 * Private file-level constants, visible only inside this file, holding the cross size.
 */
package com.calbeza.racingswitcher

private const val crossWidth = 12f
private const val crossHeight = 12f
