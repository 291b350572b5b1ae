/*
 * Shows a welcome-screen dismiss button only when the package named in the stem's data is not
 * installed, and fades it in after a delay. On first attach, it checks the package id and logs an
 * error if it is missing, and stops when the package is present. Otherwise it gives the inner
 * DismissButtonView the same stem, registers a viewport observer that sizes both views, and builds
 * the fade-in group. A tap on the button or on the outer view calls onClose on a delegate held
 * only through a weak reference. If that reference is unset or cleared, taps do nothing.
 */
package com.calbeza.startupmodule

import android.content.Context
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
import java.lang.ref.WeakReference
import logging.LogLevel
import app.theme.ThemePresets

class WelcomeDismissView(context: Context) : ComponentView(context), StemObserver {

    override var stem: TopicStem? = null
        set(value) {
            // Assigning the same stem again is a no-op, so the view is never added twice as a
            // delegate. Otherwise registration moves from the old stem to the new one.
            if (value == field) return
            field?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
        }

    override fun onFirstAttach() {
        // With no stem, no package id, or an installed package, the method returns before adding
        // the button or registering the observer, so the view stays empty.
        val stem = stem ?: return
        val packageId = stem.stemData.getString(ComponentRegistry.PRIMARY_KEY) ?: run {
            GlobalState.getLogger().log("No Package ID sent down for DismissButton in WelcomeScreen", LogLevel.ERROR)
            return
        }

        val context: Context = context
        if (TextStyleFactory.isPackageInstalled(context, packageId)) return

        height = 45f
        // Starts fully transparent; only the delayed tween below makes it visible.
        alpha = 0f
        dismissButton.stem = stem
        addChild(dismissButton)

        dismissButton.tapHandler = { onDismissClicked(it) }

        // The updater runs on each viewport change and applies the size rules in applyWidthLayout.
        UiState.registerObserver(this, updater = { applyWidthLayout(it) })

        // Fade in after a delay; tween arguments: update, from, to, duration
        animator = AnimationGroup(
            ease = scaleCurve,
            seconds = progress,
            list =
                arrayOf(
                    createTween(
                        { setAlphaValue(it) },
                        { 0f },
                        { 1f },
                        progress,
                        delay = 2.8f
                    )
                )
        )
    }

    override fun onStemDetached() {}

    override fun onDetachedFromWindow() {
        UiState.unregisterObserver(this)
        super.onDetachedFromWindow()
    }

    /**
     * Handles taps on the inner button; the Tap argument is not read.
     */
    private fun onDismissClicked(metrics: Tap) {
        delegateRef?.get()?.onClose()
    }

    private fun applyWidthLayout(m: ViewportMetrics) {

        width = m.width

        // The view's width was just set to the viewport width, so this compares viewport widths.
        // Example: 390 gives a 45-high view with a 300-wide button, and 320 gives 40 high with a
        // 280-wide button.
        if (width >= 375f) {
            height = 45f
            dismissButton.height = 45f
            dismissButton.width = 300f
        } else {
            height = 40f
            dismissButton.height = 40f
            dismissButton.width = 280f
        }

        // Centering again is needed after every width change, because the button's width may have
        // changed.
        alignment.centerHorizontally(this, dismissButton)
    }

    private fun setAlphaValue(value: Float) {
        alpha = value
    }

    private var animator: AnimationGroup? = null

    /**
     * Serves as both the group length and the tween duration: a 0.5 fade from alpha 0 to 1 that
     * starts after the 2.8 delay.
     */
    private val progress = 0.5f

    private var scaleCurve: (Float) -> Float = Easing.easeInOutFunction

    class DismissButtonView(context: Context) : StemTextView(context) {

        private var strokeShape = ThemePresets.PresetSteel3

        private var fillShape = ThemePresets.PresetMoss2

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            val strokeShape = strokeShape
            val fillShape = fillShape
            graphics.drawRoundedBorderedRect(rect, strokeShape, fillShape, 1f, 2f)
        }

        /**
         * Reads the stem data again on each layout pass, so style and label follow the current
         * data. Without a stem it returns before super.onLayoutChildren().
         */
        override fun onLayoutChildren() {
            val stemVal = stem ?: return

            val fillColorString = stemVal.stemData.getString(ComponentRegistry.FILL_COLOR_KEY)

            // The stored value is parsed as hex RGB; for example, "FF8800" becomes 0xFF8800. A
            // missing value, non-hex text, or a value beyond Int range such as "FFFFFFFF" makes
            // toIntOrNull return null, so 0x5BD7AF is used.
            fillShape = Color2(fillColorString?.toIntOrNull(16) ?: 0x5BD7AF)

            textFormat = TextStyleFactory.createTextStyle(
                stemVal.stemData.getString(ComponentRegistry.FONT_SIZE_KEY) ?: "15",
                stemVal.stemData.getString(ComponentRegistry.FONT_STYLE_KEY) ?: "1",
                stemVal.stemData.getString(ComponentRegistry.TEXT_COLOR_KEY) ?: "26ffbe",
                stemVal.stemData.getString(ComponentRegistry.SHADOW_KEY) ?: "0"
            )

            markTransparent()

            // Is null when the stem has no label entry.
            text = stemVal.stemData.getString(ComponentRegistry.LABEL_KEY)

            onChildrenUpdate()

            super.onLayoutChildren()

        }

    }

    /**
     * The reference is weak, so whoever passes it in must keep the strong reference to the
     * delegate alive.
     */
    fun getDelegate(): WeakReference<StartupCallbacks2?>? {
        return delegateRef
    }

    fun setDelegate(delegate: WeakReference<StartupCallbacks2?>?) {
        this.delegateRef = delegate
    }

    private val dismissButton = DismissButtonView(context)

    /**
     * Taps on the outer view close the screen as well as taps on the inner button.
     */
    override var tapHandler: ((Tap) -> Unit)? = { m: Tap -> onDismissTapped(m) }

    private var delegateRef: WeakReference<StartupCallbacks2?>? = null

    private fun onDismissTapped(m: Tap) {
        delegateRef?.get()?.onClose()
    }

}
