/*
 * Drives the slide animation of a Card from a reported ratio. setSlideRatio forwards to
 * applySlideRatio, which stores the ratio in the card's slideState, moves the card vertically and
 * scales, shifts, blends and rounds its screenshot. setSlideRatioWithFlags forwards to
 * applySlideRelease, which either sets the ratio and the card's horizontal x itself or hands the
 * ratio to the card's onBackRatio. applyDirection flips a signed value for rightward scrolling.
 */
package com.calbeza.cardstack

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.MessageParser
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ExponentialEasings
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.x
import com.calbeza.gen6.ui.y

val LOGGER = MessageParser("CardStack")

fun setSlideRatio (reportedRatio: Float, children: Card) {
    applySlideRatio(reportedRatio, children)
}
fun setSlideRatioWithFlags (reportedRatio: Float, children: Card, fromBack: Boolean, fullScreen: Boolean) {
    applySlideRelease(reportedRatio, children, fromBack, fullScreen)
}
private fun applySlideRatio (reportedRatio: Float, children: Card) {
    with (children) {
        slideState.setScale(reportedRatio)
        onPageRatio(reportedRatio)
        // The part of the measured width left after release, e.g. 300 measured with release 0.2
        // gives 240.
        val visibleWidth = slideState.measureOnUi() * (1 - slideState.release())
        var padding = 0f
        var topOffset = 0f
        var h = 0f
        var w = 0f
        UiState.registerObserver {
            padding = it.insetBottom
            topOffset = it.insetTop
            h = it.height
            w = it.width
        }

        val reportedX = padding + visibleWidth + 45

        // Without a screenshot the ratio and onPageRatio are still applied, but the position and
        // screenshot updates below are skipped.
        val screenshot = screenshot ?: return
        // At ratio 1 y equals visibleWidth; at ratio 0 it reduces to h - padding - 45.
        y = (h - reportedX) * (1 - reportedRatio) + visibleWidth
        screenshot.pivotX = ComponentView.scale2 * (w / 2)
        GlobalState.listener?.editBetsModule?.setZoom(reportedRatio)

        // Shrinks linearly with the ratio: 0 gives 1, 0.5 gives 0.94, 1 gives 0.88.
        val scaledTo = 1 - 0.12f * reportedRatio
        screenshot.blend = ExponentialEasings.easeOut(reportedRatio)
        screenshot.translationX = scaledTo
        screenshot.translationY = scaledTo
        screenshot.scaleY = scaledTo
        screenshot.scaleX = scaledTo

        // The top inset counts only when the bottom inset is zero.
        val topPadding = if (padding > 0f) 0f else topOffset
        val popupTop = if (PopupManager.getTopOffsetValue() > 0f) 8f else 0f
        if (slideState.verticalOffset != 0) {
            // With a page control and a popup top offset this is 38, with a page control alone 30,
            // otherwise 2.
            val pageControlOffset = if (requiresPageControl) 30 + popupTop else 2f
            screenshot.translationY = 0 + -((slideState.verticalOffset + topPadding - pageControlOffset) * reportedRatio)
            screenshot.pivotY =
                if (this !is RacingCardStackPage && this !is RacingCardView) 0f else ComponentView.scale2 * (this as ComponentView).height
        } else {
            screenshot.pivotY = ComponentView.scale2 * screenshot.height / 2.5f
            // Example: topPadding 24, page control on, popupTop 8 gives -(24 - 30) * ratio, so a 6
            // downward shift at ratio 1.
            screenshot.translationY = -((topPadding + (if (requiresPageControl) -22f - popupTop else 2f)) * reportedRatio) + 0f
        }
        // Corner radius grows from 0 at ratio 0 to 7 at ratio 1.
        screenshot.cornerRadius = 0f - reportedRatio * -7f
    }
}
private fun applySlideRelease (reportedRatio: Float, children: Card, fromBack: Boolean, fullScreen: Boolean) {
    val bot = children.slideState.pageInfo.pageData

    // The card slides itself only when it has no pageData and the ratio is not positive, or has no
    // topics and the ratio is not negative, and it is not a racing page or view.
    if ((bot == null && !(reportedRatio > 0) || children.slideState.pageInfo.topics == null && !(reportedRatio < 0))
        && children !is RacingCardStackPage && children !is RacingCardView) {
        children.slideState.setScale(reportedRatio)

        val padding = if (fullScreen) 0f else children.slideState.measureOnUi() * (1 - children.slideState.release())
        UiState.registerObserver {
            // At ratio 1 x equals padding; at ratio 0 it equals width - insetLeft, so the card
            // sits off to the right.
            children.x = padding + (it.width - (padding + it.insetLeft)) * (1 - reportedRatio)
        }
    }
    else children.onBackRatio(reportedRatio, fromBack)
}
/**
 * For example 5 with Right gives -5; every other direction returns the value unchanged.
 */
fun applyDirection(value: Int, direction: ScrollState.Direction): Int = if (direction == ScrollState.Direction.Right) value * -1 else value
