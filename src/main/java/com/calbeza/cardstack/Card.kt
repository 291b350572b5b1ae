/*
 * Defines what a card must offer the card stack: its web view and background, its navigation and
 * return state, swipe and scroll values, slide state, and a set of lifecycle and gesture hooks.
 * Most hooks have empty default bodies, so an implementer overrides only the events it cares
 * about. The stack talks back through a weakly held CardStackListener.
 */
package com.calbeza.cardstack

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.Point2
import java.lang.ref.WeakReference

interface Card : LayoutNode {
    /**
     * A getter default builds a new SwipeTopics with all three values null on every read, not one
     * shared instance.
     */
    val swipeTopics: SwipeTopics
        get() = SwipeTopics(null, null, null)
    var blackground: ComponentView?
    var webView: BridgedWebView?
    var customUrl: String?
    var initPageData: String

    // --- Navigation Properties ---
    var topic: String
    var lockNavigation: Boolean
    val removalNavigationURL: String
    var returningURL: String
    var returningScroll: Point2?

    // --- Scroll & Gestures ---
    val overScroll: Float
        get() = 0f
    val allSwipeTopics: List<String>
    val sideSwipeable: Boolean
    val switcherMenuOpen: Boolean
    val cardSwitcherColour: Color2

    // --- State Transitions ---
    var slideState: ScrollState
    /**
     * Weakly held, so the listener can be collected; callers must expect get() to return null.
     */
    var delegate: WeakReference<CardStackListener>?
    var cardstack: CardStack?
    var screenshot: SnapshotCardView?

    var savedSwipeTopics: SwipeTopics?

    // --- Capabilities ---
    val supportsFullScreenPresentation: Boolean
    var requiresPageControl: Boolean
    var pageControlFeatureEnabled: Boolean

    // --- Lifecycle Methods ---
    fun onCardCreated() {}
    fun onCardShown() {}
    fun onCardDismissed() {}
    fun onCardRestored() {}
    /**
     * Unlike the other lifecycle hooks this has no default body, so every implementer must supply
     * one.
     */
    fun onCardReleased()
    fun onCardPaused() {}

    // --- UI Interaction & Transitions ---
    fun onCardReset() {}
    fun onPageRatio(ratio: Float) {}
    fun onBackRatio(ratio:Float, fromBackButton: Boolean) {}

    // --- Scroll & Gestures ---
    fun isNavigationLocked(): Boolean = false
    fun onScrollRatio(ratio: Float) {}

    // --- WebView Customization ---
    fun navigateTo(switcherHash: String, locationHash: String)
    fun getUrlForWebView(webView: WebFooterView) : String
    /**
     * The default ignores scrollToPosition, so a callback passed to a card that does not override
     * this never runs.
     */
    fun scrollWebViewTo(webView: BridgedWebView, scrollToPosition: (() -> Unit)?) {}

    fun onWebViewAttached(webView: BridgedWebView) {}

    /** The stack takes back the web view it lent through scrollWebViewTo. */
    fun detachWebView(webView: BridgedWebView) {}

    fun selectTopic(topic: String) {
        // By default the topic is registered with the global message handler using a handler that
        // discards every message.
        GlobalState.messageHandler.subscribe(topic, handler = { })
    }

    fun createBackground(context: Context) : ComponentView
}
