/*
 * Shows a popup menu for a topic stem: a header with the stem's title and a close cross sits above
 * a scrollable list of selectable items. show2 hands the view to PopupManager, and reset removes
 * it; the header's cross calls reset through its Refreshable2 delegate. On first attach, which
 * builds nothing without a stem, the view assembles its stack and passes stem, currentProperty and
 * delegate to the list. It then moves its parent to the popup root's top and scrolls the list to
 * its offset. Only the stem is passed to the list again, on each layout, so delegate and
 * currentProperty must be set before first attach.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.StemTextView2
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.ValidatedScrollView
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterOnce
import com.calbeza.gen6.util.ModuleId

class MembersMenuView4(context: Context) : LayoutView(context), AnimatedVisibility, Refreshable2, StemObserver {
    override var stem: TopicStem? = null

    /**
     * Handed to the list only in onFirstAttach, so a later change does not reach it.
     */
    var delegate: StemSelectionListener? = null
    /**
     * Starts as an empty string and, like delegate, is copied to the list only on first attach.
     */
    var currentProperty: String? = ""

    /**
     * The children are built lazily on first use, which is in onFirstAttach, and
     * adjustParentOffset reads scroll and renderer afterwards.
     */
    private val scroll: ValidatedScrollView by lazy { ValidatedScrollView(context) }
    private val renderer : StemSelectorList by lazy { StemSelectorList(context) }
    private val header : MembersMenuHeader by lazy { MembersMenuHeader(context) }


    fun show2() {
        PopupManager.addPopup(this@MembersMenuView4)
    }

    /**
     * Called by the header's cross through the Refreshable2 delegate, and undoes show2.
     */
    override fun reset() {
        PopupManager.removePopup(this@MembersMenuView4)
    }

    override fun onLayoutChildren() {
        // Re-sends the stem on every layout so a stem set after first attach still reaches the
        // list; a null stem leaves the list's stem unchanged.
        stem?.let { renderer.stem = it }
    }

    override fun onFirstAttach() {
        // Without a stem, no stack, size or children are set up here.
        stem ?: return
        // adjustParentOffset is hooked to the stack through withAfterOnce, so it works on the view
        // once it has a parent.
        layout = verticalStack().withAfterOnce { adjustParentOffset(this@MembersMenuView4) }
        width = 300F
        // Placed over its parent by adjustParentOffset, so out of the parent's own layout (the members menu's stack)
        includeInLayout = false
        // The header calls reset on this view when its cross is tapped.
        header.delegate = this
        header.stem = stem
        addChild(header)
        addChild(scroll)
        // The list sits inside the scroll view, so it can be taller than the visible area.
        scroll.addChild(renderer)

        renderer.currentProperty = currentProperty
        renderer.delegate = delegate
    }

    private companion object {
        fun adjustParentOffset(view: MembersMenuView4) {
            // Scroll to the current property once the pending updates have been applied
            GlobalState.validator.postCallback {
                view.scroll.scrollTo(0, view.renderer.scrollOffset.toInt())
            }
            // Without a parent only the scroll callback is posted, and nothing is moved.
            val myParent = view.parent ?: return
            // Parents of any other type keep their size and position.
            if (myParent is ComponentView) {
                with(alignment) {
                    fillWidth(myParent, view)
                    alignTop(myParent, view)
                }
                // Shifts the parent up by its place below the popup root's top (where popups stand), e.g.
                // 80 below it gives parent y -80; a parent at the root's top leaves y untouched.
                val originY = IntArray(2).also { myParent.getLocationInWindow(it) }[1] / ComponentView.scale2 - PopupManager.getRootY()
                if (originY != 0f) {
                    myParent.y = -originY
                }
            }
        }
    }

    override val hideAnimator: Tween get() = super<AnimatedVisibility>.hideAnimator
    override val showAnimator: Tween get() = super<AnimatedVisibility>.showAnimator
    /**
     * Reports no PopupManager position; the placement comes from adjustParentOffset.
     */
    override val visibilityMode: PopupManager.PopupPosition get() = PopupManager.PopupPosition.None


    /**
     * These overrides just call StemObserver's versions, naming that supertype explicitly in
     * super<StemObserver>.
     */
    override fun onStemInserted(parent: TopicStem, stem: TopicStem) {
        super<StemObserver>.onStemInserted(parent, stem)
    }

    override fun onStemUpdated(stem: TopicStem, update: AttributeBlock) {
        super<StemObserver>.onStemUpdated(stem, update)
    }

    override fun recursiveDetachStem() {
        super<StemObserver>.recursiveDetachStem()
    }

    override fun onStemRemoved(stem: TopicStem) {
        super<StemObserver>.onStemRemoved(stem)
    }

    override fun detachStem() {
        super<StemObserver>.detachStem()
    }

    /**
     * Left empty, so detaching the stem changes nothing in this view.
     */
    override fun onStemDetached() {

    }

    override fun onReset() {}

    fun onHideComplete() {

    }

    fun onShowComplete() {

    }

    /**
     * Sizes are set before super.onChildrenUpdate() so the base update sees them. The list scrolls under the header: the
     * stack makes this view as tall as the two, so a list as tall as this view made it grow by the header on every pass.
     */
    override fun onChildrenUpdate() {
        scroll.height = height - header.height
        scroll.width = width
        // The list keeps the full height while the scroll shows only the space under the header,
        // e.g. a height of 400 with a 44 header gives scroll 356 and list 400.
        renderer.height = height
        renderer.width = width

        super.onChildrenUpdate()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // Fills the whole popup with the white preset behind its children.
        graphics.fillRect(rect = rect, fillColor = ThemePresets.PresetWhite25)
    }

    class MembersMenuHeader(context: Context) : ComponentView(context), StemObserver {
        val headerText: HeaderTextView = HeaderTextView(context)
        val cross: CloseButton = CloseButton(context)

        var delegate: Refreshable2? = null

        /**
         * frameSize keeps x at 0, so together with frameBounds it marks the start and end of the
         * bottom border line.
         */
        private val frameSize = Point2(0f, 0f)
        private val frameBounds = Point2(0f, 0f)

        override var stem: TopicStem? = null


        override fun onFirstAttach() {
            height = 44f
            width = 300f
            headerText.stem = stem
            headerText.paddingLeft = 11f
            // Does nothing while delegate is null.
            cross.tapHandler = { delegate?.reset() }
            addChild(headerText)
            addChild(cross)
        }

        override fun onChildrenUpdate() {
            // Pins the cross to the right edge, e.g. a 300 wide header with a 44 wide cross puts
            // it at x 256.
            cross.x = width - cross.width
            headerText.getTextStyle()
            with(alignment) {
                alignTop(this@MembersMenuHeader, cross)
                alignTop(this@MembersMenuHeader, headerText)
            }
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.fillRect(rect = rect, fillColor = ThemePresets.PresetWhite25)

            // Draws a 1 wide line from (0, height) to (width, height), along the header's bottom
            // edge.
            frameSize.y = rect.height()
            frameBounds.x = rect.width()
            frameBounds.y = rect.height()
            graphics.drawStrokeLine(ThemePresets.PresetSienna1, 1F, frameSize, frameBounds)
        }

        override fun onStemInserted(parent: TopicStem, stem: TopicStem) {
            super<StemObserver>.onStemInserted(parent, stem)
        }

        override fun onStemUpdated(stem: TopicStem, update: AttributeBlock) {
            super<StemObserver>.onStemUpdated(stem, update)
        }

        override fun recursiveDetachStem() {
            super<StemObserver>.recursiveDetachStem()
        }

        override fun onStemDetached() {

        }

        override fun onStemRemoved(stem: TopicStem) {
            super<StemObserver>.onStemRemoved(stem)
        }

        override fun detachStem() {
            super<StemObserver>.detachStem()
        }

    }


    /**
     * Shows the stem's title attribute in bold 15 rose text; its settings are made before
     * super.onFirstAttach so the base class uses them.
     */
    class HeaderTextView(context: Context) : StemTextView2(context) {

        override
        fun onFirstAttach() {
            moduleName = ModuleId.MembersMenuModule
            stemAttributeName = com.calbeza.gen6.data.ComponentRegistry.titleAttribute()
            val textStyle = TextStyle(FontCache.DefaultBold(15f), ThemePresets.PresetRose0, Gravity.natural)
            textFormat = textStyle
            autosizeToTextHeight = true
            width = 300f

            super.onFirstAttach()
        }
    }

    /**
     * A 44 by 44 tap target whose cross is drawn in the middle 12 by 12 square, from 17 to 29 on
     * both axes.
     */
    class CloseButton(context: Context): ComponentView(context){
        private val innerSize = Point2(17f, 17f)
        private val outerSize = Point2(29f, 29f)


        override fun onFirstAttach(){
            width = 44f
            height = 44f
            markTransparent()
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            // Draws the two diagonals of the cross, then restores the points
            graphics.drawStrokeLine(ThemePresets.PresetRose0, 1f, innerSize, outerSize)
            // The second diagonal runs from (17, 29) to (29, 17).
            innerSize.y = 29f
            outerSize.y = 17f
            graphics.drawStrokeLine(ThemePresets.PresetRose0, 1f, innerSize, outerSize)
            // The points are set back so the next draw starts with the (17, 17) to (29, 29)
            // diagonal again.
            innerSize.y = 17f
            outerSize.y = 29f
        }

    }
}
