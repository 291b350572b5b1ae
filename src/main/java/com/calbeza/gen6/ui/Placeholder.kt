/*
 * An empty class with no state or behavior.
 */
package com.calbeza.gen6.ui

class Placeholder
