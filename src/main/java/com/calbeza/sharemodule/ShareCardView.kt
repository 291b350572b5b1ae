/*
 * Shows a small share icon and, on share, builds a subject and link for the current page. If view
 * is null, only that text is shared through ShareModule.shareCard. Otherwise a
 * ShareCardContentView is added to view, and after a short delay it is rendered to a bitmap and
 * sent as a PNG with the text through the system chooser. Each catch block along this path falls
 * back to the text-only ShareModule.shareCard. show and hide fade the icon over half a second.
 */
package com.calbeza.sharemodule

import android.app.PendingIntent
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import com.calbeza.activitylimitmodule.ModuleUtils
import com.calbeza.cardstack.renderToBitmap
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.ModuleTranslations
import logging.LogLevel
import java.io.ByteArrayOutputStream
import java.io.File

class ShareCardView(context: Context) : LayoutView(context) {

    private val icon = ShareIconView(context)

    /**
     * Host layout that the card content is attached to; while it is null, share sends text only.
     */
    var view: LayoutView? = null

    override fun onFirstAttach() {
        markTransparent()
        width = DEFAULT_WIDTH; height = DEFAULT_HEIGHT
        addChild(icon)
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()

        alignment.centerHorizontally(this, icon)
        alignment.centerVertically(this, icon)
    }

    fun share(pageData: String?, fixtureData: String? = null, currentWebView: BridgedWebView? = null) {
        val shareMessage = createShareContent(pageData, currentWebView?.url)
        // The try covers only attaching the card and scheduling the capture; the capture itself
        // runs later inside captureAndShare, which has its own fallback.
        if (this.view != null) {
            try {
                loadCardContent(shareMessage, fixtureData)
            } catch (e: Exception) {
                ShareModule.shareCard(context, shareMessage)
                GlobalState.AppLogger.logger.log("Share card content view is null", LogLevel.ERROR)
            }
        } else {
            ShareModule.shareCard(context, shareMessage)
        }
    }

    private fun createShareContent(pageData: String?, shareUrl: String? = null): ShareModule.ShareContent {
        val url = buildShareUrl(pageData, shareUrl)
        val subject = ModuleTranslations.getOrCreate(ModuleId.ShareModule).getTranslation("shareprompt")
        return ShareModule.ShareContent(subject, url)
    }

    private fun buildShareUrl(pageData: String?, shareUrl: String? = null): String {
        val baseUrl = ModuleUtils.toDisplayText(GlobalState)
        // Page data wins and each '#' in it becomes '/': "a#b" with base B gives "B/#a/b".
        return if (!pageData.isNullOrEmpty()) {
            baseUrl + "/#" + pageData.replace('#', '/')
        } else if (shareUrl != null && shareUrl.startsWith("http://localhost:")) {
            val regex = Regex("http://localhost:\\d+") // Match any port number
            regex.replaceFirst(shareUrl, baseUrl)
        } else {
            // With no page data and a non-local URL, the web view URL is used as is, or the base
            // when there is none.
            shareUrl ?: baseUrl
        }
    }

    private fun captureAndShare(
        shareCardContentView: ShareCardContentView,
        view: ShareCardView,
        shareMessage: ShareModule.ShareContent
    ) {
        try {
            // If the card has no size yet, 600 by 400 scaled by ComponentView.scale2 is requested,
            // the same 3:2 ratio the content view uses.
            if (shareCardContentView.getWidth() <= 0 || shareCardContentView.getHeight() <= 0) {
                val layoutParams = shareCardContentView.layoutParams
                layoutParams.width = (600 * ComponentView.scale2).toInt()
                layoutParams.height = (400 * ComponentView.scale2).toInt()
                shareCardContentView.layoutParams = layoutParams
                shareCardContentView.requestLayout()
            }

            val bitmap = shareCardContentView.renderToBitmap()
            view.shareBitmap(bitmap, shareMessage)
        } catch (e: Exception) {
            GlobalState.AppLogger.logger.log(
                "Skipping share card content screenshot due to invalid dimensions",
                LogLevel.ERROR,
                mapOf(
                    "Width" to shareCardContentView.width.toString(),
                    "Height" to shareCardContentView.height.toString()
                )
            )
            ShareModule.shareCard(view.context, shareMessage)
        } finally {
            // Runs whether the capture succeeded or not.
            shareCardContentView.onLayoutPass()
        }
    }

    private fun shareBitmap(
        bitmap: Bitmap, shareContent: ShareModule.ShareContent
    ) {
        try {
            // Deletes every file in the external cache before the new image is written
            context.externalCacheDir?.listFiles { dir, name -> deleteCacheFile(dir, name) }

            // The millisecond timestamp gives each image a new name.
            val file = File(context.externalCacheDir, "share_image_${System.currentTimeMillis()}" + ".png")
            file.createNewFile()
            val bos = ByteArrayOutputStream()
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
            val bitmapdata: ByteArray = bos.toByteArray()

            file.writeBytes(bitmapdata)

            // The authority is the package name plus ".fileprovider", and the app's FileProvider
            // must be declared with that same authority.
            val uri = FileProvider.getUriForFile(
                context, context.packageName + ".fileprovider", file
            )

            val share = Intent(Intent.ACTION_SEND)
            share.type = "image/png"
            share.putExtra(Intent.EXTRA_STREAM, uri)
            share.putExtra(Intent.EXTRA_TEXT, shareContent.body)
            share.putExtra(Intent.EXTRA_SUBJECT, shareContent.subject)
            // The read grant, carried by the clipData below, lets the chosen app open the content
            // URI.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            share.clipData = ClipData.newRawUri(null, uri)

            val receiverIntent = Intent(context, CardShareReceiver::class.java)
            // This broadcast to CardShareReceiver is handed to the chooser, which fires it when
            // the user picks a target. FLAG_MUTABLE lets the system add the chosen component. With
            // the fixed request code 1 and FLAG_UPDATE_CURRENT, every share reuses the same
            // PendingIntent.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                1,
                receiverIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )

            val chooser =
                Intent.createChooser(share, null, pendingIntent.intentSender)
            context.startActivity(chooser)

        } catch (e: Exception) {
            ShareModule.shareCard(context, shareContent)
        }
    }

    private fun deleteCacheFile(cacheDir: File, filename: String): Boolean {
        // Rebuilds the full path from the directory and the name given to the listFiles filter.
        val file = File("$cacheDir/$filename")
        return file.delete()
    }

    private fun loadCardContent(shareMessage: ShareModule.ShareContent, fixtureData: String?) {
        val shareCardContentView = ShareCardContentView(context)
        this.view?.addChild(shareCardContentView)
        shareCardContentView.y = 0f
        shareCardContentView.x = 0f
        shareCardContentView.fixtureData = fixtureData

        // The capture waits 0.1 seconds instead of running at once, so the card is attached and
        // has its text set before it is rendered.
        after(0.1f) {
            captureAndShare(shareCardContentView, this, shareMessage)
        }
    }

    fun show() {
        // The icon fades from 0 to 1 over 0.5 seconds while the view is made visible at once.
        createTween({ icon.alpha = it }, { 0f }, { 1f },
            0.5f, Easing.easeInOutFunction)
        setVisible(true)
    }

    fun hide() {
        createTween({ icon.alpha = it }, { 1f }, { 0f },
            0.5f, Easing.easeInOutFunction)
        setVisible(false)
    }

    companion object {
        /**
         * A 45 by 45 touch box that the 16 by 16 icon is centred in.
         */
        const val DEFAULT_WIDTH = 45f
        const val DEFAULT_HEIGHT = 45f
    }
}
