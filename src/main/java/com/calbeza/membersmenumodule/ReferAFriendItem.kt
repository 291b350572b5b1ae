package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.afterCallback
import com.calbeza.gen6.ui.verticalStack
import app.theme.ThemePresets

internal class ReferAFriendItem(context: Context) : LayoutView(context), StemObserver {

    var maxWidth = 500f
    var minHeight = 87f
    var labelWidth = 171f

    private val container = LayoutView(context)
    private val textItem = OfferTextView(context)

    private val descText = YearlyAmountOfferText(context)

    private val dropdownImage = BitmapImageView(context)
    private val overlay = GradientPanel(context)

    /**
     * Forwards the stem to both text views before storing it, so all three always share one stem.
     */
    override var stem: TopicStem? = null
        set(value) {
            this.textItem.stem = value
            this.descText.stem = value
            field = value
        }

    override fun onFirstAttach() {

        // Every layout pass requests a child update, which reruns the sizing in onChildrenUpdate.
        layout = verticalStack(2f, 12f, 5f, 15f) afterCallback { requestChildUpdate() }
        percentWidth = ScreenMetrics.fullWidth

        dropdownImage.apply {
            name = "membersmenumodule/Members-Dropdown.png"
            // Kept out of the stack layout, because onChildrenUpdate positions it by hand.
            includeInLayout = false
        }
        addChild(dropdownImage)

        overlay.apply {
            includeInLayout = false
            markTransparent()
        }
        addChild(overlay)

        container.layout = verticalStack(bottomMargin = 5f)
        textItem.apply {
            textFormat = TextStyle(FontCache.Default(10f), ThemePresets.PresetMint0, Gravity.left)
            setTextAttribute(ComponentRegistry.offerText)
            setOfferTextOrder(ReferralTextOrder.ReferAFriendAllCaps.orderId)
            autosizeToTextHeight = true
            autosizeToTextWidth = true
        }
        container.addChild(textItem)
        addChild(container)

        descText.apply {
            autosizeToTextHeight = true
            textFormat = TextStyle(
                font = FontCache.DefaultBold(13f),
                color = ThemePresets.PresetSlateBlue0,
                gravity = Gravity.left,
                padding = 7f
            )
            setTextAttribute(ComponentRegistry.offerText)
            setOfferTextOrder(ReferralTextOrder.BannerInviteFriends.orderId)
        }
        addChild(descText)
    }

    override fun onStemReady() {}

    override fun onChildrenUpdate() {
        // Both text columns leave labelWidth free on the right, e.g. width 500 - 171 = 329.
        descText.width = width - labelWidth
        container.width = width - labelWidth

        dropdownImage.apply {
            // Aligns the image's right and bottom edges with this item's. For example, an image
            // 600 wide in a 500-wide item gets x = -100.
            x = -(naturalWidth - this@ReferAFriendItem.width)
            y = -(naturalHeight - this@ReferAFriendItem.height)
        }
        overlay.apply {
            height = this@ReferAFriendItem.height
            width = this@ReferAFriendItem.width
        }
        super.onChildrenUpdate()
    }

    override fun setWidth(newWidth: Float) {
        // Caps the width at maxWidth, e.g. a request of 800 stores 500.
        if (newWidth < maxWidth) {
            super.width = newWidth
        } else {
            super.width = maxWidth
        }
    }

    override fun getWidth(): Float {
        // Also caps on read, so a width stored before maxWidth was lowered still reads at most
        // maxWidth.
        return if (super.getWidth() < maxWidth) super.getWidth() else maxWidth
    }

    override fun setHeight(newHeight: Float) {
        // Floors the height at minHeight, e.g. 40 becomes 87. The getter applies the same floor.
        super.setHeight(
            if (newHeight < minHeight) minHeight else newHeight
        )
    }

    override fun getHeight(): Float {
        return if (super.getHeight() < minHeight) minHeight else super.getHeight()
    }
}
