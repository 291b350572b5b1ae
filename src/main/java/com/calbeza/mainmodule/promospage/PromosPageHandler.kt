/*
 * Receives string messages from the promos web page, decodes each one as JSON into a
 * PromosPageOffersPayload and dispatches on its message field to handlers for login, members menu,
 * sharing, navigation, tab switching and instant-game launch. The handlers share the view
 * reference and the card stack reached through WebViewCard.sharedCardRef, and several of them
 * clear all cards and call onBack before navigating. Game launches are posted through
 * validator.postCallback and run JavaScript in the card stack's web view, with arguments escaped
 * by jsString or jsGameId. view.gameID marks a pending launch: handleInstantGames sets it, the
 * posted callback clears it, and while it is set handleNav ignores game URLs.
 */
package com.calbeza.mainmodule.promospage

import com.calbeza.cardstack.WebViewCard
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.UserEvent
import com.calbeza.sharemodule.ShareModule
import logfields.LogFieldFactory
import logging.LogLevel
import app.launcher.LoginModuleHook

class PromosPageHandler(webview: PromosPageHelper) : MessageHandler {
    private var view: PromosPageHelper? = webview

    /**
     * Empty messages are logged and dropped, a decode that throws is logged and dropped, and a
     * null decode returns without logging.
     */
    override fun postMessage(message: String) {
        if (message.isEmpty()) {
            GlobalState.AppLogger.logger.log(
                "Error in Promos Offers Body Message",
                LogLevel.ERROR,
                LogFieldFactory.field("Error", message)
            )
            return
        }

        val decoded = try {
            JsonUtil.fromString(message, PromosPageOffersPayload::class.java)
                ?: return
        } catch (e: Exception) {
            GlobalState.AppLogger.logger.log("Failed to decode PromosPageOffersHandler", LogLevel.ERROR, LogFieldFactory.field("Error", e.message ?: ""))
            return
        }

        // Matching is exact and case-sensitive, and a value not listed here falls through with no
        // effect.
        when (decoded.message) {
            "NAV_LOGIN" -> handleLogin()
            "NAV_MEMBERSMENU" -> handleMembersMenu()
            "REFERAFRIEND" -> handleReferAFriend(decoded)
            "NAV" -> handleNav(decoded)
            "NAV_TAB" -> handleNavTab(decoded)
            "NAV_INSTANTGAMES" -> handleInstantGames(decoded)
        }
    }

    /**
     * The "#AS#B158#C" test must come before "#AS#B158#", because any URL containing the first
     * also contains the second; swapping them would send every game URL to the casino tab.
     */
    private fun handleNav(decodedResult: PromosPageOffersPayload) {
        val url = decodedResult.url ?: return
         if (url.contains("/Exit/")) {
            WebViewCard.sharedCardRef?.get()?.content?.clearAllCards()
            view?.onBack()
        } else if (url.contains("#AS#B158#C")) {
            // A gameID still set means a launch from handleInstantGames is pending, so this URL is
            // ignored.
            if (view?.gameID != null) return
            // content is read before posting, so the callback uses the same card stack that was
            // just cleared.
            val content = WebViewCard.sharedCardRef?.get()?.content
            content?.clearAllCards()
            // Launch the game given by the URL in the card stack's web view
            GlobalState.AppLogger.validator.postCallback {
                content?.webView?.let { webView ->
                    webView.evaluateJavaScript(
                        "${NativeCallbacks.nameOf(NativeAppCallback.InstantGamesLibLaunchGame)}(${jsString(url)})"
                    )
                }
            }
        } else if (url.contains("#AS#B158#")) {
            if (view?.gameID != null) return
            WebViewCard.sharedCardRef?.get()?.showPage(NavigationTab.CASINO, "")
        } else {
            // URLs containing PROMOS_TOKEN keep the promos page open; any other URL closes it
            // first, and both then navigate with the payload headers.
            if (!url.contains(PROMOS_TOKEN)) {
                WebViewCard.sharedCardRef?.get()?.content?.clearAllCards()
                view?.onBack()
            }
            AppNavigationManager.navigateTo(url, offersHeaders = decodedResult.headers)
        }
    }

    private fun handleReferAFriend(decodedResult: PromosPageOffersPayload) {
        val context = view?.context ?: return
        val data = decodedResult.data ?: return
        val obj = JsonUtil.fromString(data, ShareModule.ShareContent::class.java)
        ShareModule.shareRaf(context, obj)
    }

    private fun handleInstantGames(decodedResult: PromosPageOffersPayload) {
        // Returns early only when the view exists and data is null; otherwise the id is stored for
        // the posted callback below.
        view?.let {
            decodedResult.data?.let { gameID ->
                it.gameID = gameID
            } ?: return
        }
        val content = WebViewCard.sharedCardRef?.get()?.content
        content?.clearAllCards()
        view?.onBack()
        // Launch the stored game in the card stack's web view
        GlobalState.AppLogger.validator.postCallback {
            content?.webView?.let { webView ->
                webView.evaluateJavaScript(
                    "${NativeCallbacks.nameOf(NativeAppCallback.InstantGamesLibLaunchGame)}(${jsGameId(view?.gameID)})"
                )
            }
            // Clearing gameID after the launch lets handleNav act on game URLs again.
            view?.gameID = null
        }
    }

    private fun jsString(value: String): String {
        val sb = StringBuilder("\"")
        for (c in value) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '"' -> sb.append("\\\"")
                '\'' -> sb.append("\\'")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\t' -> sb.append("\\t")
                '<', '>', '\u2028', '\u2029' -> sb.append(String.format("\\u%04x", c.code))
                else -> if (c < ' ') sb.append(String.format("\\u%04x", c.code)) else sb.append(c)
            }
        }
        return sb.append('"').toString()
    }

    /**
     * Digit-only ids are passed bare as a number literal, e.g. 1234 stays 1234, while abc becomes
     * "abc"; a null id becomes the JS literal null.
     */
    private fun jsGameId(gameID: String?): String = when {
        gameID == null -> "null"
        gameID.isNotEmpty() && gameID.all { it in '0'..'9' } -> gameID
        else -> jsString(gameID)
    }

    private fun handleLogin() {
        val appCore = GlobalState.AppLogger
        // The login overlay is shown only to logged-out users, while the members menu below is
        // attached only for logged-in users.
        if (appCore.user.isLoggedIn) return
        LoginModuleHook.getInstance().showLoginOverlay()
    }

    private fun handleMembersMenu() {
        if (!GlobalState.AppLogger.user.isLoggedIn) return
        view?.attachMembersMenu()
    }

    private fun handleNavTab(decodedResult: PromosPageOffersPayload) {
        val url = decodedResult.url ?: return
        val tab = decodedResult.tab ?: return
        // The tab is matched against NavigationTab names after uppercasing, so "casino" selects
        // CASINO; an unknown tab is logged and dropped.
        val targetTab = NavigationTab.entries.firstOrNull { it.name == tab.uppercase() } ?: run {
            GlobalState.AppLogger.logger.log("Unknown tab for NAV_TAB Full Webview Offer Card", LogLevel.ERROR, LogFieldFactory.field("Error", tab))
            return
        }
        // Each '#' becomes '/', so "a#b" becomes "a/b" before it is passed to showPage.
        val transformUrl = url.replace("#", "/")
        val host = WebViewCard.sharedCardRef?.get()
        host?.content?.clearAllCards()
        view?.onBack()
        host?.showPage(targetTab, transformUrl)
        ActionEvents.instance.track(UserEvent.NavTabInPromos)
    }

    private companion object {
        const val PROMOS_TOKEN = "promos"
    }
}
