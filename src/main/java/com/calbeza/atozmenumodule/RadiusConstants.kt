/*
 * Holds RADIUS, 3.0f, private to this file.
 */
package com.calbeza.atozmenumodule

private const val RADIUS = 3.0f
