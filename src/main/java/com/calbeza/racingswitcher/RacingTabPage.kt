package com.calbeza.racingswitcher

import com.calbeza.gen6.ui.verticalStack

import android.content.Context
import com.calbeza.lateralswitcher.createGapLayout
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ScrollLayoutView
import com.calbeza.gen6.ui.StemContainerView
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.Tap
import kotlin.reflect.full.primaryConstructor
import logging.LogLevel
import app.theme.ThemePresets

/**
 * Racing page with a horizontally scrolling row of topic tabs built from its stem.
 */
class RacingTabPage(
    context: Context,
    val improvedRacingEnabled: Boolean
) : StemContainerView(context), PageDelegate {
    var delegate: RacingTabPageDelegate? = null

    private var raceTopics: List<AttributeBlock>? = null

    private var headerHeight: Float = 282f

    private val tabHeaders = ScrollLayoutView(context)
    private val tabContainer = LayoutView(context)

    /**
     * Height never drops below 282. Setting 300 stores 300, while setting 200 keeps the current
     * value.
     */
    override var height: Float
        get() = headerHeight
        set(value) {
            // Ignore unchanged values and anything below the minimum height
            if (value == headerHeight || value < 282f)
                return
            headerHeight = value
        }

    override fun onFirstAttach() {
        super.onFirstAttach()
        layout = verticalStack()
        percentWidth = ScreenMetrics.fullWidthPercent()
        backgroundColor = ThemePresets.PresetMint1

        tabContainer.layout = createGapLayout(20f, 0f, 10f, 0f, true)
        tabHeaders.height = 50f
        tabHeaders.percentWidth = ScreenMetrics.fullWidthPercent()
        tabHeaders.setHorizontalScrollBarEnabled(false)

        // Tabs come only from the children of the first child stem; with no such stem, no tabs are
        // built.
        raceTopics = stem?.getChildren()?.getOrNull(0)?.getChildren()?.map { child -> child.stemData }
        raceTopics?.forEach { t ->
            val v = RacingTabLabel(context)
            // A missing topic becomes empty, and tapping that tab then subscribes to nothing.
            v.text = t.getString(ComponentRegistry.titleKey()) ?: ""
            v.topic = t.getString(ComponentRegistry.topicKey()) ?: ""
            v.tapHandler = { tap ->
                this.onTabTapped(v, this, tap)
            }

            tabContainer.addChild(v)
        }
        tabHeaders.addChild(tabContainer)

        // Set correct tab as selected
        val sy = stem?.stemData?.getString(ComponentRegistry.selectedTopicKey())

        // Every tab whose topic equals the selected topic is marked; if none matches, no tab
        // starts selected.
        tabContainer.children.forEach { v -> if (sy == (v as? RacingTabLabel)?.topic) (v as? RacingTabLabel)?.setTabSelected(true) }

        // This is the only place the headers are passed out, so the delegate must be set before
        // first attach.
        delegate?.showHeaders(tabHeaders)
    }

    /** An item has been selected. Notify our delegate. */
    override fun onItemSelected(item: SwitcherPage) {
        this.delegate?.onItemSelected(item)
    }

    /** New page data has been received. Notify our delegate. */
    override fun onPageDataReceived(pageData: String) {
        this.delegate?.showPageData(pageData)
    }

    /** Create the component for the given stem by looking up its node type in RacingViewRegistry. */
    override fun createChildInstance(stem: TopicStem): ComponentView? {
        // Hidden stems get no component
        val hidden = stem.stemData.getString(ComponentRegistry.hiddenKey()) == "1"
        if (hidden) return null

        val nodeType = stem.stemData.getString(ComponentRegistry.nodeTypeKey())
        val childType = nodeType?.let { RacingViewRegistry.viewTypes[it] }
        val child = childType?.primaryConstructor?.call(context, improvedRacingEnabled) ?: run {

            GlobalState.getLogger().log(
                "MarketGroup not found for SY Code", LogLevel.ERROR,
                mapOf("Node data" to "")
            )
            return null
        }

        child.delegate = this
        child.percentWidth = ScreenMetrics.fullWidthPercent()

        // The "rc" row returns null so the page never adds it as its own child.
        if (nodeType == "rc")
        {
            // The next race row goes to the delegate instead of being added to this page.
            this.delegate?.showNextRaceView(child as ComponentView)
            val nextRace = ((child as? NextRaceRow)?.nextRace)
            nextRace?.let {
                nextRace.stem = stem
                // The topic is read from the stem at tap time, not when the row is created.
                nextRace.tapHandler = fun(tap: Tap): Unit { return this.updateNextRaceTopic(nextRace, child, tap) }
            }
            return null
        }

        return child as ComponentView
    }

    /** Handle changes to the subscription topic due to user interaction */
    private fun onTabTapped(v: RacingTabLabel, page: RacingTabPage, tap: Tap) {
        // Tapping the selected tab does nothing, so it never resubscribes.
        if (v.isSelected) {
            return
        }
        page.loadTopic(v.topic)
        // loadTopic has already cleared every tab, so exactly one tab ends up selected.
        v.setTabSelected(true)
    }

    private fun loadTopic(newTopic: String) {
        this.deselectAllTabs()
        if (newTopic.isNotEmpty()) {
            // When the subscription responds, the stem for the returned topic is looked up and
            // selected.
            GlobalState.getMessageHandler().subscribe(newTopic) { topic ->
                this.selectStemForTopic(topic)
            }
        }
    }

    /** Handle changes to the next race topic due to user interaction */
    private fun updateNextRaceTopic(nextRace: StemTextView, t: ComponentView, tap: Tap) {
        // The cast holds because only NextRaceRow children get this handler. A missing stem or
        // topic does nothing.
        nextRace.stem?.stemData?.getString(ComponentRegistry.topicKey())?.let { (t as NextRaceRow).updateTopic(it) }
    }

    /** Pass the stem for the given topic to the delegate, if the model has one */
    private fun selectStemForTopic(newTopic: String) {
        // A topic without a model stem is ignored.
        val stem = GlobalState.store.findStem(newTopic) ?: return
        this.delegate?.selectStem(stem)
    }

    /** Unselect all tab buttons */
    private fun deselectAllTabs() {
        tabContainer.children.forEach { v -> (v as? RacingTabLabel)?.setTabSelected(false) }
    }
}
