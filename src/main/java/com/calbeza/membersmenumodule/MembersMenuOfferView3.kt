/*
 * Offer card that follows a TopicStem: the stem setter registers the card as that stem's delegate,
 * and stem updates carrying a status value set statusChanged, which requests a child update. The
 * first layout pass that has a stem builds the layout once. It also adds a full-width container
 * holding an OfferStatusLabel, and tapping that label copies the stem's property string to the
 * clipboard. refresh passes through OnReset1 to the delegate's onRelease.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterOnce
import app.theme.ThemePresets

internal class MembersMenuOfferView3(context: Context) : AbstractOfferCard(context), MembersMenuContainer {

    companion object {
        /**
         * Both styles are built on first access and then shared by every instance through the
         * companion.
         */
        internal val defaultBoldTextFormat: TextStyle by lazy {
            TextStyle(FontCache.DefaultBold(12f), ThemePresets.PresetBlack1Fourth, Gravity.center, LineBreakMode.byTruncatingTail, 1.5f)
        }

        internal val defaultTextFormat: TextStyle by lazy {
            TextStyle(FontCache.Default(12f), ThemePresets.PresetDarkNavy0, Gravity.center, LineBreakMode.byTruncatingTail, 1.5f)
        }
    }

    override var delegate: OfferDelegate? = null

    override var title = OffersTextView(context)
    override var subHeading = OffersTextItem(context)
    override var offerDesc = OffersTextItem(context)
    override var termsText = OffersTextItem(context)

    override var titleContainer = LayoutView(context)
    override var titleContainerWidth: Float = 0f

    /**
     * A child update is requested only when the value really changes, so setting true while it is
     * already true does nothing.
     */
    override var statusChanged: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                requestChildUpdate()
            }
        }

    /**
     * Moves the delegate registration from the old stem to the new one, so the old stem is
     * unlinked from this card; assigning the same stem is a no-op.
     */
    override var stem: TopicStem? = null
        set(value) {
            if (field == value) {
                return
            } else {
                field?.removeDelegate(this)
                value?.addDelegate(this)
                field = value
            }
        }

    override fun refresh() {
        OnReset1()
    }

    override fun OnReset1() {
        delegate?.onRelease()
    }

    override fun onFirstAttach() {
        // After the stack lays out, the one-time callback records the title container's width and
        // raises statusChanged.
        layout = verticalStack(15f, 10f, 10f, 10f).withAfterOnce {
            titleContainerWidth = titleContainer.width
            statusChanged = true
        }
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        if (updateData.getString(ComponentRegistry.statusKey) != null) {
            statusChanged = true
        }
    }

    private var contentAdded = false

    private val switchContainer: LayoutView = LayoutView(context)


    override fun onLayoutChildren() {
        showKeyboardAction()
        val stem: TopicStem = this.stem ?: return
        // contentAdded makes the building below run once; with no stem nothing is built and a
        // later pass tries again.
        if (contentAdded) return

        buildLayout()

        switchContainer.layout = verticalStack(5f, 5f)
        switchContainer.percentWidth = ScreenMetrics.fullWidth
        addChild(switchContainer)

        OfferStatusLabel(context).apply {
            percentWidth = ScreenMetrics.fullWidth
            // If the property string is missing, an empty string is copied.
            tapHandler = {
                val defaultTextKey = stem.stemData.getString(ComponentRegistry.propertyKey)
                val offerText = defaultTextKey ?: ""
                OffersManager.copyToClipboard(offerText)
            }
            this.stem = stem
            switchContainer.addChild(this)
        }

        contentAdded = true
    }

    override fun notifyAutofillValueChanged() {
        // Each call that has a stem appends another subheading item and relayouts; with no stem
        // the item is created but never added.
        val subheadingItem = SubheadingItem(context)
        stem?.let {
            val text = it.stemData.getString(ComponentRegistry.subheadingKey) ?: ""
            subheadingItem.text = text
            subheadingItem.percentWidth = 1f
            addChild(subheadingItem)
            updateLayout()
        }
    }

}
