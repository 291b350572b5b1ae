/*
 * Shows a single button that either launches an installed app or opens its store page, chosen once
 * from the stem's package id. onFirstAttach needs a stem with at least two children: the first
 * configures the launch button and the second the store link. Which one is built depends on
 * whether the package is installed. A UiState subscription then resizes and centers the chosen
 * button on each viewport change until the view leaves the window. Both inner classes style
 * themselves from their own stem on every layout pass, draw a rounded background and build a
 * delayed fade-in group on first attach.
 */
package com.calbeza.startupmodule

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.ContextCompat
import app.theme.ThemePresets
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.createTween
import logging.LogLevel

class WelcomeScreenButton(context: Context) : ComponentView(context), StemObserver {

    /**
     * Holds whichever inner button was built so resizeButton can size it; it stays null if
     * onFirstAttach returned early.
     */
    private var button: StemTextView? = null

    override var stem: TopicStem? = null
        set(value) {
            if (value == field) return

            field?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
        }

    override fun onStemDetached() {
    }

    override fun onFirstAttach() {
        val stem = stem ?: return
        // Both child stems must exist before either index is read, so a stem with fewer than two
        // children leaves the view empty.
        if (stem.getChildren().count() <= 1) return

        height = 45f

        // Without a package id, the error is logged and nothing is built or subscribed.
        val appId = stem.stemData.getString(ComponentRegistry.packageId) ?:
        run {
            GlobalState.AppLogger.logger.log("No Package ID sent down for GetOrOpenButton in WelcomeScreen", LogLevel.ERROR)
            return
        }

        if (TextStyleFactory.isPackageInstalled(context, appId)) {
            val activityButton = LaunchAppButton(context)
            activityButton.stem = stem.getChildren()[0]
            addChild(activityButton)
            activityButton.tapHandler = { onLaunchTap(appId, it) }
            button = activityButton

        }
        else {
            val activityButton = StoreLinkButton(context)
            activityButton.stem = stem.getChildren()[1]
            addChild(activityButton)
            activityButton.tapHandler = { onStoreTap(appId, it) }

            button = activityButton
        }

        UiState.registerObserver(this) { s ->
            resizeButton(this, s)
        }
    }

    public override fun onDetachedFromWindow() {
        UiState.unregisterObserver(this)
        super.onDetachedFromWindow()
    }

    private fun onLaunchTap(id: String, tap: Tap) {
        // Returns without doing anything if the package has no launchable activity.
        val launchIntent = context.packageManager.getLaunchIntentForPackage(id) ?: return
        // The new-task flag lets the activity start from a context that is not an Activity.
        launchIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(launchIntent)
    }

    private fun onStoreTap(id: String, tap: Tap) {
        // The same id that was checked for installation becomes the id query parameter of the
        // store details page.
        val playStoreIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id"))
        ContextCompat.startActivity(context, playStoreIntent, null)
    }

    private fun resizeButton(v: WelcomeScreenButton, sizes: ViewportMetrics) {
        v.width = sizes.width

        button?.let {
            // Containers at least 375 wide get a 300 by 45 button and narrower ones get 280 by 40;
            // inside the 45-high container, centering leaves 0 or 2.5 above and below.
            if (v.width >= 375f) {
                it.height = 45f
                it.width = 300F
            }
            else {
                it.height = 40f
                it.width = 280F
            }

            ComponentView.alignment.centerHorizontally(v, it)
            ComponentView.alignment.centerVertically(v, it)
        }
    }

    // app launch button
    class LaunchAppButton(context: Context) : StemTextView(context) {

        /**
         * Holds the fill color of the rounded background drawn in onDrawGraphics.
         */
        private var textColor = ThemePresets.PresetOliveMuted0

        override fun onLayoutChildren() {
            val stem = stem ?: return
            val attributes = stem.stemData

            // The color is parsed as base-16 text, so "ff8800" gives 0xff8800; missing or
            // unparsable text falls back to 0x5bd7af.
            textColor = attributes
                .getString(ComponentRegistry.backgroundColor)
                ?.toIntOrNull(16)
                ?.let { Color2(it) }
                ?: Color2(0x5bd7af)

            // The defaults are size 15, weight 1, color 333333 and alignment 0 when the stem omits
            // a key.
            textFormat = TextStyleFactory.createTextStyle(
                attributes.getString(ComponentRegistry.fontSize) ?: "15",
                attributes.getString(ComponentRegistry.fontWeight) ?: "1",
                attributes.getString(ComponentRegistry.fontColor) ?: "333333",
                attributes.getString(ComponentRegistry.textAlignment) ?: "0"
            )

            text = attributes.getString(ComponentRegistry.displayText)

            // All attributes are set before the superclass layout pass runs.
            super.onLayoutChildren()
        }

        //region alpha animation
        private var startAlpha = 0.5f
        private var interpolator = Easing.easeInOutFunction

        private var animator: AnimationGroup? = null

        private fun setAlphaAction(value : Float) { alpha = value}
        private fun minAlpha() = 0f
        private fun maxAlpha() = 1f

        override fun onFirstAttach() {
            // The button starts invisible and is marked transparent before the superclass attach
            // logic runs; the fade group is built afterwards with a 2.8 tween delay and a 0.5
            // group delay.
            alpha = 0f
            markTransparent()
            super.onFirstAttach()
            animator = AnimationGroup(
                list = arrayOf(
                    createTween(::setAlphaAction, ::minAlpha, ::maxAlpha, startAlpha, delay = 2.8f)
                ),
                ease = interpolator,
                delay = startAlpha
            )
        }
        //endregion


        override fun onDrawGraphics(rect: ScaledRect, canvas: ShapeCanvas) {
            // Corner radius of 2 for the background drawn behind the text.
            val round = 2f
            canvas.drawRoundedRect(rect, textColor, round)
        }
    }
    // store link button
    class StoreLinkButton(context: Context) : StemTextView(context) {

        /**
         * Plays the same fill-color role as in LaunchAppButton; this class differs only in the
         * child stem and tap handler the outer view gives it.
         */
        private var textColor = ThemePresets.PresetOliveMuted0

        override fun onLayoutChildren() {
            val stem = stem ?: return
            val attributes = stem.stemData

            textColor = attributes
                .getString(ComponentRegistry.backgroundColor)
                ?.toIntOrNull(16)
                ?.let { Color2(it) }
                ?: Color2(0x5bd7af)

            textFormat = TextStyleFactory.createTextStyle(
                attributes.getString(ComponentRegistry.fontSize) ?: "15",
                attributes.getString(ComponentRegistry.fontWeight) ?: "1",
                attributes.getString(ComponentRegistry.fontColor) ?: "333333",
                attributes.getString(ComponentRegistry.textAlignment) ?: "0"
            )

            text = attributes.getString(ComponentRegistry.displayText)

            super.onLayoutChildren()
        }

        //region alpha animation
        private var startAlpha = 0.5f
        private var interpolator = Easing.easeInOutFunction

        private var animator: AnimationGroup? = null

        private fun setAlphaAction(value : Float) { alpha = value }
        private fun minAlpha() = 0f
        private fun maxAlpha() = 1f

        override fun onFirstAttach() {
            // Uses the same start-hidden order and fade setup as LaunchAppButton.
            alpha = 0f
            markTransparent()
            super.onFirstAttach()
            animator = AnimationGroup(
                list = arrayOf(
                    createTween(::setAlphaAction, ::minAlpha, ::maxAlpha, startAlpha, delay = 2.8f)
                ),
                ease = interpolator,
                delay = startAlpha
            )
        }
        //endregion

        override fun onDrawGraphics(rect: ScaledRect, canvas: ShapeCanvas) {
            val round = 2f
            canvas.drawRoundedRect(rect, textColor, round)
        }
    }
}
