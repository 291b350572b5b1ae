/*
 * An offer card in the members menu that hosts a StemTextView bound to a TopicStem. Tapping that
 * text navigates to the stem's navigation target. Delegate hooks report claims and declines to an
 * OfferDelegate. The card registers itself as a delegate of its stem. Stem updates that carry an
 * offer status, and the first layout pass, set statusChanged. Each draw adds a one-pixel charcoal
 * divider along the card's bottom edge.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.withAfterOnce
import com.calbeza.gen6.ui.verticalStack
import app.theme.ThemePresets

class MembersMenuItem3(context: Context) : AbstractOfferCard(context), MembersMenuContainer {

    /// INITIALISE

    override var title = OffersTextView(context)
    override var titleContainer = LayoutView(context)
    private val stemItem = StemTextView(context)
    override var titleContainerWidth : Float = 0f
    override var subHeading = OffersTextItem(context)
    override var offerDesc = OffersTextItem(context)
    override var termsText = OffersTextItem(context)

    /**
     * Moves the card's delegate registration from the old stem to the new one. Assigning the same
     * stem again does nothing, which avoids a double registration.
     */
    override var stem: TopicStem? = null
        set(value) {
            if (field != value) {
                field?.removeDelegate(this)
                value?.addDelegate(this)
                field = value
            }
        }

    /**
     * Set true by onStemUpdated and by updateTitleWidth. Nothing in this class resets it.
     */
    override var statusChanged = false
    override var delegate: OfferDelegate? = null

    /// METHODS

    override fun OnReset1() {
        delegate?.onDecline()
    }

    override fun onLayoutChildren() {
        OnReset1()
    }

    override fun onReset() {
        showKeyboardAction()
    }

    override fun onFirstAttach() {
        // Builds nothing if no stem is set at first attach. A stem assigned later does not trigger
        // this setup.
        stem?.let { stemOfferItem ->
            layout = verticalStack(15f, 10f, 42f, 10f).withAfterOnce {
                // Runs only once, after the first layout pass, when titleContainer has a measured
                // width.
                updateTitleWidth()
            }
            buildLayout()
            // Acts only when the stem data holds a navigation target string. The delegate hears
            // onClaim first, then navigation is deferred by after(0.5f).
            stemItem.tapHandler = {
                stemOfferItem.stemData.getString(ComponentRegistry.navigationTarget)?.let {
                    // Notify the delegate before navigating.
                    delegate?.onClaim()
                    after(0.5f) {
                        AppNavigationManager.instance.navigateTo(it, null)
                    }
                }
            }
            stemItem.stem = stemOfferItem
            addChild(stemItem)
        }
    }

    override fun onActive() {
        // override
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        // Any non-null offer status marks a change. The status value itself is not checked.
        if (updateData.getString(ComponentRegistry.offerStatus) != null) {
            statusChanged = true
        }
    }

    override fun notifyAutofillValueChanged() {
        // Both this hook and onExpired just re-run the stem text's layout pass.
        stemItem.onLayoutPass()
    }

    override fun onExpired() {
        stemItem.onLayoutPass()
    }

    private fun updateTitleWidth() {
        titleContainerWidth = titleContainer.width
        statusChanged = true
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // The divider goes inside a UiState observer callback and spans from x 0 to the metrics
        // width at the rect's bottom. Its length follows the UiState metrics, not the rect's
        // width.
        UiState.registerObserver { metrics ->
            // Add the bottom line:
            graphics.drawStrokeLine(
                strokeColor = ThemePresets.PresetCharcoal0,
                width = 1f,
                from = Point2(0f, rect.height()),
                to = Point2(metrics.width, rect.height())
            )
        }
    }

    override fun onPaused() {
        // override
    }
}
