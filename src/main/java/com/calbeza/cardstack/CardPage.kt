/*
 * Defines the contract for a web-backed card in the card stack by joining `Card` with the
 * web-bridge and validation listener interfaces. It redeclares `Card`'s state properties (size,
 * navigation locks, swipe topics, scroll and URL to return to, snapshot, owning stack and a weak
 * listener delegate) and adds page-specific ones such as `url`, reload and replay flags. Most
 * lifecycle, swipe, resize and visibility hooks have empty default bodies, so an implementer
 * overrides only those it reacts to. Only `onCardShown`, `onCardHidden` and the properties must be
 * supplied.
 */
package com.calbeza.cardstack

import android.content.Context
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.gen6.ui.ValidationListener
import java.lang.ref.WeakReference

interface CardPage : Card, WebBridgeListener, ValidationListener {

    /**
     * This stays abstract here, unlike the hooks below, so every card page must supply its own
     * show handling. `onCardHidden` is its required counterpart.
     */
    override fun onCardShown()

    fun onCardHidden()

    override val allSwipeTopics: List<String>

    /**
     * A nullable view slot; null means no backdrop component is attached.
     */
    override var blackground: ComponentView?

    val cardContext: Context

    override val cardSwitcherColour: Color2

    override var cardstack: CardStack?

    override var customUrl: String?

    override var delegate: WeakReference<CardStackListener>?

    override var height: Float

    override var initPageData: String

    override var lockNavigation: Boolean

    override var pageControlFeatureEnabled: Boolean

    override var requiresPageControl: Boolean

    override var returningScroll: Point2?

    override var returningURL: String

    override var slideState: ScrollState

    override var topic: String

    var url: String?

    override var webView: BridgedWebView?
    var mainModuleDelegate: CardProgress?
    var reloadEnabled: Boolean
    override val sideSwipeable: Boolean

    override var savedSwipeTopics: SwipeTopics?
    override var screenshot: SnapshotCardView?
    var userNotificationPopupDelegate: PopupFactory?
    override val switcherMenuOpen: Boolean
    var replayInProgress: Boolean

    fun onResize() {}

    fun setCardWidth(width: Float) {}

    fun setCardHeight(height: Float) {}

    /**
     * The default returns 0 and does not read the `height` property, so an implementer that relies
     * on it must override it to match.
     */
    fun getCardHeight(): Float {
        return 0f
    }

    fun getSwitcherMenuOpen2(): Boolean {
        return false
    }

    fun onSwipeStart() {}

    fun onSwipeEnd() {}

    /**
     * Reports swipe progress; the flag tells whether the movement comes from an inactive
     * neighbouring card. The default ignores both.
     */
    fun onSwipeProgress(progress: Float, fromInactiveNeighbour: Boolean) {}

    fun onAttach() {}

    fun onDetach() {}

    fun onDestroy() {}

    fun onShow() {}

    fun onHide() {}

    fun onPause() {}

    fun onResume() {}

    fun onVisibilityChanged(visible: Boolean) {}

    /**
     * This runs the `WebBridgeListener` default for any effect it has, drops its answer and always
     * reports false. By default, therefore, a card page never claims a URL itself.
     */
    override fun shouldHandleUrl(url: String): Boolean {
        super<WebBridgeListener>.shouldHandleUrl(url)
        return false
    }

    fun onReload() {}

}
