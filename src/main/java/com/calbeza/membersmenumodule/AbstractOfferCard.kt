/*
 * Builds an offer card from the member data bound to `stem`. `buildLayout` adds, in this order,
 * the title, the optional sub-heading, the description and a tappable terms area. Each builder
 * returns early without adding anything when `stem` is null, and each binds its text item to that
 * same stem with a `ComponentRegistry` attribute. Subclasses supply `delegate` and the three text
 * items, and may override the status hooks. `showKeyboardAction` calls those hooks only after
 * `statusChanged` has been set, and `onDrawGraphics` draws a separator line along the card's
 * bottom edge.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.verticalStack
import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.util.ModuleId

abstract class AbstractOfferCard @JvmOverloads constructor(context: Context) : LayoutView(context), TitledView, StemObserver {
    abstract var delegate: OfferDelegate?
    open fun buildLayout() {
        // The builders run in child order, so the sub-heading (`onDoneAction`) lands between the
        // title and the description (`isTextFieldFocused`), and the terms area comes last.
        markTransparent()
        addTitle()
        onDoneAction()
        isTextFieldFocused()
        onNextAction()
    }

    fun addTitle() {
        // With no stem the title container is never added, so the card has no title row.
        val stem = stem ?: return
        titleContainer.apply {
            percentWidth = 1f
            layout = verticalStack()
        }
        addChild(titleContainer)
        title.textFormat = TextStyle(FontCache.getBold(14f), ThemePresets.PresetZinc0, Gravity.left, LineBreakMode.byWordWrapping)
        title.autosizeToTextHeight = true
        title.percentWidth = 1f
        title.stem = stem
        titleContainer.addChild(title)
    }

    abstract var offerDesc: OffersTextItem
    /**
     * Acts as a one-shot trigger: it must be set true before `showKeyboardAction` does anything.
     */
    open var statusChanged = false

    // Dispatches to the handler for the stem's current status, once per change
    fun showKeyboardAction() {
        if (!statusChanged)
            return
        // The flag is cleared before the stem and status are read, so a missing stem or status
        // still uses up the trigger and no handler runs.
        statusChanged = false
        val currentMemberData = stem ?: return
        val status = currentMemberData.stemData.getString(ComponentRegistry.status()) ?: return
        // Statuses outside these four fall to `else` and are ignored. For example, "Complete" maps
        // to `notifyAutofillValueChanged`, not to a hook named after the status.
        when (ActivityState.lookup(status)) {
            ActivityState.Active -> onActive()
            ActivityState.Paused -> onPaused()
            ActivityState.Complete -> notifyAutofillValueChanged()
            ActivityState.Expired -> onExpired()
            else -> {}
        }
    }

    /**
     * All four status hooks do nothing by default, so a subclass overrides only the states it
     * cares about.
     */
    open fun onActive() {

    }

    open fun onPaused() {

    }

    open fun notifyAutofillValueChanged() {

    }

    open fun onExpired() {

    }

    // Description Container
    fun isTextFieldFocused() {
        val stem = stem ?: return
        // The description gets its own wrapper with a 15 bottom margin, whereas the sub-heading is
        // added straight to the card.
        val descriptionContainer = LayoutView(context).apply {
            percentWidth = 1f
            layout = verticalStack(bottomMargin = 15f)
        }
        addChild(descriptionContainer)
        offerDesc.apply {
            paddingTop = 13f
            textFormat = TextStyle(FontCache.getSized(12f), ThemePresets.PresetDeepNavy50, Gravity.left, LineBreakMode.byWordWrapping)
            autosizeToTextHeight = true
            percentWidth = 1f
            this.stem = stem
            textAttribute = ComponentRegistry.offerDescription()
        }
        descriptionContainer.addChild(offerDesc)
    }

    abstract var subHeading: OffersTextItem

    //Sub-Heading
    fun onDoneAction() {
        val stem = stem ?: return
        // The sub-heading is added only when the stem holds a sub-heading string. Otherwise the
        // card skips that row entirely.
        if (stem.stemData.getString(ComponentRegistry.subHeading()) == null)
            return
        subHeading.apply {
            paddingTop = 7f
            textAttribute = ComponentRegistry.subHeading()
            this.stem = stem
            autosizeToTextHeight = true
            percentWidth = 1f


            textFormat = TextStyle(
                FontCache.getSized(13f),
                ThemePresets.PresetDeepNavy50,
                Gravity.left,
                LineBreakMode.byWordWrapping
            )
        }
        addChild(subHeading)
    }

    // Callback for OfferTermsPopup button
    fun onNextAction() {
        val stem = stem ?: return
        val infoButton = LayoutView(context).apply {
            layout = verticalStack(10f)
            percentWidth = 1f
            // The offer id is read from the captured stem at tap time, not at build time, and may
            // be null.
            tapHandler = {
                val termsPopup = OfferTermsPopup(this@AbstractOfferCard.context)
                termsPopup.offerId = stem.stemData.getString(ComponentRegistry.offerId())
                PopupManager.addPopup(termsPopup)
            }
        }
        addChild(infoButton)
        termsText.apply {
            percentWidth = 1f
            textAttribute = ComponentRegistry.terms()
            this.stem = stem
            autosizeToTextHeight = true
            textFormat = TextStyle(FontCache.getSized(10f), ThemePresets.PresetDeepNavy50, Gravity.left, LineBreakMode.byWordWrapping)
        }
        infoButton.addChild(termsText)

        // This text has no stem attached, and its style comes from `OfferItemView.tandcFormat`.
        val tandcText = SimpleView(context).apply {
            percentWidth = 1f
            autosizeToTextHeight = true
            unsubscribe("tandctime", ModuleId.MembersMenuModule)
            textFormat = OfferItemView.tandcFormat
        }
        infoButton.addChild(tandcText)
    }

    override fun onStemDetached() {

    }

    abstract var termsText: OffersTextItem

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // The line runs from x = 0 to the viewport width given to the observer, at y = rect
        // height, i.e. the card's bottom edge.
        UiState.registerObserver { viewportMetrics ->
            graphics.apply {
                // Draw a separating line
                drawStrokeLine(
                    ThemePresets.PresetCharcoal0,
                    width = 1f,
                    Point2(0f, rect.height()),
                    Point2(viewportMetrics.width, rect.height())
                )
            }
        }
    }
}
