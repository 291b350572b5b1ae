package com.calbeza.cardstack

import com.calbeza.gen6.data.DataModel

/**
 * Colours, images and layout values of a card header.
 */
@DataModel
internal data class CardHeaderConfig(
    var crossColor: Int,
    var backgroundColor: Int,
    var backgroundImagePath: String,
    var backgroundPosition: String,
    var backgroundWidth: Float,
    var backgroundHeight: Float,
    var headerLogoImagePath: String,
    var headerLogoMarginTop: Float,
    var headerLogoHeight: Float,
    var subHeaderMlKey: String,
    var paddingRight: Float,
    var paddingLeft: Float,
    var gutter: Float,
)
