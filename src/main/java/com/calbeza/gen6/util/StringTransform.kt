/*
 * Declares one method that maps an input string to an output string.
 */
package com.calbeza.gen6.util

interface StringTransform { fun transform(input: String): String }
