/*
 * Supplies fixed startup branding values and builds a branding view from image assets.
 * createBrandingView stacks a logo image and then, only when its image resolves, a slogan image
 * into one LayoutView. The other companion functions return constants or null.
 */
package com.calbeza.feature.startup

import android.content.Context
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.verticalStackAligned
import unnamed.brandingAssets

class StartupConfig {
    companion object {
        private val fallbackCode: Int? = null

        fun createLogo(context: Context): BitmapImageView? = null

        fun createPartnerLogo(context: Context): BitmapImageView? = null

        fun getFallbackCode(): Int? = fallbackCode

        fun getBrandingHeight(): Float = 86f

        fun getSupportEmail(): String = "support@help.example"

        fun getSupportPhone(): String = "0800 000 000"

        fun getWebsiteUrl(): String = "https://www.sportsbook.example"

        fun getRegion(): String = "ROW"

        fun getAppClassName(): String = "com.elleTia.Bet365_Application"

        fun createBrandingView(context: Context): LayoutView {
            val cardView = LayoutView(context).apply {
                layout = verticalStackAligned(40f)
            }

            val logoImage = BitmapImageView(context).apply {
                // The logo is sized to its image's natural width and height.
                width = naturalWidth
                height = naturalHeight
                // The first branding asset that reports a logo wins; with none, a bundled default
                // path is used.
                name = brandingAssets.firstOrNull { it.hasLogo }?.logoName ?: "startupmodule/logo_uefa.png"
            }
            cardView.addChild(logoImage)

            val sloganView = BitmapImageView(context).apply {
                name = brandingAssets.firstOrNull { it.hasSlogan }?.sloganName ?: "Slogan.GlobalPartner"

                // The slogan is only added when its image resolves
                if (getImage() == null) {
                    // This returns from createBrandingView itself, not from apply, so the card
                    // keeps only the logo and the slogan's size is never set.
                    return cardView
                }

                // Sizing happens only after the image check has passed.
                width = naturalWidth
                height = naturalHeight
            }
            cardView.addChild(sloganView)

            return cardView
        }
    }
}
