/*
 * Builds the visual share card for a bet: when first attached it stacks a date line and the bet
 * bitmap scaled to fit, and overlays a theme badge fetched by URL. Once the stack finishes a
 * layout pass, a dismiss callback is posted and run once, so the owner can render the finished
 * card to a bitmap.
 */
package com.calbeza.sharemodule

import android.content.Context
import android.graphics.Bitmap
import com.calbeza.activitylimitmodule.ModuleUtils
import com.calbeza.cardstack.renderToBitmap
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterCallback
import com.calbeza.gen6.util.TextFormatter
import java.util.Date

internal class BetShareCard(context: Context) : LayoutView(context) {
    var bitmap: Bitmap? = null
    var onDismiss: (() -> Unit)? = null
    /**
     * Used as the date text colour, not the card fill; the manager sets it from the theme's
     * dateColour.
     */
    var backgroundColour = 0xFFFFFF
    var shadowColour = 0xFFFFFF
    var shadowAlpha: Number = 0.0
    var assetPath = ""

    override fun onFirstAttach() {
        // Without a bet bitmap nothing is laid out.
        val bitmap = bitmap ?: return
        val selfView = this
        val bitmapWidth = bitmap.width.toFloat()

        // Card width follows the bitmap's pixel width divided by scale2; the bet image then gets
        // that width less 30.
        width = bitmapWidth / ComponentView.scale2
        x = 0f

        layout = verticalStack(15f, 25f, 15f, 15f).withAfterCallback {
            selfView.scheduleDismiss()
        }

        ShareImageLoader.fetchImage("${ModuleUtils.toDisplayText(GlobalState)}$assetPath") { bitmapImageView -> this.layoutBadge(bitmapImageView)
        }

        val dateRibbon = LayoutView(context)
        dateRibbon.layout = horizontalFill(0f, 0f, 0f, 0f, true)
        addChild(dateRibbon)

        // Falls back to the current time when the clock has no effective end time.
        val date = GlobalState.clock.getEffectiveEndTime() ?: Date()
        val dateTextView = AutosizeTextView(context).also { textView ->
            val formattedDate = TextFormatter.format(date, TextFormatter.DateFormat.DayDateMonthHoursMins)
            textView.text = formattedDate
            textView.textFormat = TextStyle(FontCache.Default(13f), Color2(backgroundColour), Gravity.left)
            textView.height = 17f
            textView.autosizeToTextWidth = true
        }

        dateRibbon.addChild(dateTextView)

        // E.g. a 600x300 bitmap gives 0.5, so a safe width of 300 resizes the image to 150 by 300.
        val aspectRatio: Float = bitmap.height / bitmap.width.toFloat()
        val safeAreaWidth = width - 30

        BitmapImageView.fromBitmap(bitmap, context).also { bitmapImageView ->
            bitmapImageView.resize(aspectRatio * safeAreaWidth, safeAreaWidth)

            addChild(bitmapImageView)
        }
    }

    val renderedBitmap: Bitmap
        get() {
            return renderToBitmap()
        }

    private fun scheduleDismiss() {
        GlobalState.validator.postCallback { runDismissCallback() }
    }

    private fun BetShareCard.runDismissCallback() {
        // Cleared after the first call so later layout passes do not rerun the owner's render.
        onDismiss?.invoke()
        onDismiss = null
    }

    private fun BetShareCard.layoutBadge(bitmapImageView: BitmapImageView?) {
        bitmapImageView ?: return
        bitmapImageView.resize(17f, 76f)
        // Kept out of the stack and placed by hand; with width 330, x is 239, leaving 15 after a
        // 76-wide slot.
        bitmapImageView.includeInLayout = false
        bitmapImageView.x = width - 15 - 76
        bitmapImageView.y = 25f
        addChild(bitmapImageView)
    }
}
