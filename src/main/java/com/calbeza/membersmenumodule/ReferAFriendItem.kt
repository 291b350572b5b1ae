/*
 * A refer-a-friend banner with two stem-bound text lines. A decorative dropdown image and a
 * transparent overlay are placed by hand outside the layout. Width is capped at maxWidth and
 * height is kept at or above minHeight, in both setters and getters. After each layout pass the
 * callback requests a child update. That update resizes both texts to the width minus labelWidth
 * and moves the image and overlay to match the current size.
 */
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
import com.calbeza.gen6.ui.withAfterCallback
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
     * Forwards the stem to both text views right away, so they change even after attach.
     */
    override var stem: TopicStem? = null
        set(value) {
            this.textItem.stem = value
            this.descText.stem = value
            field = value
        }

    override fun onFirstAttach() {

        // After every layout pass a child update is requested, so onChildrenUpdate runs again with
        // the new size.
        layout = verticalStack(2f, 12f, 5f, 15f).withAfterCallback { requestChildUpdate() }
        percentWidth = ScreenMetrics.fullWidth

        // Kept out of layout so that onChildrenUpdate alone sets its position.
        dropdownImage.apply {
            name = "membersmenumodule/Members-Dropdown.png"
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
            textAttribute = ComponentRegistry.offerText
            // Both text views read the same offerText attribute. The offerTextOrder value picks
            // which entry each one shows.
            offerTextOrder = ReferralLabel.ReferAFriendAllCaps.orderId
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
                alignment = Gravity.left
            )
            paddingTop = 7f
            textAttribute = ComponentRegistry.offerText
            offerTextOrder = ReferralLabel.BannerInviteFriends.orderId
        }
        addChild(descText)
    }

    fun onStemReady() {}

    override fun onChildrenUpdate() {
        // Leaves labelWidth free on the right. For example, a width of 500 minus 171 gives text
        // 329 wide.
        descText.width = width - labelWidth
        container.width = width - labelWidth

        dropdownImage.apply {
            // Aligns the image's bottom-right corner with the item's. For example, a 600×120 image
            // in a 500×87 item sits at x = -100 and y = -33.
            x = -(naturalWidth - this@ReferAFriendItem.width)
            y = -(naturalHeight - this@ReferAFriendItem.height)
        }
        overlay.apply {
            height = this@ReferAFriendItem.height
            width = this@ReferAFriendItem.width
        }
        super.onChildrenUpdate()
    }

    override var width: Float
    set(newWidth) {
        // Widths at or above maxWidth are stored as maxWidth, so 720 becomes 500.
        if (newWidth < maxWidth) {
            super.width = newWidth
        } else {
            super.width = maxWidth
        }
    }

    get() {
        // Clamps on read as well, in case the base class holds a larger width.
        return if (super.width < maxWidth) super.width else maxWidth
    }

    override var height: Float
    set(newHeight) {
        // Heights below minHeight are raised to it, so 60 becomes 87, while 120 stays 120.
        super.height = (
            if (newHeight < minHeight) minHeight else newHeight
        )
    }

    get() {
        return if (super.height < minHeight) minHeight else super.height
    }
}
