/*
 * Turns a stored target and an integer kind into a one-argument function. Each call casts the
 * target and the argument to the types that kind expects and passes them to a static handler,
 * except kind 1, which assigns the argument to the item's x. Kinds 0 to 11 are checked in order
 * and every other value falls through to the route response handler. A target or argument of the
 * wrong type throws ClassCastException.
 */
package com.calbeza.atozmenumodule

import com.calbeza.sitesearchmodule.SiteSearchInput
import com.calbeza.tabbarmodule.TabBarView
import routing.RouteClient

class DelegatingFunction(@JvmField val target: Any?, @JvmField val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        if (kind == 0) return AtoZMenu.captureContentBottom(target as kotlin.jvm.internal.Ref.FloatRef, p1 as com.calbeza.gen6.ui.UiStateChange)
        // For example, DelegatingFunction(item, 1).invoke(12f) sets item.x to 12f and returns
        // Unit.
        if (kind == 1) { (target as com.calbeza.atozmenumodule.AtoZClassificationItem).x = p1 as Float; return kotlin.Unit }
        if (kind == 2) return com.calbeza.calltoactionmodule.CallToActionButton.onButtonTapped(target as com.calbeza.calltoactionmodule.CallToActionButton,  p1 as com.calbeza.gen6.ui.Tap)
        if (kind == 3) return com.calbeza.footermodule.FooterView.FooterLinkText.onTapHandler(target as com.calbeza.footermodule.FooterView.FooterLinkText,  p1 as com.calbeza.gen6.ui.Tap)
        if (kind == 4) return com.calbeza.openaccountmodule.OpenAccountCheckItem.setSpinnerAlphaOutBridge(target as com.calbeza.openaccountmodule.OpenAccountCheckItem, p1 as Float)
        if (kind == 5) return com.calbeza.openaccountmodule.StateFieldView.runValidateThenSubmitCallback(target as com.calbeza.openaccountmodule.StateFieldView,  p1 as com.calbeza.gen6.ui.Tap)
        if (kind == 6) return com.calbeza.quickdepositmodule.QuickDepositPanel.setBackgroundXBridge(target as com.calbeza.quickdepositmodule.QuickDepositPanel, p1 as Float)
        if (kind == 7) return com.calbeza.racingnavbar.TopRacesNavBar.setScrollOffset(target as com.calbeza.racingnavbar.TopRacesNavBar, p1 as Float)
        if (kind == 8) return com.calbeza.racingswitcher.SwitcherCard.applyRectBoundsHeightRef(target as com.calbeza.racingswitcher.SwitcherCard, p1 as Float)
        if (kind == 9) return SiteSearchInput.onTextChanged(target as SiteSearchInput, p1 as String)
        if (kind == 10) return TabBarView.onSelectionChanged(target as TabBarView, p1 as String)
        if (kind == 11) return com.calbeza.tabbarmodule.SportsTabItem.onTapRelease(target as com.calbeza.tabbarmodule.SportsTabItem,  p1 as com.calbeza.gen6.ui.Tap)
        // Taken for any kind outside 0 to 11, negatives included; it expects a RouteClient target
        // and a ByteArray argument.
        return RouteClient.onRouteResponse(target as RouteClient, p1 as ByteArray)
    }
}
