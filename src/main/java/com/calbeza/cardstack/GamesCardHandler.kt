/*
 * Decodes JSON messages posted by a card's web page and runs the matching action against the card,
 * its web view and global app state. postMessage turns each message into a GamesCardPayload and
 * dispatches on its message field. The card and web view captured at construction are reached
 * through safe calls. Screen sharing is a chain: snapshot callback, PNG file, FileProvider URI,
 * share chooser, then BetShareReceiver reporting the chosen app. Navigation to non-exit URLs is
 * deferred until UiState reports viewport metrics.
 */
package com.calbeza.cardstack

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.ShareType
import logging.LogLevel
import java.io.ByteArrayOutputStream
import java.io.File

class GamesCardHandler(card: CardPage) : MessageHandler {

    private var card: CardPage? = card
    private var webView: BridgedWebView? = card.webView
    private var context: Context = card.cardContext

    private fun closeCard() {
        card?.let { card ->
            card.delegate?.get()?.onCardRemoved(card)
        }
    }

    private fun shareScreen(message: GamesCardPayload) {
        val rect = ScaledRect(
            message.x.toFloat(),
            message.y.toFloat(),
            message.w.toFloat(),
            message.h.toFloat()
        )

        // The snapshot arrives in a callback, so the share happens after postMessage has already
        // returned.
        webView?.captureSnapshot(rect) { bitmap ->
            shareBitmapAsImage(message, bitmap)
        }
    }

    /**
     * A null bitmap skips compress, so a zero-byte file is written and shared.
     */
    private fun shareBitmapAsImage(message: GamesCardPayload, bitmap: Bitmap?) {
        val shareIntent = Intent(Intent.ACTION_SEND).setType("image/png")
        // The read grant lets the receiving app open the content URI without storage permission.
        shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        try {
            // The millisecond timestamp gives each share its own file in the external cache.
            val file = File(context.externalCacheDir, "share_image_" + System.currentTimeMillis() + ".png")
            file.createNewFile()
            val bytes = ByteArrayOutputStream().apply {
                bitmap?.compress(Bitmap.CompressFormat.PNG, 100, this)
            }.toByteArray()

            file.writeBytes(bytes)

            // The authority is the package name plus ".fileprovider"; getUriForFile throws
            // IllegalArgumentException when no provider with that authority covers the file, and
            // the catch below logs it.
            val contentUri = FileProvider.getUriForFile(
                context,
                context.packageName + ".fileprovider",
                file
            )

            shareIntent.putExtra(Intent.EXTRA_TEXT, message.text)
            // Setting clipData alongside the grant flag makes the read permission reach the app
            // picked in the chooser.
            shareIntent.clipData = ClipData.newRawUri(null, contentUri)
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
            val receiver = Intent(context, BetShareReceiver::class.java)
            // Fixed request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
            // share; FLAG_MUTABLE lets the system add EXTRA_CHOSEN_COMPONENT when it fires.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                1,
                receiver,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )

            // The IntentSender is fired with the component the user picks, which BetShareReceiver
            // reads.
            val chooserIntent = Intent.createChooser(
                shareIntent,
                null,
                pendingIntent.intentSender
            )

            context.startActivity(chooserIntent)
        } catch (ex: Exception) {
            // Failures are only logged; the chooser is not shown and nothing is rethrown.
            GlobalState.logger.log(
                "Error when creating share intent",
                LogLevel.ERROR,
                mapOf("Error" to ex.message.toString())
            )
        }
    }

    private fun onSessionStateChanged() {
        // The card is marked as replaying before the session-change flag is raised.
        card?.replayInProgress = true
        GlobalState.lazyHandlerTwo.sessionState.setSessionChanged(true)
    }

    /**
     * Reports which app the user picked in the share chooser.
     */
    class BetShareReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            val clickedComponent: ComponentName? =
                intent?.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT)

            if (clickedComponent != null) {
                // Dots are stripped from the package name, so "com.example.app" is sent as
                // "comexampleapp", inside a JSON object keyed by the destination code.
                ActionEvents.sendEvent(
                    ShareType.JackpotShare,
                    "{\"${ShareType.JackpotShareDestination.code}\": \"${
                        clickedComponent.packageName.replace(
                            ".",
                            ""
                        )
                    }\"}"
                )
            }
        }
    }

    private fun requestGeolocation() {
        // If the delegate already holds an index, the status is posted at once; if the index is
        // null, a callback is registered so postGeolocationStatus posts it later.
        card?.mainModuleDelegate?.index?.let { index ->
            webView?.evaluateJavaScript(
                "window.postMessage(JSON.stringify({ message: \"Sports_Geolocation_Response\", status: $index}), \"*\")",
            )
        } ?: card?.mainModuleDelegate?.addCallback { postGeolocationStatus(it) }
    }

    private fun postGeolocationStatus(index: Int) {
        webView?.evaluateJavaScript(
            "window.postMessage(JSON.stringify({ message: \"Sports_Geolocation_Response\", status: ${index}}), \"*\")",
        )
    }

    private fun openMembersNotifications(payload: GamesCardPayload) {
        // Without a notificationSequence no popup is created.
        val notificationsParams = payload.notificationSequence ?: return
        val baseUrl = GlobalState.getBaseUrl().replace("www", "members")
        val finalUrl =
            "${baseUrl}/Members/Services/Host/?Microsite=${notificationsParams}&prdid=1&platformid=${GlobalState.lazyHandlerTwo.platformId}"
        // The popup is created with popupCallback, which reloads the card's own URL.
        val popup = card?.userNotificationPopupDelegate?.createPopup(
            finalUrl,
            ::popupCallback
        )
        popup?.let { PopupManager.addPopup(popup) }
    }

    private fun handleNavigation(payload: GamesCardPayload) {
        // returnUrl is loaded first; url is then handled independently, so one payload can trigger
        // both.
        payload.returnUrl?.let { redirectUrl ->
            webView?.loadUrl(redirectUrl)
        }

        payload.url?.let { navigationUrl ->
            var finalUrl = if (navigationUrl.contains("platform={GamingEmbeddedSportsPlatformID}")) {
                navigationUrl.replace(
                    "{GamingEmbeddedSportsPlatformID}",
                    GlobalState.lazyHandlerTwo.platformId
                )
            } else {
                navigationUrl
            }
            // Exit URLs load inside the web view and skip app-level navigation.
            if (finalUrl.contains("/Exit/")) {
                webView?.loadUrl(finalUrl)
                return
            }
            UiState.registerObserver { viewport ->
                onCardMeasured(finalUrl, viewport)
            }
        }
    }

    // In landscape the navigation waits one second, otherwise it happens at once.
    private fun onCardMeasured(finalUrl: String, viewport: ViewportMetrics) {
        // A square viewport counts as portrait and navigates at once.
        if (viewport.width > viewport.height) {
            if (card != null) {
                after(1f) { AppNavigationManager.navigateTo(finalUrl) }
            }
        } else {
            AppNavigationManager.navigateTo(finalUrl)
        }
    }

    fun popupCallback() {
        card?.url?.let {
            webView?.loadUrl(it)
        }
    }

    override fun postMessage(message: String) {
        // Empty messages are ignored, and a decode failure is logged and returns before dispatch.
        if (message != "") {
            val payload = try {
                JsonUtil.fromString(message, GamesCardPayload::class.java)
            } catch (ex: Exception) {
                GlobalState.logger.log(
                    "Failed to decode GamingPayload",
                    LogLevel.ERROR,
                    mapOf("Error" to (ex.message ?: ""))
                )
                null
            } ?: return

            // Matching is case-sensitive; any other message value, including null, does nothing.
            when (payload.message) {
                "NAV" -> handleNavigation(payload)
                "CLOSE" -> closeCard()
                "NAV_MEMBERS_NOTIFICATIONS" -> openMembersNotifications(payload)
                "Gaming_Geolocation_Request" -> requestGeolocation()
                "Gaming_UnlockReload" -> card?.reloadEnabled = true
                "Gaming_LockReload" -> card?.reloadEnabled = false
                "Gaming_ShareScreen" -> shareScreen(payload)
                "Gaming_Search" -> card?.onCardHidden()
                "Gaming_SessionStateChanged" -> onSessionStateChanged()
            }
        }
    }
}
