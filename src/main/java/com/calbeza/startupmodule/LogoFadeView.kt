/*
 * Holds one logo image that stays invisible until an animation group fades it in, and keeps the
 * view's width and vertical margins matched to the viewport. On first attach it registers a
 * metrics observer, sizes and adds the logo at alpha 0, and builds a group whose single tween
 * raises alpha from 0 to 1 over startAlpha seconds after a 2 second delay. The observer is removed
 * on detach and registered again on reattach, so layout only follows the viewport while the view
 * is attached. Each metrics update rebuilds the layout as a vertical stack with width-dependent
 * margins and centres the logo horizontally afterwards.
 */
package com.calbeza.startupmodule

import android.content.Context
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterCallback

/**
 * Shows the logo and fades it in.
 */
class LogoFadeView(context: Context) : LayoutView(context) {

    override fun onFirstAttach() {
        UiState.registerObserver(this) { metrics -> adjustLayout(metrics) }

        logoImage.name = "startupmodule/bet365_logo.png"
        logoImage.resize(44.0f, 106.0f)
        addChild(logoImage)
        logoImage.alpha = 0.0f

        // startAlpha serves as the duration for both the group and its tween, 0.5 seconds as
        // initialized.
        logoAnimator = AnimationGroup(
            ease = easeInOutFunction,
            seconds = startAlpha,
            list = arrayOf(
                createTween(
                    set = { alpha -> setLogoAlpha(alpha) },
                    from = { 0.0f },
                    to = { 1.0f },
                    seconds = startAlpha,
                    delay = 2.0f
                )
            )
        )

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Attached again after a detach: the observer removed there is registered again.
        if (!needsCreateChildren) UiState.registerObserver(this) { metrics -> adjustLayout(metrics) }
    }

    override fun onDetachedFromWindow() {
        // Unregistered before the base detach, so no layout callback arrives for a detached view.
        UiState.unregisterObserver(this)
        super.onDetachedFromWindow()
    }

    private fun adjustLayout(metrics: ViewportMetrics) {
        width = metrics.width
        // Wider screens get more space above and below the logo
        val safeTop: Float
        val gap: Float
        // Example with insetTop 44: width 414 gives safeTop 114 and gap 70, and width 375 gives 64
        // and 20. Width 320 gives safeTop 20, ignoring the inset, and gap 10.
        when {
            width > 375.0f ->
                { safeTop = metrics.insetTop + 70.0f; gap = 70.0f }
            width == 375.0f ->
                { safeTop = metrics.insetTop + 20.0f; gap = 20.0f }
            else ->
                { gap = 10.0f; safeTop = 20.0f }
        }
        // The layout is replaced on every update, and centring runs after the stack has placed the
        // logo, using the new width.
        layout = (
            verticalStack(topMargin = safeTop, bottomMargin = gap)
                .withAfterCallback { ComponentView.alignment.centerHorizontally(this@LogoFadeView, logoImage) }
        )
    }

    private fun setLogoAlpha(alpha: Float) {
        logoImage.alpha = alpha
    }

    /** Current animation group */
    private var logoAnimator: AnimationGroup? = null

    private var logoImage = BitmapImageView(context)

    private var startAlpha = 0.5f
    /**
     * Used as the group's easing curve.
     */
    private var easeInOutFunction: (Float) -> Float = Easing.easeInOutFunction

}
