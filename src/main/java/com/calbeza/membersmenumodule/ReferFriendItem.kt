/*
 * A tappable members-menu row that shows a share icon and offer text for its topic and opens the
 * refer-a-friend share dialog. Assigning a non-null topic fetches share content over HTTP and
 * stores the parsed result. While registered with the user state, each user value change fetches
 * it again. The layout is built on first attach only if a topic is already set, and a tap uses
 * whatever share content has arrived by then, which may still be null.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.data.User
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterCallback
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.sharemodule.ShareModule
import com.calbeza.gen6.data.UserPropertyListener
import logging.LogLevel
import app.theme.ThemePresets
import kotlin.text.Charsets

class ReferFriendItem(context: Context) : LayoutView(context), StemObserver, UserPropertyListener {
    companion object {
        const val DEPTH = 8
    }

    private val shareIcon = BitmapImageView(context)
    /**
     * Filled asynchronously by parseShareContent. It stays null until a response parses and is
     * replaced by each later fetch.
     */
    private var shareContent: ShareModule.ShareContent? = null

    override var stem: TopicStem? = null
        set(value) {
            // The fetch starts before the field is written, but the request reads no stem, so this
            // order does not change it.
            if (value != null) {
                getShareContentFromApi()
            }
            field = value
        }

    private fun getShareContentFromApi() {
        HttpLoader().also { loader ->
            loader.bytesCallback = { bytes -> parseShareContent(bytes) }
            loader.errorMessageCallback = { error -> logShareContentError(error) }
            loader.executeRequest(
                "${GlobalState.getBaseUrl()}/uireferafriendapi/getsharecontent",
                HttpLoader.RequestOptions()
            )
        }
    }

    private fun parseShareContent(bytes: ByteArray) {
        val json = String(bytes, Charsets.UTF_8)
        // Decodes the whole body as UTF-8 and maps the JSON onto ShareContent, overwriting any
        // earlier result.
        shareContent = JsonUtil.fromString(json, ShareModule.ShareContent::class.java)
    }

    private fun openShareDialog() {
        ShareModule.shareRaf(context, shareContent)
    }

    /**
     * Without a stem the view builds nothing and never registers as a delegate, yet onStemDetached still
     * removes it.
     */
    override fun onFirstAttach() {
        stem?.let { stem ->
            GlobalState.user.addDelegate(this)
            layout = horizontalFill(10f, 10f, 15f, 10f, true)
            markTransparent()
            height = 40f
            shareIcon.apply {
                name = "membersmenumodule/ShareIcon_Green.png"
                resize(17f, 16f)
            }
            val icon = LayoutView(context).apply {
                // A 16-wide column whose after-layout callback centres the 17 by 16 icon
                // vertically and docks it 5 units from the right.
                layout = withAfterCallback(verticalStack()) { ComponentView.alignment.centerVertically(this, shareIcon); ComponentView.alignment.dockRight(this, shareIcon, 5f) }
                width = 16f
                addChild(shareIcon)
            }

            val shareText = OfferTextView(context).apply {
                this.stem = stem
                // Selects the offer text entry whose order matches the Share referral label's
                // order id.
                offerTextOrder = ReferralLabel.Share.orderId
                autosizeToTextHeight = true
                autosizeToTextWidth = true
                textFormat = TextStyle(FontCache.DefaultBold(14f), ThemePresets.PresetSlate5, Gravity.center)
            }
            addChild(icon)
            addChild(shareText)
            // Opens the share dialog shortly after the tap when the topic carries a code
            tapHandler = { _ ->
                if (stem.stemData.getString(ComponentRegistry.instances.code) != null) {
                    // shareContent is read when the 0.3-second delay ends, so a fetch that
                    // finishes within that window is still used.
                    after(0.3f) {
                        openShareDialog()
                    }
                }
            }
        } ?: run {
            return
        }
    }

    private fun logShareContentError(it: String) {
        GlobalState.logger.log("Error trying to get data from /getsharecontent", LogLevel.ERROR, mapOf("Error" to it))
    }

    override fun onStemDetached() {
        GlobalState.user.removeDelegate(this)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // Redraws the full rect with a brown fill and a 1-unit slate border on each draw pass.
        graphics.drawRectWithBorder(rect, fillColor = ThemePresets.PresetBrown1, borderColor = ThemePresets.PresetSlate5, borderWidth = 1f)
    }

    /**
     * Any user value change triggers a fresh fetch that replaces shareContent, whatever newValue
     * holds.
     */
    override fun onUserValueChanged(user: User, newValue: String) {
        getShareContentFromApi()
    }
}
