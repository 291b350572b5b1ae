/*
 * Wraps one of eight handlers as a single-argument function. A selector of 0 to 6 picks a fixed
 * handler, and any other value picks the switcher-card handler. target and extra are bound at
 * construction, and the call's argument is passed last. Each value is cast to the handler's
 * expected type, so a wrong type throws ClassCastException.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import com.calbeza.cardstack.CardStack
import com.calbeza.cardstack.WebFooterView
import com.calbeza.formlib.FormField
import com.calbeza.formlib.FormFieldBinder
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.DarkwashView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.headermodule.LoggedInHeaderView
import com.calbeza.mainmodule.DialLinkTextView
import com.calbeza.membersmenumodule.ReferFriendOfferView
import com.calbeza.pushnotificationslib.DeviceTokenUpdater
import com.calbeza.racingswitcher.SwitcherCard
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Ref

// Single-argument callback that forwards to one of several handlers, picked by selector.
class DispatchFunction(
    @JvmField val selector: Int,
    @JvmField val target: Any?,
    @JvmField val extra: Any?,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (selector) {
            // Selector 0 is the AtoZMenuView.placeWebView observer, which receives the view, its
            // web view and the viewport metrics.
            0 -> return AtoZMenuView.placeWebView(target as AtoZMenuView, extra as WebFooterView, p1 as ViewportMetrics)
            1 -> return CardStack.handleDarkwashTap(target as CardStack, extra as DarkwashView, p1 as Tap)
            2 -> return FormFieldBinder.bindHandler(target as FormFieldBinder, extra as FormField, p1 as Function2<*, *, *>)
            3 -> return LoggedInHeaderView.onViewportChange(target as Ref.FloatRef, extra as Ref.FloatRef, p1 as ViewportMetrics)
            // Unlike the other cases, this returns the link string itself rather than the
            // handler's result.
            4 -> {
                val link = p1 as String
                DialLinkTextView.openDialLink(target as DialLinkTextView, extra as Context, link)
                return link
            }
            5 -> return ReferFriendOfferView.onOfferLinkSelected(target as TopicStem, extra as ReferFriendOfferView, p1 as String)
            6 -> return DeviceTokenUpdater.onTokenReceived(target as String, extra as String, p1 as String)
            else -> return SwitcherCard.onStemSelected(target as SwitcherCard, extra as TopicStem, p1 as Tap)
        }
    }
}
