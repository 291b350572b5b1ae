package com.calbeza.racingswitcher

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.cardstack.RaceType
import com.calbeza.cardstack.SwipeTopics
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.sharemodule.ShareCardView
import switcher.SwitcherPageBase
import switcher.SwitcherPageListener
import switcher.SwitcherView

/**
 * Switcher header of a racing card: shows the current race (RacingCardView) and, when its title is
 * tapped, slides up the meeting's race menu (SwitcherPage2). The race chosen there is passed to the
 * card through delegate.onPageDataChanged.
 */
open class SwitcherCard(context: Context, private val improvedRacingEnabled: Boolean) :
    SwitcherView(context), SwitcherPageListener, SwitcherShareListener {

    companion object {
        /** Page data of the race the racing card shows; race tiles compare their page data to it. */
        @JvmStatic
        var currentPageData = ""

        /** Page data of the meeting, up to and including its "#F<n>#" part. */
        @JvmStatic
        var basePageData = ""

        @JvmStatic
        fun updatePageData(pageData: String) {
            currentPageData = pageData
        }
    }

    /** Covers the status bar above the card with the card's colours (set by subclasses). */
    open class StatusBarCover(context: Context) : ComponentView(context) {
        val drawingRect = ScaledRect()
        val colourLocation = floatArrayOf(0f, 1f)
        val corners = floatArrayOf(0f, 0f, 0f, 0f)

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            drawingRect.setScaledBounds(0f, 0f, rect.width(), rect.height())
            graphics.fillGradientCornerRect(drawingRect, ThemePresets.PresetBlueGreyDeep0, ThemePresets.PresetBlack2, colourLocation, corners)
        }
    }

    lateinit var statusBarCover: StatusBarCover

    val header = RacingCardView(context, this)
    private var page: SwitcherPageBase? = null
    private var meetingStem: TopicStem? = null
    private var raceType = RaceType.OTHER_RACE

    /** Top of the drawn background. */
    var rectBoundsTop = 0f
    /** Bottom of the drawn background. */
    var rectBoundsHeight = 0f
    val colourLocation = floatArrayOf(0f, 1f)
    val cornerRadiusArray = floatArrayOf(7f, 7f, 0f, 0f)

    override var menuOpen: Boolean
        get() = page?.menuOpen ?: false
        set(value) {
            page?.menuOpen = value
        }

    override var fromBackButton = false
        set(value) {
            field = value
            page?.fromBackButton = value
        }

    var hasNavBar = false
        set(value) {
            field = value
            page?.hasNavBar = value
        }

    override var cardHeaderHeight: Float
        get() = header.height
        set(value) {
            header.height = value
        }

    override val swipeTopics: SwipeTopics
        get() = page?.getAdjacentPages() ?: SwipeTopics(null, currentPageData, null)

    override fun onFirstAttach() {
        super.onFirstAttach()
        header.width = width
        header.racingItem.tapHandler = { openMenu() }
        header.cross.tapHandler = { delegate?.onCloseTapped() }
        addChild(header)
        rectBoundsHeight = header.height
        height = header.height
        showTitle()
    }

    /** Takes the meeting stem and the race to show; the menu is built when it is opened. */
    fun load(stem: TopicStem, pageData: String, type: RaceType) {
        meetingStem = stem
        raceType = type
        subscribedPageData = pageData
        updatePageData(pageData)
        page?.replaceStem(stem)
        showTitle()
    }

    /** Shows the race of pageData without opening the menu. */
    fun showPage(pageData: String) {
        subscribedPageData = pageData
        page?.updateSubscribedPageData(pageData) ?: updatePageData(pageData)
        showTitle()
    }

    fun openMenu() {
        val stem = meetingStem ?: return
        if (menuOpen) return
        page?.cleanup()
        page?.removeFromParent()
        val newPage = SwitcherPage2(context, improvedRacingEnabled)
        newPage.delegate = this
        newPage.hasNavBar = hasNavBar
        newPage.cardHeaderHeight = cardHeaderHeight
        newPage.setRaceData(stem, currentPageData, raceType)
        page = newPage
        // Attaching builds the page, which then slides open.
        addChild(newPage)
    }

    fun closeMenu() {
        if (menuOpen) page?.close()
    }

    fun pause() {
        if (menuOpen) page?.animateClosed()
    }

    fun onReleased() {
        page?.cleanup()
    }

    fun onScrollRatio(ratio: Float) = onRatioChanged(ratio)

    override fun onRatioChanged(ratio: Float) {
        page?.onScrollRatioChanged(ratio)
    }

    override fun onNavigate(stem: TopicStem, customUrl: String?, activeItemTopic: String?) {
        val pageData = activeItemTopic ?: currentPageData
        load(stem, pageData, RaceType.fromPageData(pageData))
    }

    override fun selectItemByTopic(activeItemTopic: String): Boolean {
        if (raceName(activeItemTopic) == null) return false
        showPage(activeItemTopic)
        return true
    }

    override fun navigateBack() {
        page?.onBackPressed()
    }

    override fun handleBackPress() {
        page?.restoreLastSelection()
    }

    override fun dispose() {
        page?.cleanup()
        page?.removeFromParent()
        page = null
    }

    override fun drawBackground(rect: ScaledRect, graphics: ShapeCanvas) {
        rect.setScaledBounds(0f, rectBoundsTop, rect.width(), rectBoundsHeight - rectBoundsTop)
        graphics.fillGradientCornerRect(rect, ThemePresets.PresetBlueGreyDeep0, ThemePresets.PresetBlack2, colourLocation, cornerRadiusArray)
    }

    override fun onPageDataChanged(pageData: String) {
        subscribedPageData = pageData
        updatePageData(pageData)
        showTitle()
        delegate?.onPageDataChanged(pageData)
    }

    override fun onReload() {
        requestChildUpdate()
    }

    override fun onMenuOpened() {
        delegate?.onSwitcherOpened()
    }

    override fun onShareRequested(share: ShareCardView) {
        share.share(currentPageData)
    }

    private fun showTitle() {
        raceName(currentPageData)?.let { header.racingItem.setTitleText(it) }
    }

    /** Name of the race stem whose page data is pageData, searched through the meeting stem. */
    private fun raceName(pageData: String): String? {
        fun find(stem: TopicStem): String? {
            if (stem.stemData.getString(ComponentRegistry.pageDataKey) == pageData) {
                return stem.stemData.getString(ComponentRegistry.name)
            }
            return stem.getChildren().firstNotNullOfOrNull { find(it) }
        }
        return meetingStem?.let { find(it) }
    }
}
