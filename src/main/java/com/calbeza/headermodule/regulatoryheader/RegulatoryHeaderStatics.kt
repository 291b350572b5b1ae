/*
 * Draws a header strip that is either a solid background colour or a top-to-bottom gradient with a
 * width-1 line along its bottom edge. The fill colour and the gradient switch live in the
 * companion object, so every instance reads and writes the same values. The solid colour is read
 * from the bound stem's data once, on this view's first child layout. The gradient switch follows
 * a session config value that is read when a colour update arrives, and a change to it repaints
 * the view.
 */
package com.calbeza.headermodule.regulatoryheader

import android.content.Context
import app.cardconfig.LifecycleListener
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.UiState
import app.theme.ThemePresets

class RegulatoryHeaderStatics(context: Context) : ComponentView(context), StemObserver, LifecycleListener {

    companion object {
        val defaultBackground = ThemePresets.PresetSage1
        /**
         * Shared by all instances, so the last instance to lay out with a stem sets the colour for
         * all of them.
         */
        var background = defaultBackground
        val gradientStart = ThemePresets.PresetWhite0Third
        val gradientEnd = ThemePresets.PresetSeafoam1
        /**
         * Shared by all instances; onColorUpdate writes it and onDrawGraphics reads it.
         */
        var gradientEnabled = false
    }

    private val startPoint = Point2(0f, 0f)
    private val endPoint = Point2(0f, 0f)
    /**
     * Makes the colour read in onLayoutChildren happen only on this instance's first layout; later
     * stem changes do not re-read it.
     */
    private var colorPending = true

    override var stem: TopicStem? = null
        set(value) {
            // Assigning the same stem again returns early, so delegate registration is not
            // repeated.
            if (field == value) return
            field?.removeDelegate(this)
            field = value
            field?.addDelegate(this)
        }

    override fun onLayoutPass() {
        super.onLayoutPass()
        GlobalState.session?.removeListener(ConfigKey.RegulatoryHeaderColorUpdate, this)
    }

    override fun onLayoutChildren() {
        // The hex string is parsed as a base-16 Int, so "336699" gives 0x336699, while an
        // eight-digit value above 7FFFFFFF does not fit in an Int and falls back to the default.
        if (colorPending) {
            // The flag is cleared before the read, so a first layout with no stem uses up the
            // single read and leaves the shared colour unchanged.
            colorPending = false

            // The stem's background colour is a hex string; fall back to the default when it is missing or invalid
            stem?.let { stem ->
                RegulatoryHeaderStatics.background = stem.stemData.getString(ComponentRegistry.AttributeKey.backgroundColor)?.toIntOrNull(16)?.let { newBkgdColor ->
                    Color2(newBkgdColor)
                } ?: defaultBackground
            }
        }
    }

    override fun onFirstAttach() {
        GlobalState.session?.addListener(ConfigKey.RegulatoryHeaderColorUpdate, this)
        clipsToBounds = false
        setPercentWidth(ScreenMetrics.percentWidth())
        // Height follows the observed UI state plus 44, so an observed height of 100 gives 144.
        UiState.registerObserver(this) { height = it.height + 44f }
    }

    override fun onStemDetached() {}

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
    }

    override fun onColorUpdate(stem: TopicStem, updateData: AttributeBlock) {
        val configValue = GlobalState.session?.getValue(ConfigKey.RegulatoryHeaderColorUpdate)
        // Any value other than "1", including a missing session or key, turns the gradient on.
        val newValue: Boolean = configValue != "1"
        if (gradientEnabled != newValue) {
            gradientEnabled = newValue
            // The view repaints only when the shared switch actually changes.
            markGraphicsInvalidated()
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        if (gradientEnabled) {
            // startPoint.x stays 0, so the line runs from (0, height) to (width, height) along the
            // bottom edge.
            startPoint.y = rect.height()
            endPoint.x = rect.width()
            endPoint.y = rect.height()
            graphics.fillTopToBottomGradient(rect, gradientStart, gradientEnd, floatArrayOf(0f, 1f), 0f)
            graphics.drawStrokeLine(ThemePresets.PresetCream0, 1F, startPoint, endPoint)
        } else
            graphics.fillRect(rect, RegulatoryHeaderStatics.background)
    }
}
