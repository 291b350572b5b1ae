/*
 * Builds a horizontal row of switchable items from a TopicStem. Once attached, populateStems walks
 * the stem's filtered descendants and adds, in order, renderer items built by reflection, date
 * headers, fixture cards or standard labels, and overview items placed at the front, then a
 * divider after those front items. The view registers itself as a delegate of its stem, so later
 * onStemInserted calls add more items; these stay hidden in collapsedItems until open becomes
 * true. Child items get this view as their delegate, and their callbacks are passed on to the
 * CardActionListener. detachStem unregisters from UiState and drops that listener.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.horizontalFill

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.util.ServerClock
import com.calbeza.gen6.util.TextFormatter
import app.theme.ThemePresets
import java.util.Calendar
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min
import kotlin.reflect.KClass
import kotlin.reflect.full.primaryConstructor

/**
 * Core header tab navigation scroller that dynamically groups and isolates active selections.
 */
open class LateralSwitcherView(context: Context) : LayoutView(context), StemObserver, SwitcherDelegate {

    /**
     * Number of overview items placed at the front; it is also the index where the next one and
     * the final Divider are inserted.
     */
    var count: Int = 0
    var delegate: CardActionListener? = null
    var titles: ArrayList<String> = arrayListOf()

    /**
     * Items inserted while closed; setting open to true shows them again but never removes them
     * from this list.
     */
    private var collapsedItems: ArrayList<BaseSwitcherItem> = arrayListOf()
    /**
     * Starts at 22 and can only go down, because computeMaxFontSize keeps the minimum; each
     * standard label receives this value.
     */
    var perfectFontSize: Float = 22f
    /**
     * Left at its default of 0, it makes the layout reset in populateStems run on every iteration.
     */
    var scaleFactor: Float = 0f

    /**
     * Only a change to true does anything: every collapsed item is included in layout and shown
     * again, then a child update is requested. Setting false just stores the value, which
     * canSwitch reports.
     */
    open var open: Boolean = false
        set(value) {
            if (value != field) {
                field = value

                if (value) {
                    if (collapsedItems.size > 0) {
                        for (item in collapsedItems) {
                            item.includeInLayout = true
                            item.visible = true
                        }
                    }

                    requestChildUpdate()
                }
            }
        }

    var lineColor: Color2 = ThemePresets.PresetPewter1
    open var classificationAccentColour: Color2 = Color2(0.371f, 0.349f, 1.0f, 1.0f)
    var activeId: String = ""

    internal open val standardMenuItemType: KClass<out UnderlinedText> = StemLabelBase::class
    var leagueBased: Boolean = false
        internal set

    /**
     * Moves delegate registration from the old stem to the new one, so stem events reach
     * onStemInserted and onStemRemoved; assigning the same stem again does nothing.
     */
    override var stem: TopicStem? = null
        set(value) {
            if (value != field) {
                field?.removeDelegate(this)
                value?.addDelegate(this)
                field = value
            }
        }

    /**
     * Populates only if a stem was set before the first attach.
     */
    override fun onFirstAttach() {
        clipsToBounds = false
        percentWidth = ScreenMetrics.percentWidth
        layout = horizontalFill()
        stem?.let { populateStems(it) }
    }

    open fun hasMultipleChildren(stem: TopicStem): Boolean {
        return stem.getChildren().count() > 1
    }

    /**
     * Keeps descendants that have a title, are not flagged hidden with "1", and whose status code
     * does not start with "6V"; a missing status counts as empty and passes that check. Example: a
     * title with status "6VX" gives false; a title with no status and no hidden flag gives true.
     */
    open fun filterChildStems(stem: TopicStem): List<TopicStem> {

        val componentRegistry = ComponentRegistry.instance

        return stem.getDescendants().filter {
            val status: String = it.stemData.getString(componentRegistry.statusCode) ?: ""
            if (status.length > 0) {
                if (it.stemData.getString(componentRegistry.hiddenFlag) == "1") {
                    return@filter false
                } else if (it.stemData.getString(componentRegistry.title) != null) {
                    if (!status.startsWith("6V")) {
                        return@filter true
                    }
                }
            } else {
                if (it.stemData.getString(componentRegistry.hiddenFlag) != "1") {
                    if (it.stemData.getString(componentRegistry.title) != null) {
                        return@filter true
                    }
                }
            }

            false
        }.map { it as TopicStem }
    }

    /**
     * Returns the parent's title, or an empty string when there is no parent or no title.
     */
    open fun getStemClassification(stem: TopicStem): String {
        return stem.parent?.stemData?.getString(ComponentRegistry.instance.title) ?: ""
    }

    open fun createOverlayItem(with: TopicStem): FixtureCardView {

        val overlayItem: FixtureCardView = FixtureCardView(context)
        overlayItem.stem = with

        return overlayItem
    }

    /**
     * Adds to titles and to the children without clearing either, so calling it twice duplicates
     * entries.
     */
    fun populateStems(topicStem: TopicStem) {

        var currentDateHeader: SwitcherHeader? = null

        computeMaxFontSize(topicStem)

        filterChildStems(topicStem).forEach { childStem ->

            this.titles.add((childStem.stemData.getString(ComponentRegistry.instance.title) ?: ""))
            // Read from topicStem, not childStem, so the same branch below is taken for every
            // child.
            val classification = topicStem.stemData.getString(ComponentRegistry.instance.classification) ?: ""
            val ovCode = topicStem.stemData.getString(ComponentRegistry.instance.typeCode) ?: ""

            var invalidLayout: Boolean = false

            if (ovCode.startsWith("OV") &&
                classification in RendererRegistry.primaryRenderers)
            {

                val renderClass = RendererRegistry.primaryRenderers[classification] ?: return@forEach
                // The renderer class must have a primary constructor that takes only a Context; if
                // it does not, this child is skipped.
                val item = renderClass.primaryConstructor?.call(context) as BaseSwitcherItem? ?: return@forEach
                item.apply {
                    stem = childStem
                    this.delegate = this@LateralSwitcherView
                    this@LateralSwitcherView.addChild(this)

                    // Only items whose id differs from activeId get animateSelection(true).
                    if (id != this@LateralSwitcherView.activeId) {
                        animateSelection(true)
                    }

                    invalidLayout = true

                }
            } else {

                // Only children flagged "1" look for an overview stem; a null result falls back to
                // the ordinary item path.
                val openSubStem: TopicStem? =
                    if (childStem.stemData.getString(ComponentRegistry.instance.subStemFlag) == "1") {
                        LateralSwitcher2.findOverviewStem(childStem)
                    } else null

                if (openSubStem == null) {

                    // startDate is used before date; if both are missing, no header is considered
                    // for this child.
                    val dateString: String? = childStem.stemData.getString(ComponentRegistry.instance.startDate)
                        ?: childStem.stemData.getString(ComponentRegistry.instance.date)
                    if (dateString != null) {
                        val headerDate: Calendar = ServerClock.parseDate(dateString)
                        val titleText: String =
                            TextFormatter.formatDate(headerDate.time, TextFormatter.DateFormat.DayDateMonth)

                        // A new header is made only when the formatted day differs from the last
                        // header, so consecutive children on the same day share one. The first
                        // child with a date always gets a header, because currentDateHeader starts
                        // as null.
                        if (currentDateHeader?.title != titleText) {
                            val dateHeader = SwitcherHeader(context)
                            dateHeader.title = titleText

                            // Every date header after the first gets extra top spacing
                            if (currentDateHeader != null) {
                                // SwitcherHeader reads yOffset only in onFirstAttach, for its
                                // height and label position, so it is set here before the header
                                // is added.
                                dateHeader.yOffset = 25f
                            }

                            addChild(dateHeader)
                            currentDateHeader = dateHeader
                        }
                    }

                    if (FixtureCardView.isTeamFixture(childStem)) {
                        val item = createOverlayItem(childStem)
                        item.delegate = this
                        addChild(item)
                    } else {
                        (standardMenuItemType.primaryConstructor?.call(context) ?: return)
                            .apply {
                                this.stem = childStem
                                this.delegate = this@LateralSwitcherView
                                this.perfectFontSize = this@LateralSwitcherView.perfectFontSize
                                this@LateralSwitcherView.addChild(this as ComponentView)
                            }
                    }

                } else {

                    // The classification comes from the great-grandparent of topicStem; any
                    // missing ancestor gives an empty string, which addOverlayItem ignores.
                    val activeClassification: String =
                        topicStem.parent?.parent?.parent?.stemData?.getString(ComponentRegistry.instance.classification)
                            ?: ""
                    addOverlayItem(topicStem, openSubStem, activeClassification)
                    // This runs even when addOverlayItem created nothing, so count can be larger
                    // than the number of overlay items.
                    count++
                    invalidLayout = true

                }
            }

            if (invalidLayout || scaleFactor != 1f) {
                layout = horizontalFill(10f, 20f, verticalMargin = 40f)
            }
        }

        // The Divider goes at index count, right after the overlay items held at indexes 0 to
        // count-1.
        if (count > 0) {
            insertChild(Divider(context), count)
        }
    }

    /**
     * Measures the direct children, not the filtered descendants that are shown; a missing title
     * is measured as "-".
     */
    fun computeMaxFontSize(stem: TopicStem) {
        for (childStem in stem.getChildren()) {
            val title: String =
                childStem.stemData.getString(ComponentRegistry.instance.title) ?: "-"
            perfectFontSize = minOf(fitFontSize(title), perfectFontSize)
        }
    }

    /**
     * Example: a viewport width of 1000 gives a maxWidth of 65. A 10-character title then gives
     * 143, clamped to 22; a 100-character title gives 14.3, clamped to 16.
     */
    private fun fitFontSize(textToDisplay: String): Float {

        var width = Ref.FloatRef()

        // width is read right after the observer is registered; if the callback has not run by
        // then, width stays 0 and the result clamps to 16.
        UiState.registerObserver { viewport ->
            width.element = viewport.width
        }

        val maxWidth = width.element * 0.065f

        // linear scale
        val fontSize = maxWidth * 22f / textToDisplay.length

        val minSize = 16f
        val maxSize = 22f

        val clamped = min(maxSize, max(minSize, fontSize))

        return clamped
    }

    /**
     * Inserts at index count, so overlay items stay ahead of all other children, in the order they
     * were added.
     */
    open fun addOverlayItem(stem: TopicStem, ovStem: TopicStem, classification: String) {

        if (classification in RendererRegistry.primaryRenderers) {

            val cl = RendererRegistry.primaryRenderers[classification] ?: return
            (cl.primaryConstructor?.call(context) as BaseSwitcherItem?)?.apply {
                this.stem = ovStem
                this.delegate = this@LateralSwitcherView
                this@LateralSwitcherView.insertChild(this, this@LateralSwitcherView.count)

                if (id != this@LateralSwitcherView.activeId) {
                    animateSelection(true)
                }
            }
        }
    }

    /**
     * Uses insertIndex from the stem data as the child position when present; a non-numeric value
     * makes toInt throw NumberFormatException.
     */
    override fun onStemInserted(stem: TopicStem, insertStem: TopicStem) {

        var item: BaseSwitcherItem = createItem(insertStem) ?: return

        if (open == false) {

            collapsedItems.add(item)
            item.includeInLayout = false
            item.visible = false
        }

        item.stem = insertStem

        val vString = insertStem.stemData.getString(ComponentRegistry.instance.insertIndex)
        if (vString != null) {
            insertChild(item, vString.toInt())
        } else {
            addChild(item)
        }
    }

    override fun onClosed() {
        delegate?.onClosed()
    }

    override fun onSelectionChanged() {
    }

    override fun onItemRemoved(item: SwitchableItem) {
        delegate?.onItemTapped(item)
    }

    override fun canSwitch(): Boolean = open

    override fun onItemStemChanged(item: SwitchableItem, stem: TopicStem) {
        delegate?.onItemStemUpdated(item, stem)
    }

    /**
     * The renderer is chosen by the classification of the stem's parent. Unlike in populateStems,
     * animateSelection(true) is called without comparing against activeId. Returns null when no
     * renderer matches or construction yields null.
     */
    internal fun createItem(stem: TopicStem): BaseSwitcherItem? {

        val classification: String = stem.parent?.stemData?.getString(ComponentRegistry.instance.classification) ?: ""

        if (classification in RendererRegistry.primaryRenderers) {

            val componentClass = RendererRegistry.primaryRenderers[classification]
            val switchItem = componentClass?.primaryConstructor?.call(context) as BaseSwitcherItem?

            if (switchItem != null) {
                switchItem.animateSelection(true)

                switchItem.stem = stem
                switchItem.delegate = this

                return switchItem
            }
        }

        return null
    }

    /**
     * Removing any stem detaches this whole view.
     */
    override fun onStemRemoved(stem: TopicStem) {
        detachStem()
    }

    override fun onStemDetached() {}

    /**
     * The qualifier selects StemObserver's implementation of detachStem.
     */
    override fun detachStem() {
        UiState.unregisterObserver(this)
        super<StemObserver>.detachStem()
        delegate = null
    }
}
