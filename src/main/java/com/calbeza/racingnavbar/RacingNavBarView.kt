/*
 * Hosts one racing nav-bar page, picked by the style code of the matched stem's parent, and keeps
 * it in step with the selected page data. onStemChanged finds the component stem for the page
 * data, by racing id when the session enables it and otherwise by race number. It then builds the
 * mapped page class through its primary constructor, sizes the bar and adds the page as a subview.
 * onPageSelected reuses the active page when the page type is unchanged, and otherwise removes it
 * and rebuilds. lastPageData and yOffset live in the companion, so all instances share them.
 */
package com.calbeza.racingnavbar

import android.content.Context
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.UiState
import com.calbeza.racingnavbarcommon.BaseNavBarController
import com.calbeza.racingnavbarcommon.BaseNavBarPage
import com.calbeza.racingnavbarcommon.CardStackSwipeHost
import com.calbeza.racingnavbarcommon.NavBarItem
import com.calbeza.racingnavbarcommon.NavBarSelectionListener
import com.calbeza.racingnavbarcommon.PageSelectListener
import com.calbeza.gen6.util.TextFormatter
import logfields.LogFieldFactory.create as attributesOf
import logging.LogLevel
import kotlin.reflect.KClass
import kotlin.reflect.full.primaryConstructor

class RacingNavBarView(context: Context) : BaseNavBarController(context), StemObserver, PageSelectListener, CardStackSwipeHost {

    /**
     * Each constant is keyed by one code character; filterValidIds uses fromCode to keep only
     * segments that start with a known code.
     */
    enum class RacingIdType(private val code: Char) {



        competitionID('E'), fixtureID('F'),betBuilder('K');

        companion object {
            /**
             * Returns null for an unknown character.
             */
            fun fromCode(c: Char) = entries.find { it.getCode() == c }
        }

        fun getCode(): Char {
            return code
        }


    }

    /**
     * Component stem matched by the last onStemChanged; onPageSelected compares its parent's
     * pageType with the new one.
     */
    private var previousStem: TopicStem? = null
    override var delegate: NavBarSelectionListener? = null

    override fun onSwipeComplete(distance: Float, isBack: Boolean) {
        // Only the distance is forwarded; isBack is not used.
        activeCard?.onSwipeRatio(distance)
    }

    override var cardStackIsSwiping: Boolean = false
        set(value) {
            // The early return keeps an unchanged value from being pushed to subviews again.
            if(field == value) return
            field = value

            subviews.forEach { (it as? CardStackSwipeHost)?.cardStackIsSwiping = cardStackIsSwiping }
        }

    override fun onItemSelected(item: NavBarItem, isLeft: Boolean) {
        // lastPageData changes whenever the data differs, but the delegate is called only if the
        // item's stem carries a pageData string.
        if (item.pageData != lastPageData) {
            val oldValue = lastPageData.toString()
            lastPageData = item.pageData
            item.stem?.stemData?.getString(ComponentRegistry.pageData)?.let { data ->
                delegate?.racingNavBarItemSelected(data, isLeft, oldValue)
            }
        }
    }

    companion object {
        const val DEFAULT_HEIGHT = 72f
        private const val ITEM_SPACING = 8
        /**
         * Shared by every instance, so all bars compare against the same last selection.
         */
        var lastPageData: String = ""
        get(): String {
            return field
        }
        /**
         * Set by the UiState observer to insetTop minus 4, for example an inset of 24 gives 20.
         */
        var yOffset = 0f
    }
    override var stem: TopicStem? = null
    private var activeCard: BaseNavBarPage? = null
    /**
     * Keys are style strings from the matched stem's parent; several map to MeetingRaces, and an
     * unknown key leads to the error log.
     */
    private val pageRoutes: Map<String, KClass<out BaseNavBarPage>> = mapOf(
        "rg" to TopRacesNavBar::class,
        "rh" to RacesNavBar::class,
        "ri" to MeetingRaces::class,
        "rq" to MeetingRaces::class,
        "rr" to MeetingRaces::class,
        "rdu" to MeetingRaces::class
    )

    override var height: Float
        get() {
            // Acts as a floor: 60 reads as 72 and 88 stays 88.
            return if (super.height < DEFAULT_HEIGHT) DEFAULT_HEIGHT else super.height
        }
        set(value) {
            super<BaseNavBarController>.height = value
        }

    override fun onFirstAttach() {
        // Paired with unregisterObserver in onStemDetached.
        UiState.registerObserver(this) {
            yOffset = it.insetTop - 4f
        }

        clipsToBounds = false
        percentWidth = ScreenMetrics.fullWidthPercent()
        // Uses yOffset as it is at attach; later inset updates reach y only through the swipe
        // callbacks.
        y = yOffset
    }

    override fun onReset() = super<StemObserver>.onReset()

    override fun onStemDetached() {
        UiState.unregisterObserver(this)
    }

    override fun onSwipeRatio(distance: Float) {
        alpha = 1 - distance

        val startY = yOffset
        // With yOffset 20, height 72 and distance 0.5: endY = 88, adjusted = 44, y = -24 and alpha
        // 0.5; distance 0 leaves y at 20.
        val endY = startY + height - (ITEM_SPACING * distance)
        val adjustedTravel = endY * (1 - distance)
        y = startY - (endY - adjustedTravel)
    }

    override fun onSwipeStart(ratio: Float) {
        alpha = ratio

        val startY = yOffset
        val endY = height + startY
        // Ratio 1 puts y at yOffset; ratio 0 puts it at minus the height, for example -72.
        y = startY - (endY - ratio * endY)
    }

    override fun onStemChanged(stem: TopicStem, pd: String) {
        layoutChildren()

        this.stem = stem
        this.previousStem = findMatchingStem(stem, pd)
        // A nullable toString gives the text "null" when the stem has no pageData.
        lastPageData = this.previousStem?.stemData?.getString(ComponentRegistry.pageData).toString()

        // No parent means no page is added and nothing is logged; a failed match returns the root
        // stem, which may have no parent.
        val parent = previousStem?.parent ?: return
        val key = parent.stemData.getString(ComponentRegistry.style)
        // Each mapped class needs a primary constructor taking only a Context, or call throws.
        pageRoutes[key]?.primaryConstructor?.call(context)?.let { pageType ->
            activeCard = pageType
            // Resets to 72 before adding: TopRacesNavBar ends at 78, RacesNavBar at 88, others at
            // 72.
            height = DEFAULT_HEIGHT
            when (pageType) {
                is TopRacesNavBar -> height += 6
                is RacesNavBar -> height += 16
            }
            pageType.delegate = this@RacingNavBarView
            pageType.stem = parent
            pageType.percentWidth = ScreenMetrics.fullWidthPercent()
            this@RacingNavBarView.addSubview(pageType)
            // The return skips the error log below.
            return
        }
        GlobalState.logger.log(
            "Market not found for SY Code",
            LogLevel.ERROR,
            attributesOf("Style", key ?: "")
        )
    }

    override fun onPageHidden() {
        activeCard?.onPageShown()
    }

    override fun onPageSelected(pd: String, fromSwitcher: Boolean) {
        if (lastPageData == pd) return
        val stem = stem ?: return
        val curParent = findMatchingStem(stem, pd).parent
        val curPageType = curParent?.stemData?.getString(ComponentRegistry.pageType)
        val prevPageData = previousStem?.parent?.stemData?.getString(ComponentRegistry.pageType)

        // Two null page types also count as equal and reuse the active page.
        if (curPageType == prevPageData) {
            activeCard?.onPageDataSelected(pd, fromSwitcher)
        } else {
            activeCard?.removeFromParent()
            onStemChanged(stem, pd)
        }
        // Overwrites the value onStemChanged derived from the matched stem with the raw selection.
        lastPageData = pd
    }

    /**
     * For "#E1#X9##F4" the split gives "", "E1", "X9", "" and "F4", and the result is "#E1#F4".
     */
    private fun filterValidIds(input: String): String {
        val result = StringBuilder()
        val parts = input.split("#")

        for (part in parts) {
            if (part.isNotEmpty()) {
                val firstChar = part.firstOrNull()
                if (firstChar != null && firstChar.let { RacingIdType.fromCode(it) } != null) {
                    result.append("#").append(part)
                }
            }
        }
        return result.toString()
    }

    private fun findMatchingStem(stem: TopicStem, selectedRace: String): TopicStem {
        // If no race number can be parsed, the root stem comes back unchanged.
        val selectedRaceNum = TextFormatter.getRaceNumber(selectedRace) ?: return stem
        val selRacingIdString =  filterValidIds(selectedRace)
        stem.getChildren().forEach { category ->
            category.getChildren().forEach { group ->
                group.getChildren().forEach { comp ->
                    val session = GlobalState.getSession()
                    // Checked for each component; the first racing-id match wins before any
                    // race-number comparison.
                    if (session?.getConfig(ConfigKey.UseRacingId) == "1") {
                        val compRacingIdString = comp.stemData.getString(ComponentRegistry.racingId)
                        if (compRacingIdString != null && compRacingIdString == selRacingIdString) {
                             return comp
                        }
                    }
                    // Skips only this component and moves on to the next.
                    val raceString = comp.stemData.getString(ComponentRegistry.pageData) ?: return@forEach
                    val raceNum = TextFormatter.getRaceNumber(raceString)
                    // The first component in traversal order with the same race number wins.
                    if (raceNum != null && selectedRaceNum == raceNum) {
                         return comp
                    }
                }
            }
        }
        return stem
    }




}
