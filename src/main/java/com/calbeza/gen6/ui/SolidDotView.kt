/*
 * Draws a 6 by 6 oval in bgColor on a transparent view; setting bgColor to a different value marks
 * the graphics invalidated.
 */
package com.calbeza.gen6.ui

import android.content.Context

internal class SolidDotView(context: Context, color : Color2) : ComponentView(context) {
  override fun onFirstAttach() {
    markTransparent()
    width = 6f
    height = 6f
  }

  var bgColor = color
    set(value) { if (value == field) return; field = value; markGraphicsInvalidated() }

  override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
    graphics.drawOval(rect, bgColor)
  }
}
