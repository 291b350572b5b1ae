/*
 * Vertical margin and horizontal gap values, both defaulting to zero.
 */
package com.calbeza.gen6.ui

data class LayoutProperties(val verticalMargin: Int = 0, val horizontalGap: Int = 0)
