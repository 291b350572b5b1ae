/*
 * Shows a bitmap snapshot with a BackgroundCard overlay on top, clipped to a rounded outline.
 * Nothing is built unless snapshot is set before onFirstAttach. The snapshot and overlay are then
 * put into snapshotComponent, which becomes this view's only child, and a UiState observer keeps
 * those children sized to the view. blend fades the whole view while raising the overlay's
 * opacity, and cardY sets where the overlay begins.
 */
package com.calbeza.cardstack

import android.content.Context
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.UiState
import app.theme.ThemePresets

class SnapshotCardView(context: Context) : ComponentView(context) {

    companion object {

        /**
         * Copies the view's width and height to snapshotComponent but only its width to the
         * overlay, because onChildrenUpdate sets the overlay's height from cardY.
         */
        fun syncChildWidths(view: SnapshotCardView, metrics: ViewportMetrics) {
            view.snapshotComponent.width = view.width
            view.snapshotComponent.height = view.height
            view.overlay.width = view.width
        }
    }

    class SnapshotOutlineProvider(private val owner: SnapshotCardView) : ViewOutlineProvider() {

        companion object {

            fun invokeRoundRectOutline(view: SnapshotCardView, outline: Outline, metrics: ViewportMetrics) {
                computeRoundRectOutline(view, outline, metrics)
            }

            /**
             * The height adds insetBottom before scaling. For example, heightInt 400, insetBottom
             * 24 and scale 2 give 848. The radius is already scaled by the cornerRadius setter.
             */
            private fun computeRoundRectOutline(view: SnapshotCardView, outline: Outline, metrics: ViewportMetrics) {
                outline.setRoundRect(
                    0,
                    0,
                    ComponentView.scaleValue(view.widthInt.toFloat()).toInt(),
                    ((view.heightInt + metrics.insetBottom) * ComponentView.scale).toInt(),
                    view.cornerRadius
                )
            }
        }

        /**
         * Instead of filling the outline here, each call registers a UiState observer that later
         * writes the owner's round rect into this outline object.
         */
        override fun getOutline(view: View, outline: Outline) {
            UiState.registerObserver { invokeRoundRectOutline(owner, outline, it) }
        }
    }

    var snapshot: BitmapImageView? = null
    var cardY: Number = 0
    var cornerRadius = 0F
        set(value) {
            // The stored radius is the scaled value, and it also feeds the first two entries of
            // cornerRadii. The outline is refreshed only when the raw value is at least 1.
            field = ComponentView.scaleValue(value); if (value >= 1) invalidateOutline(); cornerRadii = floatArrayOf(field, field, 0F, 0F)
        }
    var snapshotComponent: ComponentView = ComponentView(context)

    private val overlay = BackgroundCard(context, 0)
    private var activeSurface: BackgroundCard? = null
    private var cornerRadii = floatArrayOf(0F, 0F, 0F, 0F)
    var blend: Float = 1f
        set(value) {
            // For example, blend 1 gives the view alpha 0.5 with a fully opaque overlay, while
            // blend 0 gives alpha 1 with an invisible overlay.
            alpha = 1f - (value * 0.5f)
            overlay.alpha = value
            field = value
        }
    private val roundedOutlineProvider = SnapshotOutlineProvider(this)

    override fun onFirstAttach() {
        clipToOutline = true
        snapshot?.let {
            snapshotComponent.addChild(it)
            snapshotComponent.addChild(overlay)
            addChild(snapshotComponent)
            this.outlineProvider = roundedOutlineProvider
            activeSurface = overlay
            UiState.registerObserver(this) { syncChildWidths(this, it) }
        }
    }

    override fun onChildrenUpdate() {
        // The overlay covers from cardY to the bottom. For example, height 300 and cardY 120 give
        // y 120 and height 180.
        overlay.height = height - cardY.toFloat()
        overlay.y = cardY.toFloat()
    }

    /**
     * Each layout pass resets the snapshot and its container to full opacity and reapplies the
     * overlay's alpha from blend.
     */
    override fun onLayoutChildren() {
        snapshot?.let {
            snapshotComponent.setAlpha(1f)
            it.setAlpha(1f)
            overlay.setAlpha(blend)
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, g: ShapeCanvas) {
        // The background is drawn with the scaled radii kept in cornerRadii.
        g.drawRoundedRectCorners(rect, ThemePresets.PresetSlateGrey0, cornerRadii)
    }

}
