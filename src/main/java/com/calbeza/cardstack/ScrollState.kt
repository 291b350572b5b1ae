package com.calbeza.cardstack

import com.calbeza.gen6.ui.UiState

/**
 * Where a card rests while it is shown, and how far its native header has slid. A card rests
 * [CARD_TOP_GAP] below the top inset, so the page it covers shows above it.
 */
class ScrollState {
    /**
     * Largest header offset: the racing nav bar's padding while it is fully shown. Setting it
     * shows the header fully, so [offset] follows.
     */
    var maxOffset: Int = 0
        set(value) {
            field = value
            offset = value
        }
    /** Smallest header offset: minus the nav bar's height once it has slid away. */
    var minOffset: Int = 0
    /** Current header offset, between [minOffset] and [maxOffset]. */
    var offset: Int = 0
    /** Extra vertical shift of the covered page, for cards whose header sits lower. */
    var verticalOffset: Int = 0
    var animating: Boolean = false
    var loaded: Boolean = false
    var active: Boolean = false
    /** How far the card has slid in: 0 is off screen, 1 is resting. */
    var scale: Float = 0f
        private set
    /** The share of the resting gap the card has given up, 0 while it rests. */
    var releaseRatio: Float = 0f
    val pageInfo: PageInfo = PageInfo()

    fun setScale(ratio: Float) {
        scale = ratio
    }

    fun release(): Float = releaseRatio

    /** The y the card rests at, read from the current viewport metrics. */
    fun measureOnUi(): Float {
        var top = 0f
        UiState.registerObserver { top = it.insetTop }
        return top + CARD_TOP_GAP
    }

    /** The page data and swipe topics of the neighbours a card can be swiped to. */
    class PageInfo {
        var pageData: String? = null
        var topics: SwipeTopics? = null
    }

    /** Which way a card is swiped. */
    enum class Direction {
        Left,
        Right
    }

    companion object {
        const val CARD_TOP_GAP = 10f
    }
}
