/*
 * An SVG path view that calls onInvalidated after every width assignment, so resizing triggers its
 * redraw hook.
 */
package com.calbeza.openaccountmodule

import android.content.Context

class SvgIconView(
    context: Context,
    svgData: String,
    svgType: SvgPathView.SvgType
) : SvgPathView(context, svgData, svgType) {

    override var width: Float
        get() = super.width
        set(value) {
            super.width = value
            onInvalidated()
        }
}
