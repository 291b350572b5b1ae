package switcher

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.cardstack.SwipeTopics
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

/**
 * Header switcher at the top of a card (lateral switchers of sports pages, the racing meeting
 * switcher). The card creates it, sets itself as delegate and fills it with a stem; the switcher
 * swipes or opens a menu between the stem's pages and tells the card which page to show.
 */
abstract class SwitcherView(context: Context) : LayoutView(context) {
    open var delegate: MenuDelegate? = null
    /** Height of the header above the card's web view. */
    open var cardHeaderHeight: Float = 0f
    open var subscribedPageData: String = ""
    open var preselect: Boolean = false
    open var menuOpen: Boolean = false
    /** True while a page is being reopened by the back button. */
    open var fromBackButton: Boolean = false
    /** Extra height the card scrolls its web view by under the header. */
    open var overScroll: Float = 0f
    open var paddingTop: Float = 0f

    /** The pages left and right of the current one. */
    abstract val swipeTopics: SwipeTopics

    /** Fills the switcher from stem; activeItemTopic names the page to select. */
    abstract fun onNavigate(stem: TopicStem, customUrl: String?, activeItemTopic: String?)

    /** Selects the page of this topic; false when the topic is not known. */
    abstract fun selectItemByTopic(activeItemTopic: String): Boolean

    abstract fun onRatioChanged(ratio: Float)
    abstract fun navigateBack()
    abstract fun handleBackPress()
    abstract fun dispose()
    abstract fun drawBackground(rect: ScaledRect, graphics: ShapeCanvas)

    open fun onPreselect(preselectFlag: Boolean) {
        preselect = preselectFlag
    }

    open fun onSubscriptionReset(pd: String) {
        subscribedPageData = pd
    }

    open fun refreshActiveItem() {
        requestChildUpdate()
    }

    /** Page data of a page stem, or null when it has none. */
    open fun resolveStemTopic(stem: TopicStem): String? = stem.stemData.getString(ComponentRegistry.pageDataKey)?.takeIf { it.isNotEmpty() }

    /** Every page the card may swipe to, left to right. */
    open fun getAllSwipeTopics(): List<String> =
        swipeTopics.let { listOfNotNull(it.left, it.current, it.right) }

    open fun getLateralSwitcherColour(): Color2 = ThemePresets.PresetGreyDark0

    open fun handleEntry(entry: String, controllerId: Int, layoutId: Int) {}

    open fun onPaginationUpdated(stem: TopicStem, updateData: AttributeBlock) {
        requestChildUpdate()
    }

    open fun onAppThemeUpdated() {
        markGraphicsInvalidated()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        drawBackground(rect, graphics)
    }
}
