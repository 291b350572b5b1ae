package switcher

import android.content.Context
import com.calbeza.cardstack.RaceType
import com.calbeza.cardstack.SwipeTopics
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScrollLayoutView
import com.calbeza.racingswitcher.RacingTabPageDelegate

/**
 * Menu page that a switcher slides over its card: it lists the races of a meeting stem and tells
 * its listener which race was chosen. It builds its content when first attached.
 */
abstract class SwitcherPageBase(context: Context) : LayoutView(context), RacingTabPageDelegate {
    abstract var delegate: SwitcherPageListener?
    abstract var menuOpen: Boolean
    abstract var subscribedPageData: String
    abstract var hasNavBar: Boolean
    abstract var fromBackButton: Boolean
    abstract var cardHeaderHeight: Float

    /** Builds the page's views; runs once, when the page is first attached. */
    abstract fun createComponent()
    abstract fun setRaceData(stem: TopicStem, pd: String, raceType: RaceType)
    abstract fun updateSubscribedPageData(pd: String)
    abstract fun replaceStem(stem: TopicStem)
    abstract fun selectPageData(pageData: String)
    abstract fun addHeaders(headers: ScrollLayoutView)
    abstract fun addNextOffView(nextOff: ComponentView)
    abstract fun getAdjacentPages(): SwipeTopics
    abstract fun close()
    abstract fun animateClosed()
    abstract fun onBackPressed()
    abstract fun restoreLastSelection()
    abstract fun onScrollRatioChanged(ratio: Float)
    abstract fun cleanup()

    /** Common set-up of a page: it is placed by its own slide animation, not by the layout. */
    protected fun initialiseBase() {
        includeInLayout = false
        clipsToBounds = true
    }

    override fun onFirstAttach() {
        super.onFirstAttach()
        createComponent()
    }

    override fun selectStem(stem: TopicStem) = replaceStem(stem)

    override fun showPageData(pageData: String) = selectPageData(pageData)

    override fun showHeaders(headers: ScrollLayoutView) = addHeaders(headers)

    override fun showNextRaceView(nextOff: ComponentView) = addNextOffView(nextOff)
}
