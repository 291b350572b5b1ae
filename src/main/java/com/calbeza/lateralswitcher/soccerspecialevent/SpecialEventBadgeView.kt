/*
 * Shows a fixed 252×95 badge image, ignored by layout and touches, at the viewport's right edge
 * and the header offset. Setting a new imageID requests a child update. onLayoutChildren then
 * builds the image for any non-empty ID and registers a UiState observer that realigns the badge
 * when viewport metrics arrive. "UEFA-CL" gets its image from UefaBackgroundView; any other ID
 * gets a plain BitmapImageView.
 */
package com.calbeza.lateralswitcher.soccerspecialevent

import android.content.Context
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.lateralswitcher.LateralSwitcher2

class SpecialEventBadgeView(context: Context) : ComponentView(context) {

    private var imageView = BitmapImageView(context)

    var imageID = ""
        set(value) {
            // Assigning the current ID again requests no update.
            if (value != field) {
                field = value
                requestChildUpdate()
            }
        }

    override fun onLayoutChildren() {
        if (imageID.isNotEmpty()) {
            imageView = createImageView()
            UiState.registerObserver { alignToParentEdge(it) }
            addChild(imageView)
        }
    }

    override fun onFirstAttach() {
        width = 252.0f
        height = 95.0f
        clipsToBounds = false
        includeInLayout = false
        userInteractionEnabled = false
    }

    // Pins the badge to the right edge of the viewport, below the menu.
    private fun alignToParentEdge(metrics: ViewportMetrics) {
        // With a viewport 1080 wide, x is 1080 − 252 = 828, so the right edges meet.
        x = metrics.width - width
        y = LateralSwitcher2.headerOffset
    }

    private fun createImageView(): BitmapImageView {
        val uefaBackgroundView = UefaBackgroundView(context)
        val bitmapImageView = BitmapImageView(context)
        return if (imageID == "UEFA-CL") uefaBackgroundView.createBackgroundImage() else bitmapImageView
    }
}
