/*
 * Declares horizontal and vertical inset constants, each 12, visible only within this file.
 */
package com.calbeza.lateralswitcher

private const val HORIZONTAL_INSET = 12f
private const val VERTICAL_INSET = 12f
