/*
 * Builds a members-menu offer card: a vertical stack holding a title and a tappable offer text,
 * with a thin charcoal line along its bottom edge. The card and its inner OfferTextView each
 * register as delegates of a TopicStem. An offer status update on the card sets statusChanged,
 * while any update on the text view rebuilds the offer sentence. The text view puts the bet name
 * into a template between marker strings, strips the markers while recording their positions, and
 * applies bold spans over those positions on its next layout pass.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import com.calbeza.atozmenumodule.AppComponentRegistrar
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SingleLineTextView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterOnce
import app.theme.ThemePresets

class MembersMenuOfferView(context: Context) : AbstractOfferCard(context) {

    // OVERRIDES
    override var statusChanged: Boolean = false
    override var title: OffersTextView = OffersTextView(context)
    override var titleContainer: LayoutView = LayoutView(context)
    override var subHeading: OffersTextItem = OffersTextItem(context)
    override var offerDesc: OffersTextItem = OffersTextItem(context)
    override var termsText: OffersTextItem = OffersTextItem(context)

    /**
     * Set only from the withAfterOnce block in onFirstAttach, to the title container's width.
     */
    private var titleWidth = 0f

    // OFFER TEXT
    private val offerContainer = LayoutView(context)
    private val offerText = OfferTextView(context)

    // End points of the bottom separator line
    private val linePoints = arrayOf(Point2(0f, height), Point2(width, height))

    // DELEGATE
    override var delegate: OfferDelegate? = null

    /**
     * The equality check stops the same stem from being removed and then re-added as a delegate;
     * otherwise the card leaves the old stem before joining the new one.
     */
    override var stem: TopicStem? = null
        set(newValue) {
            if (field == newValue) return
            field?.removeDelegate(this)
            newValue?.addDelegate(this)
            field = newValue
        }

    // FRAME UPDATE
    override fun updateFrame() {
        // Recomputed before super.updateFrame so the next draw uses the current width and height.
        linePoints[0] = Point2(0f, height)
        linePoints[1] = Point2(width, height)
        super.updateFrame()
    }

    // LAYOUT
    override fun onLayoutChildren() {
        showKeyboardAction()
        buildLayout()
    }

    // ONFIRSTATTACH
    override fun onFirstAttach() {
        // The block passed to withAfterOnce records the title container's width and flags a status
        // change after the stack is laid out.
        layout = verticalStack(verticalGap = 15f, topMargin = 10f, verticalMargin = 10f, bottomMargin = 10f).withAfterOnce {
            titleWidth = titleContainer.width
            statusChanged = true
        }
    }

    override fun onStemDetached() {
        delegate?.onDismiss()
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        // Only the presence of an offerStatus string is checked; its value is never read.
        if (updateData.getString(ComponentRegistry.offerStatus) != null) {
            statusChanged = true
        }
    }

    // DRAW
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawStrokeLine(ThemePresets.PresetCharcoal0, 1f, linePoints[0], linePoints[1])
    }

    // BUILD LAYOUT
    override fun buildLayout() {
        markTransparent()
        addTitle()
        onDoneAction()
        onNextAction()
        layoutOffer()
        isTextFieldFocused()
    }

    // This shows the 'offerText'
    private fun layoutOffer() {
        // The container spans the full screen width, and the text inside it fills that width and
        // grows to fit its wrapped lines.
        offerContainer.layout = verticalStack(bottomMargin = 15f, )

        with (offerContainer) {
            percentWidth = ScreenMetrics.fullWidth
        }

        addChild(offerContainer)

        offerText.apply {
            textFormat = TextStyle(FontCache.Default(12f), ThemePresets.PresetBlack1Fourth, Gravity.left, LineBreakMode.byWordWrapping, 1.5f)

            autosizeToTextHeight = true
            percentWidth = 1f
        }

        // The text view gets the card's stem at layout time, and its own setter registers it as a
        // delegate of that stem.
        offerText.stem = stem
        // Tapping the offer switches to the MYBETS tab and then closes the members menu.
        offerText.tapHandler = {
            AppNavigationManager.instance.notifyTabSwitched(NavigationTab.MYBETS)
            MembersMenuRegistry.registry?.closeMenu()
        }
        offerContainer.addChild(offerText)
    }

    // HANDLING TEXT UPDATES

    open class OfferTextView(context: Context) : SingleLineTextView(context), OffersTextDisplay, StemObserver {
        /**
         * Unlike the card's setter, this one has no equality check, and setting null calls
         * onStemDetached, which removes the view from GlobalState.user.
         */
        override var stem: TopicStem? = null
            set(newValue) {
                field?.removeDelegate(this)
                field = newValue
                val current = stem
                // A null stem unregisters from the root stem. The previous stem is
                // unregistered first.
                if (current == null) onStemDetached()
                else current.addDelegate(this)
            }

        /**
         * Index ranges in the marker-free text that are drawn bold; the end of each range is
         * exclusive.
         */
        private var boldRanges: MutableList<IntRange>? = mutableListOf()

        var textAttribute: ComponentRegistry = ComponentRegistry.offerBetName
        private var templateAttribute: ComponentRegistry = ComponentRegistry.offerTemplate

        /**
         * Each assignment calls refresh, so onFirstAttach and onStemUpdated set textChanged before
         * assigning.
         */
        override var offersText: String? = null
            set(newValue) {
                field = newValue
                refresh()
            }

        override var transformBy: ((String) -> String)? = { offersText ->
            parseBoldMarkers(offersText)
        }

        // Bold markers: each pair of markers encloses a bold range and is removed from the text
        private fun parseBoldMarkers(newText: String): String {
            // With the marker written as M, "Bet MxyM now" finds the first M at 4 and removes it,
            // giving "Bet xyM now". The second M is then at 6 and is removed too, which records
            // 4..6 and returns "Bet xy now".
            var current = newText
            text = current
            boldRanges?.clear()

            while (true) {
                val startIndex = current.indexOf("\\u0001")

                if (startIndex != -1) {
                    current = current.replaceFirst("\\u0001", "")

                    val endIndex = current.indexOf("\\u0001")
                    if (endIndex != -1) {
                        current = current.replaceFirst("\\u0001", "")
                        // endIndex is measured after the first marker has been removed, so it
                        // points just past the bold text in the stripped string.
                        boldRanges?.add(startIndex..endIndex)
                    } else {
                        // A lone unmatched marker has already been removed, and no range is added
                        // for it.
                        break
                    }
                } else {
                    break
                }
            }

            return current
        }

        private fun getAttributes(): SpannableStringBuilder {
            // Each range becomes a bold StyleSpan from first to last, with last used as the
            // exclusive end.
            val spannable = SpannableStringBuilder(text)
            boldRanges?.forEach { range ->
                spannable.setSpan(
                    StyleSpan(Typeface.DEFAULT_BOLD.style),
                    range.first,
                    range.last,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            return spannable
        }

        override fun onLayoutChildren() {
            // The label's spannable is rebuilt only after a text change, not on every layout pass.
            if (textChanged) {
                textChanged = false
                label.text = getAttributes()
            }

            super.onLayoutChildren()
        }

        override fun onFirstAttach() {
            super.onFirstAttach()
            // The view registers with the global user on first attach and is removed again in
            // onStemDetached.
            val user = GlobalState.user
            user.addDelegate(this)

            // With no stem or no bet name, the text is left unchanged; a missing template gives an
            // empty sentence.
            val direction = stem ?: return
            val betName = direction.stemData.getString(textAttribute) ?: return
            val formattedBetName = formatText(betName)

            val template = direction.stemData.getString(templateAttribute) ?: ""
            textChanged = true
            // The placeholder match is case-sensitive; if the template lacks "[BetName]", no
            // markers are added and no text is bold.
            offersText = template.replace(
                oldValue = "[BetName]",
                newValue = "\\u0001$formattedBetName\\u0001", // Support bold
                ignoreCase = false
            )
        }

        override fun onStemDetached() {
            val user = GlobalState.user

            user.removeDelegate(this)
        }

        /**
         * The sentence is rebuilt on every stem update, whichever attributes changed, and an
         * update without a bet name is ignored.
         */
        override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
            val betName = stem.stemData.getString(textAttribute) ?: return
            val formattedBetName = formatText(betName)

            val template = stem.stemData.getString(templateAttribute) ?: ""
            textChanged = true
            offersText = template.replace(
                oldValue = "[BetName]",
                newValue = "\\u0001$formattedBetName\\u0001", // Support bold
                ignoreCase = false
            )
        }
    }
}
