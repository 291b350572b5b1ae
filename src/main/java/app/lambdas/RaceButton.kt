/*
 * Shows one tappable text entry in a page switcher list: bold text with an accent underline while
 * highlighted, regular text otherwise. On the first layout it reads its page data from its stem,
 * and if that data formats the same as SwitcherCard.currentPageData, it highlights itself and
 * posts onItemRemoved to its delegate. A tap notifies the delegate with onItemAdded, highlights
 * the entry, then calls onRefresh. After each layout pass the width is recomputed from the text
 * width, and onChildrenUpdate places the underline rectangle that onDrawGraphics fills.
 */
package app.lambdas

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.racingswitcher.SwitcherCard
import com.calbeza.racingswitcher.SwitcherListener
import com.calbeza.racingswitcher.SwitcherPage
import formatting.TextFormatter
import app.theme.ThemePresets

class RaceButton(context: Context) : StemTextView(context), SwitcherPage {

    companion object Styles {
        private const val CFD_TYPE = "cfd"

        private val regular by lazy { createRegularStyle() }
        private val bold by lazy { createBoldStyle() }

        private fun createRegularStyle(): TextStyle = TextStyle(
            FontCache.Default(15f),
            ThemePresets.PresetWhite,
            Gravity.left
        )

        private fun createBoldStyle(): TextStyle = TextStyle(
            FontCache.DefaultBold(15f),
            ThemePresets.PresetWhite,
            Gravity.left
        )
    }

    /**
     * Stays empty unless the stem supplies a value for the page data key on the first layout.
     */
    override var pageData = ""
    private var highlighted = false

    private var accentColour = ThemePresets.defaultAccent

    var delegate: SwitcherListener? = null
    private val highlightRect = ScaledRect()
    private var firstLoad = true
    private var firstLayout = true
    private var needsWidthUpdate = false

    override fun onLayoutChildren() {
        if (firstLoad) {
            // Runs once: firstLoad is cleared even when the key is missing, so pageData is never
            // re-read from the stem.
            stem?.stemData?.getString(ComponentRegistry.AttributeKey.pageDataKey())?.let { data ->
                pageData = data
                val formattedData = TextFormatter.format(data)
                // The button for the page currently shown starts out highlighted
                if (TextFormatter.format(SwitcherCard.currentPageData) == formattedData) {
                    reset()
                    // The delegate callback is posted to GlobalState.validator instead of being
                    // called directly from inside onLayoutChildren.
                    GlobalState.validator.post {
                        delegate?.onItemRemoved(this)
                    }
                }
            }
            firstLoad = false
        }

        if (firstLayout) {
            // Applies only on the first layout, when the parent stem's type attribute equals
            // CFD_TYPE.
            if (stem?.parentStem?.stemData?.getString(ComponentRegistry.AttributeKey.cfdTypeKey()) == CFD_TYPE) {
                width = 50f
            }
            firstLayout = false
        }

        // Set on every layout so the next onChildrenUpdate sets the width to the text width plus
        // 20; for example, text 48 wide gives a width of 68.
        needsWidthUpdate = true
        requestChildUpdate()
        super.onLayoutChildren()
    }

    override fun onFirstAttach() {
        height = 45f
        width = 70f
        paddingLeft = 10f
        markTransparent()
        textFormat = regular
        setAccentColour(ThemePresets.defaultAccent)

        super.onFirstAttach()
        // Order matters: the delegate is told first, then this entry becomes highlighted, then the
        // delegate refreshes.
        tapHandler = {
            delegate?.onItemAdded(this)
            reset()
            delegate?.onRefresh()
        }
    }

    /**
     * Turns the highlight on; the pending layout lets onChildrenUpdate position the underline for
     * the bold text.
     */
    override fun reset() {
        textFormat = bold
        highlighted = true

        markLayoutPending()
    }

    /**
     * Turns the highlight off and goes back to the regular style.
     */
    override fun select() {
        textFormat = regular
        highlighted = false

        markLayoutPending()
    }

    override fun onChildrenUpdate() {
        if (highlighted) {
            val textPaint = textStyle
            // Puts the underline just under the vertically centred text: with height 45 and text
            // height 18, the result is 22.5 + 9 - 6 = 25.5, and the bar is 3 tall and as wide as
            // the text, starting at paddingLeft.
            val baseline = (height / 2) + (textPaint.height / 2) - 6
            highlightRect.setScaledBounds(paddingLeft, baseline, textPaint.width, 3f)
        }

        super.onChildrenUpdate()

        if (needsWidthUpdate) {
            width = textStyle.width + 20
            needsWidthUpdate = false
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        if (highlighted) {
            graphics.fillRect(highlightRect, accentColour)
        }
    }

    private fun setAccentColour(value: Color2) {
        // Skips the redraw request when the colour is unchanged.
        if (value == accentColour) return

        accentColour = value
        markGraphicsInvalidated()
    }

}
