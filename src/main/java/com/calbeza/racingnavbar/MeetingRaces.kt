package com.calbeza.racingnavbar

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ScrollLayoutView
import com.calbeza.gen6.ui.StemRenderer
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.x
import com.calbeza.racingnavbarcommon.BaseNavBarPage
import com.calbeza.racingnavbarcommon.NavBarItem
import com.calbeza.racingnavbarcommon.NavBarItemListener
import com.calbeza.racingnavbarcommon.PageSelectListener

/**
 * Nav bar page of one meeting's races (market styles ri, rq, rr, rdu): a scrolling strip with one
 * tile (time and name) per child stem of the meeting. A tapped race is reported to the delegate
 * and becomes the active one; the race of the page data that the switcher selects is made active
 * the same way.
 */
open class MeetingRaces(context: Context) : BaseNavBarPage(context), NavBarItemListener {

    private val scroller = ScrollLayoutView(context)
    private val races = StemRenderer<RacesNavBar.OfferRace>(context)
    private var currentItem: NavBarItem? = null

    override var delegate: PageSelectListener? = null
    override var stem: TopicStem? = null
        set(value) {
            field?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
            races.stem = value
        }

    override fun onFirstAttach() {
        height = RacingNavBarView.DEFAULT_HEIGHT
        percentWidth = ScreenMetrics.fullWidthPercent
        scroller.percentWidth = ScreenMetrics.fullWidthPercent
        scroller.height = height
        scroller.isHorizontalScrollBarEnabled = false
        addChild(scroller)
        races.layout = horizontalFill(topMargin = 8f, verticalMargin = 10f, setsWidth = true)
        races.height = 56f
        races.childType = RacesNavBar.OfferRace::class
        races.decorate = { it.delegate = this }
        scroller.addChild(races)
    }

    /** A race was tapped: the delegate hears of it (left when it lies left of the current race). */
    override fun onItemAdded(item: NavBarItem) {
        if (item === currentItem) return
        delegate?.onItemSelected(item, (currentItem?.x ?: 0f) > item.x)
        currentItem?.select()
        currentItem = item
    }

    /** The active race is scrolled into view. */
    override fun onItemRemoved(item: NavBarItem) {
        currentItem = item
        GlobalState.validator.postCallback {
            if (item.x + item.width > scroller.contentOffset.x + width) {
                scroller.contentOffset.x = item.x + item.width - width
            } else if (item.x < scroller.contentOffset.x) {
                scroller.contentOffset.x = item.x
            }
        }
    }

    override fun onPageDataSelected(pd: String, fromSwitcher: Boolean) {
        val item = races.children.firstOrNull { it is RacesNavBar.OfferRace && it.pageData == pd } as? RacesNavBar.OfferRace ?: return
        currentItem?.select()
        item.reset()
        onItemRemoved(item)
    }
}
