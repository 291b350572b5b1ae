/*
 * Declares an empty class with no members, state or behavior.
 */
package com.calbeza.gen6.util

class EmptyMarker
