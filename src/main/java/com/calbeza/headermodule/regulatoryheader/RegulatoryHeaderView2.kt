package com.calbeza.headermodule.regulatoryheader

import android.content.Context
import app.cardconfig.LifecycleListener

import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SportsConfig
import com.calbeza.gen6.data.SportsConfigListener
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.y
import com.calbeza.gen6.validation.ValidationState
import java.util.Date
import kotlin.reflect.KClass
import kotlin.reflect.full.primaryConstructor

class RegulatoryHeaderView2(
    context: Context
) : LayoutView(context), StemObserver, LifecycleListener, SportsConfigListener {

    companion object {
        var cachedFlag: Boolean? = null
        var cachedDate: Date = Date()

        // returns the stored date, renewed whenever the location flag has changed
        fun getDate(): Date {
            // cachedFlag starts null, so the first call always renews the date unless
            // onFirstAttach or buildChildViews has already stored the flag. Those two store the
            // flag without touching cachedDate, so a renewal only follows a later flag change.
            if (cachedFlag != GlobalState.lazyHandlerTwo.locationFlag) {
                cachedFlag = GlobalState.lazyHandlerTwo.locationFlag
                cachedDate = Date()
            }
            return cachedDate
        }
    }

    var ready = false
        private set

    private var onSizeChanged: (() -> Unit)? = null

    var singleHeaderEnabled = false
        set(value) {
            if (field == value)
                return

            field = value

            // Enabling resets every subview, drops this view's own stem and hides the header.
            // Disabling reloads the header data.
            if (value) {
                // onLayoutPass takes the subview out of the list, so index 0 is the next one
                val views = subviews
                for (index in 0 until views.size) {
                    (views[0] as? StemObserver)?.onStemDetached()

                    views[0].onLayoutPass()
                }

                stem?.remove()
                stem = null

                hideHeader()
            } else {
                loadHeaderData()
            }
        }

    /**
     * The delegate moves from the old stem to the new one. Assigning the same stem does nothing.
     */
    override var stem: TopicStem? = null
        set(value) {
            if (field == value)
                return

            field?.removeDelegate(delegate = this)

            field = value

            value?.addDelegate(delegate = this)
        }

    private val viewFactories = mapOf<String, KClass<out ComponentView>>(
        "1" to Session::class,
        "2" to RegulatoryImageView::class,
        "3" to RegulatoryImageView2::class,
        "4" to StemContainerView::class,
        "5" to RegulatoryTextLabel::class,
        "6" to RegulatoryHeaderStatics::class,
        "7" to HoldSuspendBar::class,
        "8" to RegulatoryInfoView::class,
        "9" to RegulatoryHeaderView::class,
        "10" to HighlightedTextLabel::class,
        "11" to RegulatoryLinkButton::class,
        "12" to HorizontalGapLayout::class
    )

    override fun onStemInserted(newStem: TopicStem, oldStem: TopicStem) {
        super.onStemInserted(newStem, oldStem)
    }

    override fun onFirstAttach() {
        GlobalState.session?.addListener(ConfigKey.IncludeRegulatoryImageInHeader, this)

        setPercentWidth(ScreenMetrics.percentWidth)
        setHeight(.0f)
        setVisible(false)
        markTransparent()

        // The flag is stored without renewing cachedDate, so getDate() keeps its current date
        // until the flag changes.
        cachedFlag = GlobalState.lazyHandlerTwo.locationFlag

        GlobalState.sportsConfig.addDelegate(this)
    }

    override fun onFlashVarsParsed(flashVars: SportsConfig) {
        // The delegate is removed before loading, so only the first parse triggers loadHeaderData.
        GlobalState.sportsConfig.removeDelegate(this)

        loadHeaderData()
    }

    fun setOnSizeChangedListener(onSizeChanged: () -> Unit) {
        this.onSizeChanged = onSizeChanged
    }

    fun loadHeaderData() {
        // When the app is inactive, children are cleared, stems detached and the header hidden
        // instead of subscribing.
        if (!GlobalState.lazyHandlerOne.enabled) {
            layoutChildren()
            detachStem()
            hideHeader()
            return
        }

        GlobalState.messageHandler.subscribe(
            topic = "#HE#",
            url = "/appheaderapi/getandroiddata",
            handler = {
                buildChildViews(it)
            })
    }

    private fun buildChildViews(topic: String) {
        cachedFlag = GlobalState.lazyHandlerTwo.locationFlag

        // A response that arrives after the single header was enabled builds nothing.
        if (singleHeaderEnabled)
            return

        val topicList = GlobalState.lazyHandlerOne.findStem(topic)

        // A missing topic or one with no children hides the header.
        if (topicList == null || topicList.getChildren().size == 0) {
            hideHeader()
            return
        }

        /* build layout view for regulatory header */
        layoutChildren()

        setVisible(true)

        UiState.registerObserver {
            // Header height is the top inset plus extraHeight, e.g. 24 + 44 = 68.
            setHeight(it.insetTop + HeaderDimens.extraHeight)
        }

        // location key for flashvar config
        val key: String = if (GlobalState.lazyHandlerTwo.locationFlag) "1" else "0"

        // for every child topic in the regulatory header
        for (child in topicList.getChildren()) {

            // get the location key to determine if view should be included
            val location = child.stemData.getString(ComponentRegistry.LocationKey)

            // if view location is set AND does not equal key, do not build view
            if (location != null && key != location) {
                // Children without a location are always built. The others are built only when
                // their location matches "1" or "0" from the location flag.
                continue
            }

            // retrieve view id
            val viewId = child.stemData.getString(ComponentRegistry.FrameworkKey) ?: continue

            // retrieve view class type
            val viewType = viewFactories[viewId] ?: continue

            // initialise view
            val view = viewType.primaryConstructor?.call(context) ?: continue

            // assign stem to view is it is a stem observer
            (view as? StemObserver)?.stem = child

            // add view as child
            addChild(view)

            // for every child topic within child view (for stem container views)
            for (childsChild in child.getChildren()) {

                // retrieve view id
                val viewId2 = childsChild.stemData.getString(ComponentRegistry.FrameworkKey) ?: continue

                // retrieve view class type
                val viewType2 = viewFactories[viewId2] ?: continue

                // initialise view
                val view2 = viewType2.primaryConstructor?.call(context) ?: continue

                // assign stem to view if it is a stem-observer
                (view2 as? StemObserver)?.stem = childsChild

                // add view as child to view
                view.addChild(view2)

            }

        }

        // Stem children are nested only one level deep, and grandchildren skip the location check.
        onInvalidated()

        // update views
        requestChildUpdate()

        markGraphicsInvalidated()
    }

    private fun hideHeader() {
        setHeight(.0f)
        setVisible(false)

        // re orient view
        onInvalidated()
    }

    override fun onConfigUpdated(stem: TopicStem, updateData: AttributeBlock) {
        val r = GlobalState.session?.getValue(ConfigKey.IncludeRegulatoryImageInHeader)

        if (r.isNullOrEmpty()) {
            singleHeaderEnabled = false
            return
        }

        if (r == "*") {
            singleHeaderEnabled = true
            return
        }

        // entries are separated by "¬"; an entry is an id or a prefix followed by ':' and comma-separated ids
        for (entry in r.split("¬").filter { it.isNotEmpty() }) {
            // With "a¬p:x,y", entry "a" is compared with primaryId, and x and y with secondaryId.
            // The first match returns true; otherwise the last comparison leaves it false. A value
            // with no non-empty entries leaves the flag unchanged.
            val s = entry.split(":")
            if (s.size > 1) {
                val arr = s[1].split(",")

                if (arr.isNotEmpty()) {
                    for (id in arr) {
                        singleHeaderEnabled = id == GlobalState.lazyHandlerTwo.regionCode

                        if (singleHeaderEnabled)
                            break
                    }
                }
            } else {
                singleHeaderEnabled = entry == GlobalState.lazyHandlerTwo.countryCode
            }

            if (singleHeaderEnabled)
                return
        }
    }

    override fun recursiveDetachStem() {
        super.recursiveDetachStem()
    }

    override fun detachStem() {
        if (!GlobalState.lazyHandlerOne.enabled) {
            for (child in subviews) {
                if (child is ComponentView) {
                    child.onLayoutPass()
                }

                if (child is StemObserver) {
                    child.onStemDetached()
                }
            }
        }

        stem?.removeDelegate(delegate = this)
        stem = null
    }

    override fun onReset() {

    }

    private fun centerVertically(
        targetView: LayoutNode, // header view to center relative to
        view: LayoutNode,       // the view to center vertically
        padding: Float          // top inset added to the header height
    ) {
        // Example: padding 24, target 68, view 21 gives 12 + 34 - 10.5 = 35.5, floored to 35.
        val h = Math.floor(
            (padding / 2 + (targetView.height / 2 - view.height / 2)).toDouble()
        ).toFloat()

        view.y = h
    }

    override fun onChildrenUpdate() {

        val childrenSize = children.size   // cache children size

        // if there are no elements in header, return
        if (childrenSize == 0) return

        super.onChildrenUpdate()

        // Children are placed right to left down to index 2, each ending one gap left of the
        // previous one. With width 400, gap 10 and element width 50, x is 340, which becomes the
        // next origin.
        var originX = width // start at furthest right
        var insetTop = 0f

        UiState.registerObserver { viewport ->
            insetTop = viewport.insetTop
        }

        var gap = 10f

        // going right to left, layout out elements
        for (index in childrenSize - 1 downTo 2) {

            val element = children[index]

            // if element is a custom view
            if (element is StemObserver && element is ComponentView) {

                // if element has topic data
                if (element.stem != null) {

                    val topicData = element.stem?.getChildren() // child stem data

                    // Only the last child stem's value counts. The gap carries over to later
                    // elements whose stems have no children.
                    topicData?.forEach {

                        // retrieve the gap size in pixels
                        gap = (it.stemData.getString(ComponentRegistry.HorizonPixelKey) ?: "10").toFloat()

                    }

                }

                // vertically centered
                centerVertically(this, element, insetTop)

                // set x position for element
                element.setX(originX - element.width - gap)
                originX = element.getX()

            }

        }

        // element at index 1 is placed at the left edge
        val dateElement = if (childrenSize > 1) children[1] else null

        if (dateElement is ComponentView) {

            centerVertically(this, dateElement, insetTop)

            // the session time header keeps its own width
            if (dateElement !is Session && dateElement.validationState == ValidationState.Normal) {
                // The element fills from x = 10 up to the leftmost placed element, e.g. an originX
                // of 250 gives width 240.
                dateElement.setWidth(originX - 10f)
            }

            dateElement.setX(10f)

        }

    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        super<StemObserver>.onStemUpdated(stem, updateData)
    }

    override fun onStemRemoved(oldStem: TopicStem) {
        super.onStemRemoved(oldStem)
    }

    /* call listener when header size changes */
    override var height: Float
        get() = super.height
        set(value) {
            // Equal heights return early, so the size listener fires only on real changes.
            if (super.height == value)
                return

            super.height = value

            onSizeChanged?.invoke()
        }

    override var width: Float
        get() = super.width
        set(value) {
            if (super.width == value)
                return

            UiState.registerObserver {
                // Stored width excludes the side insets, e.g. 400 with insets 20 + 20 gives 360.
                super.width = value - (it.insetLeft + it.insetRight)
            }
        }

    override fun onReloadStarted() {}

}
