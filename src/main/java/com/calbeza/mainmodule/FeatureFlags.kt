/*
 * Declares a package-level compile-time flag named enabled, set to false.
 */
package com.calbeza.mainmodule

const val enabled = false
