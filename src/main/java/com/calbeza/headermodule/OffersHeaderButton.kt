/*
 * Offers header button that logs a click event and navigates to the configured offers URL on tap.
 * It also carries a CountBadge placed near its right edge. setCount forwards the count to the
 * badge, and a positive count makes the button draw a brown-to-pine gradient with a light border
 * instead of the base outline.
 */
package com.calbeza.headermodule

import android.content.Context
import android.os.Bundle
import app.cardconfig.CardConfigLoader
import app.cardconfig.WebLinkId
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.reporting.AppEventLogger
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.Tap
import logging.LogLevel
import app.theme.ThemePresets

@Suppress("ViewConstructor")
class OffersHeaderButton(context: Context) : HeaderButtonBase("offers", context), CountDisplay {

    private val countBadge = CountBadge(context)

    override fun onFirstAttach() {
        super.onFirstAttach()
        setTapHandler(::onOffersTapped)
        addChild(countBadge)
    }


    override fun setCount(count: String?) {
        if (countBadge.count != count) {
            // Redraw is needed because onDrawGraphics chooses the background from the badge count.
            markGraphicsInvalidated()
        }

        countBadge.count = count
    }

    override fun onChildrenUpdate() {
        countBadge.apply {
            // The badge sits 11 units left of the right edge. With a 30-high button and a 16-high
            // badge, y = -(30 - 16 - 8) = -6.
            x = this@OffersHeaderButton.width - 11f
            y = -(this@OffersHeaderButton.height - height - 8f)
        }

        super.onChildrenUpdate()
    }

    private fun onOffersTapped(it: Tap) {
        val url = CardConfigLoader.getInstance().getUrlById(WebLinkId.OFFERS)
        AppEventLogger.instance.logEvent("cta_click", Bundle().apply {
            // Falls back to "Offers" when the label text is null. The event is logged before the
            // URL check, so it is recorded even when the URL is empty and only an error is logged.
            putString("cta_text", label.text ?: "Offers")
            putString("cta_name", "offers")
            putString("cta_type", "header")
        })
        if (url.isEmpty()) {
            GlobalState.logger.log("Offer link in LoggedInView failed to get URL", LogLevel.ERROR)
        } else {
            AppNavigationManager.navigateTo(url)
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        val count = countBadge.count?.toIntOrNull() ?: 0
        if (count > 0) {
            graphics.fillHorizontalGradientRoundedRect(
                rect = rect,
                from = ThemePresets.PresetBrown1,
                to = ThemePresets.PresetPine2,
                cornerRadius = 15f
            )
            graphics.drawRoundedBorderedRect(rect, Color2(0, 0f), ThemePresets.PresetWhite60Alt, 1f, 15f)
        } else {
            super.onDrawGraphics(rect, graphics)
        }
    }
}
