/*
 * Holds the background image path and background colour for a classification.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.data.DataModel

@DataModel
data class ClassificationStyle(
    val backgroundImagePath: String,
    val backgroundColor: Int
)
