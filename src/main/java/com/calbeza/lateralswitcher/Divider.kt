package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas

class Divider(context: Context) : LayoutView(context) {

    private val rect: ScaledRect by lazy { ScaledRect() }


    override fun onFirstAttach() {
        markTransparent()
        percentWidth = ScreenMetrics.fullWidthPercent()
        setHeight(20f)
    }

    override fun updateFrame() {
        super.updateFrame()
        // This reads width after super.updateFrame() has run, so the line spans the current width
        // of the view.
        rect.setScaledBounds(0f, 15f, width, 1f)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // This fills this.rect, the divider line, and not the rect parameter, which is the view's
        // whole area.
        graphics.fillRect(this.rect, dividerColor)
    }

    companion object {

        private val dividerColor = Color2(0xffffff, 0.3f)
    }

}
