/*
 * Holds the registry that maps string ids to startup view classes, plus helpers those views share.
 * createTextStyle turns string settings read from stem data into a TextStyle. isPackageInstalled
 * asks PackageManager whether a package id resolves.
 */
package com.calbeza.startupmodule

import android.content.Context
import android.content.pm.PackageManager
import app.theme.ThemePresets
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.StemLabel
import com.calbeza.gen6.ui.StemView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.ViewFactoryRegistry

object TextStyleFactory {

    // Maps component ids to the view classes that render them.
    val textStyles: ViewFactoryRegistry = ViewFactoryRegistry().apply {
        register("1", WelcomeScreenView::class)
        register("2", WelcomeLayoutView::class)
        register("3", WelcomeHeading::class)
        register("4", StemBannerView::class)
        register("5", ScaledLayoutView::class)
        register("6", WelcomeScreenButton::class)
        register("7", WelcomeDismissView::class)
        register("8", WelcomeMessageView::class)
        register("9", StemView::class)
        register("10", StartupBannerView::class)
        register("11", StemLabel::class)
        register("13", StemLayoutView::class)
        register("14", ResponsiveStemView::class)
        register("15", WelcomeScreen::class)
        register("16", StemHeaderView::class)
        register("17", StartupLogoView::class)
    }

    fun createTextStyle(sizeStr: String, boldStr: String, colorStr: String, alignStr: String): TextStyle
        = buildTextStyle(sizeStr, boldStr, colorStr, alignStr)

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package id, and that exception is
     * turned into false.
     */
    fun isPackageInstalled(context: Context, packageID: String): Boolean
        = try { context.packageManager.getPackageInfo(packageID, 0); true
    } catch (e: PackageManager.NameNotFoundException) { false }

    private fun buildTextStyle(stringSize: String, boldFlag: String, stringColor: String, textAlignment: String): TextStyle {
        // A size that is not a number ignores every other input and returns a fixed 11-point,
        // centred, pale style.
        val s = stringSize.toFloatOrNull() ?: return TextStyle(FontCache.getSized(11f), ThemePresets.PresetSkyPale0, Gravity.center, LineBreakMode.byWordWrapping, 3f)
        var alignment = Gravity.center
        // Only "1" gives left and only "2" gives right; any other string, including "0", leaves
        // the text centred.
        if (textAlignment == "1") alignment = Gravity.left else if (textAlignment == "2") alignment = Gravity.right
        // Only exactly "1" selects the bold font. stringColor must be hex digits, because
        // toInt(16) throws otherwise. For example, "15", "1", "333333" and "0" give bold 15-point
        // text in 0x333333, centred, with word wrapping and a value of 3.
        return if (boldFlag == "1")
            TextStyle(FontCache.getBold(s), Color2(stringColor.toInt(16)), alignment, LineBreakMode.byWordWrapping, 3f)
        else
            TextStyle(FontCache.getSized(s), Color2(stringColor.toInt(16)), alignment, LineBreakMode.byWordWrapping, 3f)
    }
}
