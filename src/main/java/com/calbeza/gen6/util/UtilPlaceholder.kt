/*
 * Declares an empty class with no members.
 */
package com.calbeza.gen6.util

class UtilPlaceholder
