/*
 * Shows a 35-unit info icon that toggles a popup of stem-driven text below it. Each tap on
 * RegulatoryInfoView adds or removes the single InfoPopup through PopupManager, swaps the icon
 * image and flips popupShown. The popup reads and clears that flag from its own show and onReset,
 * so the owner and the popup share one open/closed state. While the popup is open, PopupManager's
 * root Y is held at 0, and resetTransformState puts it back. Inside the popup, HighlightedTextView
 * records the ranges wrapped in markers when its text is set, and it turns them into bold,
 * coloured spans when attributes are built.
 */
package com.calbeza.headermodule.regulatoryheader

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.PathCommands
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemLabel
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets

class RegulatoryInfoView(context: Context) : LayoutView(context), StemObserver {

    /**
     * True while the popup is added. It is flipped by infoNodeTapHandler and cleared by
     * InfoPopup.onReset.
     */
    private var popupShown = false
    private val icon = BitmapImageView(context)

    /**
     * One popup instance is reused for every opening.
     */
    private var popup = InfoPopup(context)

    override var tapHandler: ((Tap) -> Unit)? = ::infoNodeTapHandler

    override var stem: TopicStem? = null
        set(value) {
            if (field != value) {
                field?.removeDelegate(this)
                field = value
                field?.addDelegate(this)
            }
        }

    override fun onFirstAttach() {
        height = 35f
        width = 35f
        icon.name = "headermodule/info.png"

        // The popup holds the icon so that onReset can restore the inactive image.
        popup.icon = icon

        addChild(icon)
        alignment.centerHorizontally(this, icon)
        alignment.centerVertically(this, icon)
    }

    override fun onStemDetached() {
    }

    private fun infoNodeTapHandler(tap: Tap?) {
        if (popupShown) {
            // When closing, the root Y is restored only after the removal transition completes.
            PopupManager.removePopup(
                popup,
                transitionComplete = { resetTransformState() }
            )
            icon.name = "headermodule/info.png"
            popupShown = false
        } else {
            // Stem and owner are assigned on every open, so the popup reads the current stem and
            // can call back into this view.
            popup.stem = stem
            popup.owner = this
            PopupManager.setRootY(0f)
            PopupManager.addPopup(popup)
            icon.name = "headermodule/info_active.png"

            // Position popup below the icon, right-aligned with it
            val x = IntArray(2).also { getLocationInWindow(it) }
            // Window pixels are divided by density to get layout units. With the icon at pixel
            // (700, 100), density 2 and a popup width of 280, y = 50 + 35 + 8 = 93 and x = 350 −
            // 280 + 35 − 1 = 104. The popup's right edge (384) then sits one unit left of the
            // icon's right edge (385).
            popup.y = ComponentView.divideByDensity(x[1].toFloat()) + this.height + SPACING
            popup.x = ComponentView.divideByDensity(x[0].toFloat()) - popup.width + this.width - 1
            popupShown = true
        }
    }

    companion object {
        /**
         * Gap in layout units between the icon's bottom and the popup's top.
         */
        private const val SPACING = 8

        private fun resetTransformState() {
            PopupManager.setRootY(PopupManager.getTopOffsetValue())
        }
    }

    /**
     * The popup itself: a vertical stack of highlighted text with a rounded background and an
     * arrow, tied back to its owner for closing.
     */
    class InfoPopup(context: Context) : LayoutView(context), StemObserver, AnimatedVisibility {

        var icon: BitmapImageView? = null
        var arrow = PopupArrow(context)
        var owner: RegulatoryInfoView? = null
        private val rect = ScaledRect()

        override var stem: TopicStem? = null
            set(value) {
                if (field != value) {
                    field?.removeDelegate(this)
                    field = value
                    field?.addDelegate(this)
                }
            }

        override fun show() {
            // Calls the owner's toggle, so an open popup closes and a closed one opens.
            owner?.infoNodeTapHandler(null)
        }

        override fun hide() {
        }

        /**
         * No PopupManager position mode is reported; x and y are assigned by the owner's tap
         * handler.
         */
        override val visibilityMode: PopupManager.PopupPosition get() = PopupManager.PopupPosition.None

        override fun onStemDetached() {
        }

        override fun onReset() {
            PopupManager.removePopup(this)
            // The root Y is restored only if the owner still counts the popup as open. A normal
            // close has already restored it and cleared the flag.
            if (owner?.popupShown == true) {
                owner?.popupShown = false
                resetTransformState()
            }
            icon?.name = "headermodule/info.png"
        }

        override fun onFirstAttach() {
            layout = verticalStack(topMargin = 18f, bottomMargin = 22f)
            markTransparent()
            width = 280f

            val textView = HighlightedTextView(context)
            textView.stem = stem
            textView.moduleName = ModuleId.HeaderModule
            // The text is 20 units narrower than the 280-unit popup.
            textView.width = 280f - 20f

            // At attach time this gives x = 257. y takes the popup's height at that moment.
            arrow.x = textView.width - 3f
            arrow.y = this.height

            addChild(textView)
            addChild(arrow)
        }

        override fun updateFrame() {
            super.updateFrame()
            // Recomputed on each frame update, so the background follows height changes from the
            // autosizing text.
            rect.setScaledBounds(4f, 5f, width - 8f, height - 10f)
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            // Draws the rectangle cached in updateFrame rather than the rect parameter.
            graphics.drawRoundedRect(this.rect, ThemePresets.PresetWhite25, 2f)
        }

        class PopupArrow(context: Context) : ComponentView(context) {

            private val path = PathCommands()

            override fun onFirstAttach() {
                width = 12f
                height = 5f
                setVisible(true)
                // Kept out of the vertical stack, so its x and y are used as set.
                setIncludeInLayout(false)

                // In a 12×5 box: starts at (6, 0), curves through controls (0, 5) and (12, 5), and
                // returns to (6, 0), giving a closed rounded point that is then stroked.
                path.moveTo(this.width / 2f, 0f)
                path.cubicTo(
                    0f,
                    this.height,
                    this.width,
                    this.height,
                    this.width / 2f,
                    0f
                )
            }

            override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
                graphics.drawStrokedPath(path, ThemePresets.PresetWhite25)
            }
        }

        class HighlightedTextView(context: Context) : StemLabel(context) {

            /**
             * Character ranges to emphasise. They are rebuilt each time the text passes through
             * transformBy.
             */
            private val highlights = ArrayList<IntRange>()

            /**
             * Records highlight ranges as a side effect and returns the text unchanged.
             */
            override var transformBy: (String) -> String = { text -> setHighlightedText(this, text) }

            override fun onFirstAttach() {
                // Set before the superclass attach runs, so it is in place during that call.
                moduleName = ModuleId.HeaderModule
                super.onFirstAttach()
                textFormat = (
                    TextStyle(
                        font = FontCache.Default(11f),
                        color = ThemePresets.PresetCobalt0,
                        alignment = Gravity.left,
                        lineSpacing = 5f
                    )
                )
                autosizeToTextHeight = true
                setPercentWidth(ScreenMetrics.fullWidth)
                // The label's text comes from the stem's infoText attribute.
                stemAttributeName = ComponentRegistry.infoText
            }

            // Sections wrapped in \u0001 markers are shown bold and coloured
            override fun getAttributes(): SpannableStringBuilder {
                val spans = super.getAttributes()
                // Each recorded range receives both a bold style span and a cobalt colour span
                // over range.first to range.last.
                for (range in this.highlights) {
                    spans.setSpan(
                        StyleSpan(Typeface.DEFAULT_BOLD.style),
                        range.first,
                        range.last,
                        33
                    )

                    spans.setSpan(
                        ForegroundColorSpan(ThemePresets.PresetCobalt0.argb),
                        range.first,
                        range.last,
                        33
                    )
                }

                return spans
            }

            companion object {
                private fun setHighlightedText(label: HighlightedTextView, newValue: String): String {
                    label.text = newValue
                    label.highlights.clear()
                    val parts = newValue.split("\u0001")
                    if (parts.isEmpty()) {
                        return newValue
                    }

                    var lastIndex = 0
                    for (part in parts) {
                        val start = "\u0001" + part + "\u0001"
                        val index = newValue.indexOf(start, lastIndex)
                        if (index == -1) {
                            continue
                        }
                        // Later searches start after the matched marker pair, so a repeated
                        // section is matched at its next occurrence.
                        lastIndex = index + start.length
                        label.highlights.add(IntRange(index, start.length + index))
                    }

                    return newValue
                }
            }
        }
    }
}
