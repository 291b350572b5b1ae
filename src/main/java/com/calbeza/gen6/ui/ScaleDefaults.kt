/*
 * Holds the shared Color2 that BitmapImageView passes as its drawing tint.
 */
package com.calbeza.gen6.ui

val DEFAULT = Color2(0x00000000, 1f)
