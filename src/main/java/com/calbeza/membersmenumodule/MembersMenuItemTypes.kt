/*
 * Maps the twelve style keys "1" to "12" to view classes, so a style string can pick the class to
 * create.
 */
package com.calbeza.membersmenumodule

import com.calbeza.startupmodule.InfoPanel

object MembersMenuItemTypes {
val itemTypes = mapOf(
    "1" to InfoPanel::class,
    "2" to PromoOfferView::class,
    "3" to MembersMenuItem3::class,
    "4" to OfferItemView::class,
    "5" to BannerView::class,
    "6" to InPlayOfferView::class,
    "7" to ReferAFriendView::class,
    "8" to ReferFriendOfferView::class,
    "9" to MembersMenuOfferView::class,
    "10" to OfferPanel::class,
    "11" to OfferView2::class,
    "12" to OfferView::class
)
}
