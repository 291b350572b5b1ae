/*
 * Opens a market switcher card for a racing card stack and, when the subscribed root market
 * delivers a key, loads that page and attaches a navigation bar. openSwitcher builds the
 * SwitcherCard, derives a root market key from initPageData and subscribes to it on
 * GlobalState.messageHandler. Each delivered string is passed to onSwitcherPageSelected together
 * with that card. Antepost pages stop after a deferred move of the web view below the card. Other
 * pages update or create the nav bar, set slide offsets from its height and then reposition the
 * web view.
 */
package com.calbeza.cardstack

import android.content.Context
import android.view.ViewGroup
import com.calbeza.cardstack.Card
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.racingnavbar.RacingNavBarView
import com.calbeza.racingswitcher.SwitcherCard

class CardStackView2(context: Context) : RacingCardStackPage(context) {

    companion object {

        // Places the web view directly below the given card
        private fun updateWebViewPosition(_this: CardStackView2, target: SwitcherCard) {
            _this.webView?.y = _this.webviewY
            // Fills the height left under the card: with a view height of 800, a card y of 100 and
            // a card height of 200, the web view gets 500.
            _this.webView?.height = _this.height - (target.y + target.height)
        }

        /**
         * Keys that the store cannot resolve are ignored; if the card was closed, the nav bar only
         * gets a layout pass and nothing is loaded.
         */
        private fun onSwitcherPageSelected(_this: CardStackView2, switcherCard: SwitcherCard, s: String) {
            val stem = GlobalState.store.findStem(s) ?: return
            if (_this.cardClosed) {
                _this.raceNavbar?.onLayoutPass()
                return
            }

            val pageData = _this.initPageData
            // The race type always comes from initPageData, not from the delivered key s.
            _this.switcher?.load(stem, pageData, RaceType.fromPageData(_this.initPageData))
            _this.addChild(switcherCard)

            // Antepost pages never get a nav bar; only the web view placement is scheduled through
            // postCallback.
            if (RaceType.fromPageData(_this.initPageData) == RaceType.ANTEPOST_RACE) {
                GlobalState.validator.postCallback { updateWebViewPosition(_this, switcherCard) }
                return
            }

            // A forced-open nav bar sets the page ratio to full and hides the screenshot.
            if (_this.forceNavBarOpen) {
                _this.onPageRatio(1.0f)
                _this.screenshot?.alpha = 0.0f
            }

            // An existing nav bar is reused; otherwise a new one is kept out of this view's own
            // layout and inserted into the superview at this view's index in the parent.
            val navBar = _this.raceNavbar
            if (navBar != null) {
                navBar.onStemChanged(stem, _this.initPageData)
            } else {
                val subject = RacingNavBarView(_this.context)
                _this.raceNavbar = subject
                subject.percentWidth = ScreenMetrics.fullWidthPercent()
                subject.delegate = _this
                subject.width = _this.width
                subject.onStemChanged(stem, _this.initPageData)
                subject.includeInLayout = false

                val parentView = _this.parent
                // If the parent is not a ViewGroup, the new bar is never inserted and the slide
                // offsets keep their previous values.
                val parentViewGroup = parentView as? ViewGroup
                if (parentViewGroup != null) {
                    val targetIndex = parentViewGroup.indexOfChild(_this)
                    val superview = _this.superview
                    superview?.insertChild(subject, targetIndex)

                    // A 70-high bar gives a padding of 47, which becomes the maximum slide offset,
                    // while the minimum is -70.
                    _this.navBarPadding = subject.height - 23
                    _this.slideState.maxOffset = _this.navBarPadding.toInt()
                    switcherCard.hasNavBar = true
                    _this.slideState.minOffset = (-subject.height).toInt()
                }
            }

            // The deferred placement is the same as updateWebViewPosition; the delegate is
            // notified only if get() still returns it.
            GlobalState.validator.postCallback { onSlideFinished(_this, switcherCard) }
            _this.delegate?.get()?.let { cardStackDelegate ->
                cardStackDelegate.onCardSwiped(_this)
            }
        }

        private fun onSlideFinished(_this: CardStackView2, target: SwitcherCard) {
            _this.webView?.y = _this.webviewY
            _this.webView?.height = _this.height - (target.y + target.height)
        }
    }

    /**
     * Any previous switcher gets a layout pass before it is replaced by the new card.
     */
    override fun openSwitcher() {
        switcher?.onLayoutPass()
        val switcherCard = SwitcherCard(context, false)
        switcher = switcherCard
        switcherCard.percentWidth = ScreenMetrics.fullWidthPercent()
        switcherCard.delegate = this
        // Takes the second "#" field, so "A#B#C" gives "B"; a string with no "#" throws an
        // IndexOutOfBoundsException.
        val pageType = initPageData.split("#")[1]
        if (initPageData.contains(pageType)) {
            val rootMarket: String
            if (RaceType.fromPageData(initPageData) == RaceType.ANTEPOST_RACE) {
                // Every occurrence of the page type is replaced, so "A#B#" becomes "A#APM#Z^0#Y#".
                rootMarket = initPageData.replace(pageType, "APM", false) + "Z^0#Y#"
            } else {
                // "A#B#E1#" becomes "A#ARM#E1#" and is then cut at the first "E", which gives
                // "A#ARM#".
                val strings = initPageData.replace(pageType, "ARM", false).split("E")
                rootMarket = strings[0].trim()
            }
            // The callback captures this view and the new card, so each delivered key acts on that
            // card.
            GlobalState.messageHandler.subscribe(rootMarket) {
                onSwitcherPageSelected(this, switcherCard, it)
            }
        }
    }
}
