/*
 * Holds 12 by 12 icon dimensions that are private to this file, so no other file can read them.
 */
package com.calbeza.atozmenumodule

/** Icon size. */
private val iconWidth = 12.0f

private val iconHeight = 12.0f
