/*
 * Turns a rendered bet bitmap into an Android share. The first theme's card is rendered through
 * BetShareCard inside container, saved as a PNG in the external cache dir, exposed through
 * FileProvider and sent to a chooser, with a short bet link as text when one is available.
 * Rendering is asynchronous: the card is added to container only after its badge image loads, and
 * its dismiss callback renders the card and caches the bitmap by theme name before
 * saveAndShareBitmap runs. container, bitmapCache and selectedThemeName are shared companion
 * state, so container must be set before shareBet is called.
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
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.hostWithScheme
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.ModuleTranslations
import com.calbeza.sportsbook.App
import network.ErrorReporter
import logging.LogLevel
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File

class BetShareManager {

    companion object {
        /**
         * Rendered cards keyed by theme name; shareBet replaces the map, so each share starts
         * empty.
         */
        private var bitmapCache = HashMap<String, Bitmap>()
        var container: ComponentView? = null
        const val ZERO_LEVEL = 0
        var selectedThemeName = ""

        private fun deleteFile(path:File, dataSource: String) : Boolean {
            return File("$path/$dataSource").delete()
        }

        /**
         * Returns silently when bet or container's context is missing; an empty themes list throws
         * at index ZERO_LEVEL. Only the first theme is rendered and shared.
         */
        fun shareBet(bet: Bitmap?, themes: List<BetShareTheme>, closure: (() -> Unit)? = null) {
            bet ?: return
            val context = container?.context ?: return
            // Deletes every file left in the external cache directory
            context.externalCacheDir?.listFiles { dir, name -> deleteFile(dir, name) }
            bitmapCache = HashMap<String, Bitmap>()
            selectedThemeName = themes[ZERO_LEVEL].name
            renderThemeCard(bet, themes[ZERO_LEVEL]) { bitmap ->
                saveAndShareBitmap(context, themes, closure, bitmap)
            }
        }

        private fun renderThemeCard(bet:Bitmap, theme: BetShareTheme, closure:((Bitmap?) -> Unit)? = null) {
            // A cached theme skips rendering and hands back the stored bitmap at once.
            bitmapCache[theme.name]?.let {
                closure?.invoke(it)
                return
            }
            // With no current activity, closure is never called, so nothing is shared.
            val ctx = App.currentActivity ?: return
            val card = BetShareCard(ctx)
            val assetName = theme.assetPath.replace("{scale}","x3")
            card.setBackgroundColor(Color2(theme.backgroundColour).argb)
            card.shadowColour = theme.shadowColour
            card.shadowAlpha = theme.shadowAlpha
            card.backgroundColour = theme.dateColour
            card.assetPath = assetName
            card.bitmap = bet
            // Cards are spaced 1000 apart by cache size: the first render sits at y 1000, the next
            // at 2000.
            card.y = (1000 * ( bitmapCache.size + 1 )).toFloat()

            // Runs after the card's first layout pass; closure also receives a null render, but
            // only a non-null one is cached.
            card.onDismiss = {
                val rendered = card.renderToBitmap()
                closure?.invoke(rendered)
                rendered?.let {
                    bitmapCache[theme.name] = it
                    card.onLayoutPass()
                }
            }

            // Waits for the badge image before attaching; if the fetch fails, the card is never
            // added and closure never fires. The image fetched here goes into ShareImageLoader's
            // cache, so the card's own fetch on attach gets the same view.
            ShareImageLoader.fetchImage("${ModuleUtils.toDisplayText(GlobalState)}$assetName") { bitmapImageView ->
                bitmapImageView ?: return@fetchImage
                container?.addChild(card)
            }
        }

        private fun saveAndShareBitmap(
            context: Context,
            themes: List<BetShareTheme>,
            closure: (() -> Unit)?,
            bitmap: Bitmap?
        ) {
            // A null render logs and returns without invoking closure.
            if (bitmap == null) {
                GlobalState.logger.log("Branded image for BetShare is nil", LogLevel.ERROR)
                return
            }

            val shareIntent = Intent(Intent.ACTION_SEND)
                .setType("image/png")
                .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            try {
                val imagePath =
                    File(
                        context.externalCacheDir,
                        "share_image_${System.currentTimeMillis()}.png"
                    )
                imagePath.createNewFile()

                val stream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                val byteArray: ByteArray = stream.toByteArray()

                imagePath.writeBytes(byteArray)

                // The authority packageName plus .fileprovider must match a provider declared for
                // the app; otherwise getUriForFile throws and the catch below logs it.
                val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", imagePath)

                // Setting clipData as well as EXTRA_STREAM carries FLAG_GRANT_READ_URI_PERMISSION
                // to the receiving app for this content URI.
                shareIntent.clipData = ClipData.newRawUri(null, uri)
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)

                fetchShortUrl(themes[ZERO_LEVEL].betstring) { betlink ->
                    context.launchShareChooser(shareIntent, betlink)
                }

            } catch (error: Exception) {
                GlobalState.logger.log(
                    "BetShare sharing image failed",
                    LogLevel.ERROR,
                    mapOf("Error" to (error.message ?: ""))
                )
            }

            // closure runs whether or not saving failed. When the short URL comes from a network
            // request, it runs before the chooser opens.
            closure?.invoke()
        }

        private fun Context.launchShareChooser(intent: Intent, betlink: String) {
            // An empty link shares only the image; otherwise {0} in the betshareprefix translation
            // is replaced by the link.
            if (betlink.isNotEmpty()) {
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    ModuleTranslations.getOrCreate(ModuleId.ShareModule).getTranslation("betshareprefix").replace("{0}", betlink)
                )
            }
            // The chooser's IntentSender targets BetShareReceiver, which the system notifies of
            // the chosen target. Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent
            // across shares.
            startActivity(
                Intent.createChooser(
                    intent, null, PendingIntent.getBroadcast(
                        this,
                        1,
                        Intent(this, BetShareReceiver::class.java),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    ).intentSender
                )
            )
        }

        private fun fetchShortUrl(dataSource: String, complete: (String) -> Unit) {
            val shareLinksFlag =
                GlobalState.session?.get(ConfigKey.BetShareLinksEnabled) ?: "0"

            // A missing session or "0" disables links, "1" builds a redirect link locally, and any
            // other value asks the server at /s/bs. Failures complete with an empty string,
            // meaning no link.
            if (shareLinksFlag == "0" || dataSource.isEmpty()) return complete("")

            if (shareLinksFlag.equals("1")) {

                // Pipes are percent-encoded for the query value, e.g. a|b becomes a%7Cb.
                val reformattedBetString = dataSource.replace("|","%7C",false)

                return complete("${ModuleUtils.toDisplayText(GlobalState)}/dl/sportsbookredirect/?bs=$reformattedBetString&bet=1")
            }

            HttpLoader().apply {
                bytesCallback = { bytes -> parseShortUrlBody(complete, bytes) }
                errorMessageCallback = { error -> logShortUrlError(complete, dataSource, error) }
                ErrorReporter.sendRequest(GlobalState.config.domain.hostWithScheme(), "/s/bs", this, HttpLoader.RequestOptions().apply {
                    method = HttpLoader.HttpMethod.POST
                    // JSONObject.quote escapes both values and wraps them in quotes, keeping the
                    // body valid JSON whatever characters they contain.
                    data = """{"betstring":${JSONObject.quote(dataSource)},"user":${JSONObject.quote(GlobalState.user.userId)}}"""
                })
            }
        }

        private fun parseShortUrlBody(complete: (String) -> Unit, bytes: ByteArray) {
            // The body is read as UTF-8; a null decode yields an empty link and logs the raw body.
            JsonUtil.fromString(bytes.toString(Charsets.UTF_8), UrlShortenerResponse::class.java).also { response ->
                if (response != null) {
                    complete(response.url)
                } else {
                    complete("")
                    GlobalState.logger.log("Error decoding short url response", LogLevel.ERROR, mapOf("Data" to bytes.toString(Charsets.UTF_8)))
                }
            }
        }

        private fun logShortUrlError(
            complete: (String) -> Unit,
            dataSource: String,
            error: String
        ) {
            complete("")
            GlobalState.logger.log(
                "Error getting short URL",
                LogLevel.ERROR,
                mapOf("Error" to error, "Bet" to dataSource)
            )
        }
    }
}
