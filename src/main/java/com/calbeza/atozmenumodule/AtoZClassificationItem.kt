/*
 * A single row of an A-to-Z classification menu that shows a name from its stem and an icon, and
 * switches between a list look and an open header look with a composite icon and a search button.
 * A tap runs selected(). That method asks the navigation manager to navigate and, only if
 * navigation succeeds, flips active, animates between the two looks and posts itemSelected to the
 * delegate. A touch listener starts a half-second timer on press, and if the timer finishes first,
 * the row toggles its favourite star and tells the delegate. The row registers with the shared
 * style on attach and removes itself on detach, and the font size is shared by all rows through
 * the companion object.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.navigation.Navigation
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.util.CountdownTimer
import com.calbeza.gen6.util.Haptics
import app.theme.ThemePresets

/**
 * Listens for classification changes from the shared style and turns into the open header when its
 * classification id is chosen elsewhere.
 */
open class AtoZClassificationItem(context: Context) : StemView(context), ClassificationChangeListener {

    /**
     * Gets the selection and favourite callbacks, and is asked isMenuOpen() before star taps and
     * long presses act.
     */
    var delegate: ClassificationListener? = null
    /**
     * True while the header look is shown; collapseWithSearch animates back only when this is set.
     */
    private var collapsed = false
    /**
     * Flipped by selected() only after navigation succeeds, so it always matches the look the row
     * last animated to.
     */
    var active = false
    /**
     * Popular rows ignore onClassificationChanged.
     */
    var isPopular = false
    private var tapAnimator: AnimationGroup? = null
    /**
     * Set by a star tap; a long-press timer that finishes while this is set just clears it, so the
     * same press does not also toggle the favourite.
     */
    private var pendingTap = false
    private var closeAnimator: AnimationGroup? = null
    /**
     * Set when a long press toggles the favourite and cleared on touch up or cancel; the row tap
     * handler skips selection while it is set.
     */
    var supressTapForLongPress = false
    var favourited = false
    /**
     * Kept so that ACTION_UP or ACTION_CANCEL can stop the pending long-press timer.
     */
    private var longPressTimer: CountdownTimer? = null
    /**
     * Once set by resizedFontSize it stays true for this row, so later reads keep the small size.
     */
    private var fontShrunk = false
    var id: String = ""
    var label = AutosizeTextView(context)
    private val star by lazy { AnimatedIconButton(context) }
    internal var indent = 42.0F
    internal var classificationIconContainer = ComponentView(context)
    internal val classificationIcon by lazy { BitmapImageView(context) }
    private val background by lazy { MenuHeaderBackground(context) }
    internal val searchIconWrapper by lazy { ComponentView(context) }
    private val compositeIcon = CompositeIcon(context)

    /**
     * Moves this row's delegate registration from the old stem to the new one, then calls
     * onStemUpdated at once so the label shows the name without waiting for a change.
     */
    override var stem: TopicStem? = null
        set(value) {
            field?.removeDelegate(this)
            field = value
            if (stem != null) {
                stem?.addDelegate(this)
                value?.let { onStemUpdated(it, it.stemData) }
            }
        }

    open val backgroundColour: Color2?
        get() = null

    open val titleTextY: Int
        get() = 25

    // Shrinks the label font once the label, composite icon and search icon no longer fit the row
    private val resizedFontSize: Float
        get() {
            // Example: width 300, composite icon 40, label 200 and search wrapper 45 give 45 + 240
            // = 285 > 280, so the size becomes 20, or 22 if the wrapper had no width; with total
            // widths of 280 or less it stays 28.
            val lw = label.width
            val rectFieldX = compositeIcon.width + lw
            if (fontShrunk || searchIconWrapper.width + rectFieldX > width - 20) {
                fontShrunk = true
                fontSize = if (searchIconWrapper.width > 0.0F) {
                    20.0F
                } else {
                    SMALL_FONT
                }
            } else if (!fontShrunk) {
                fontSize = LARGE_FONT
            }
            return fontSize
        }

    /**
     * Called at the end of transitionToSplashHeader, so the search button switches to the search
     * tab only in the header look; the collapse paths clear the handler.
     */
    private fun resetTapHandlers() {
        searchIconWrapper.tapHandler = {
            AppNavigationManager.instance.switchTab(NavigationTab.SEARCH)
        }
    }

    /**
     * The star acts only while the delegate reports the menu open; with a null delegate a tap does
     * nothing.
     */
    private fun attachStarTap() {
        star.tapHandler = {
            if (delegate?.isMenuOpen() == true) {
                pendingTap = true
                star.animatePress(false) {
                    star.removeFromParent()
                }
                favourited = false
                delegate?.classificationUnfavourited(this)
            }
        }
    }

    /**
     * The casino id switches tabs and returns without navigating, so active and the look stay as
     * they are.
     */
    open fun selected(animate: Boolean = true) {
        val navigation = Navigation(
            classificationId = id,
            tab = AppNavigationManager.instance.currentTab
        )

        if (id == CASINO_ID) {
            AppNavigationManager.instance.switchTab(NavigationTab.CASINO)
            return
        }

        AppNavigationManager.instance.requestNavigation(context, navigation) { success ->
            if (success) {
                // The look is chosen from active before it is flipped: an inactive row opens into
                // the header, and an active row collapses back into the list.
                if (!active) {
                    transitionToSplashHeader(animate)
                } else {
                    collapseWithSearch()
                }
                active = !active
                onActiveChanged(animate)
                // The star is animated only while it is in the view tree. Opening removes its tap
                // and shrinks scaleX from 1 to 0 over 0.15 s, and closing restores both.
                if (star.superview != null) {
                    if (active) {
                        star.tapHandler = null
                        createTween({ star.scaleX = it }, { 1.0F }, { 0.0F }, 0.15F, Easing.easeOutFunction)
                    } else {
                        attachStarTap()
                        createTween({ star.scaleX = it }, { 0.0F }, { 1.0F }, 0.15F, Easing.easeOutFunction)
                    }
                }
                // Posted to the main queue so the delegate runs after this navigation callback has
                // finished.
                GlobalState.mainQueue.post { delegate?.itemSelected(this) }
            } else {
                // When navigation fails, a navigation the controller was waiting for is completed
                // as failed.
                if (AtoZMenuController.awaitingNavigation) {
                    AppNavigationManager.instance.completePendingNavigation(false)
                }
            }
            // Cleared whether navigation succeeded or failed.
            AtoZMenuController.awaitingNavigation = false
        }
    }

    open fun resetLabel() {
        label.textFormat = AtoZMenuStyles.semiBoldTextFormat
        onStyleChanged()
    }

    /**
     * Sets the header font at the size resizedFontSize chooses, without a transition, and hides
     * the star along with its tap.
     */
    open fun showLabelOpen() {
        label.textFormat = TextStyle(
            FontCache.DefaultHeavy(resizedFontSize),
            ThemePresets.PresetWhite,
            Gravity.left
        )
        star.tapHandler = null
        createTween({ star.scaleX = it }, { 1.0F }, { 0.0F }, 0.15F, Easing.easeOutFunction)
    }

    /** Called after a successful navigation flipped active. */
    open fun onActiveChanged(animate: Boolean) {}

    /** Called when the label's text style is set back to the default. */
    open fun onStyleChanged() {}

    /** Called each time the row is attached to a window again. */
    open fun onResumed() {}

    /**
     * Registers with the shared style on every attach, because onDetachedFromWindow removes the
     * registration.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        AtoZMenuStyles.sharedStyle.addDelegate(this)
        onResumed()
    }

    /** Puts an open row back to its closed look at once, without navigating. */
    fun closeWithoutAnimation() {
        active = false
        collapsed = false
        background.setVisible(true)
        searchIconWrapper.alpha = 0.0F
        searchIconWrapper.tapHandler = null
        compositeIcon.alpha = 0.0F
        classificationIcon.alpha = 1.0F
        resetLabel()
    }

    /** Puts the row back to its normal size after a press scaled it. */
    fun zeroScale() {
        scaleX = 1.0F
        scaleY = 1.0F
    }

    /** Moves the row back to its indent: rows that are not of the root type sit 35 in. */
    fun resetItemXPosition() {
        if (stem?.getKey() != ComponentRegistry.ROOT_TYPE) {
            x = 35.0F
        }
    }

    /** Marks the row open and shows it as the header at once, without navigating. */
    fun setActiveTrue() {
        active = true
        transitionToSplashHeader(false)
    }

    /** Shows the row as the open header, or back in the list when visible is false. */
    fun setSelectionVisible(visible: Boolean) {
        if (visible) transitionToSplashHeader(false) else closeWithoutAnimation()
    }

    /** Shows the row as the open header, animated or at once. */
    fun animateSelection(animate: Boolean) {
        transitionToSplashHeader(animate)
    }

    /**
     * The background is shown and the search tap is cleared even when the row is already
     * collapsed; the 0.1 s animation runs only after the header look was set.
     */
    fun collapseWithSearch() {
        background.setVisible(true)
        searchIconWrapper.tapHandler = null
        if (!collapsed) return
        collapsed = false
        tapAnimator = AnimationGroup(easeCurve, 0.1f, list = arrayOf(
            createTween({ searchIconWrapper.alpha = it }, { 1.0F }, { 0.0F }),
            createTween({ compositeIcon.alpha = it }, { 1.0F }, { 0.0F }),
            createTween({ classificationIcon.alpha = it }, { 0.0F }, { 1.0F }),
            createTween({ progress ->
                if (label.textFormat != AtoZMenuStyles.semiBoldTextFormat) {
                    // The tween leaves the semibold list format untouched. Otherwise the size goes
                    // from 28 at progress 0 to 22 at 1, or, once the row's font has shrunk with
                    // resizedFontSize at 20, from 22 to 24.
                    if (!fontShrunk) {
                        label.textFormat = TextStyle(
                            FontCache.DefaultHeavy(LARGE_FONT - progress * 6.0F),
                            ThemePresets.PresetWhite,
                            Gravity.left
                        )
                    } else {
                        label.textFormat = TextStyle(
                            FontCache.DefaultHeavy(SMALL_FONT - (resizedFontSize - SMALL_FONT) * progress),
                            ThemePresets.PresetWhite,
                            Gravity.left
                        )
                    }
                }
            }, { 0.0F }, { 1.0F })
        ))

        searchIconWrapper.tapHandler = null
        // Opening removed the star's scale, so a favourited row gets the star back and it grows in
        // over 0.15 s.
        if (favourited) {
            addSubview(star)
            createTween({ star.scaleX = it }, { 0.0F }, { 1.0F }, 0.15F, Easing.easeOutFunction)
            createTween({ star.alpha = it }, { 0.0F }, { 1.0F }, 0.15F, Easing.easeOutFunction)
        }
    }

    /**
     * active is forced false first, so selected(false) opens this row into the header without
     * animation if navigation succeeds.
     */
    final override fun onClassificationChanged(toClassificationId: String) {
        val s1 = stem?.stemData?.getString(ComponentRegistry.CLASSIFICATION_ID)
        if (s1 == toClassificationId && !isPopular) {
            active = false
            selected(false)
        }
    }

    /**
     * Sets the label from the NAME value of the stem assigned to this row.
     */
    final override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        label.text = this.stem?.stemData?.getString(ComponentRegistry.NAME)
    }

    /**
     * Builds the subviews in stacking order: background, composite icon, label, icon container and
     * search wrapper. The id is read here, so the stem must be set before first attach for the
     * icon name and selection to match.
     */
    override fun onFirstAttach() {
        AtoZMenuStyles.sharedStyle.addDelegate(this)
        setPercentWidth(ScreenMetrics.fullWidthPercent())
        height = 55.0F
        resetLabel()
        id = stem?.stemData?.getString(ComponentRegistry.CLASSIFICATION_ID) ?: ""
        addSubview(background)
        compositeIcon.alpha = 0.0F
        compositeIcon.x = -10.0F
        addSubview(compositeIcon)
        label.autosizeToTextWidth = true
        label.x = indent
        addSubview(label)
        classificationIconContainer.width = 22.0F
        classificationIconContainer.height = 22.0F
        classificationIconContainer.y = 16.0F
        classificationIconContainer.x = 3.0F
        addSubview(classificationIconContainer)
        classificationIcon.name = ("atozmenumodule/$id.png")
        run {
            val icon = classificationIcon
            val origBase = icon.getImage()
            // Fit the icon inside its container keeping the aspect ratio
            val scaledBase = if (origBase != null) {
                val newHeight: Float
                val newWidth: Float
                // Fits by the tighter side. Example: a 44x22 image in the 22x22 container has
                // ratios 2 and 1, so the width becomes 22 and the height 22 / 44 * 22 = 11.
                if (origBase.width / classificationIconContainer.width >= origBase.height / classificationIconContainer.height) {
                    newWidth = classificationIconContainer.width
                    newHeight = newWidth / origBase.width * origBase.height
                } else {
                    newHeight = classificationIconContainer.height
                    newWidth = newHeight / origBase.height * origBase.width
                }
                icon.height = newHeight
                icon.width = newWidth
                // The bitmap is resampled to pixel size using ComponentView.scale; a missing image
                // leaves the icon with a null image.
                val nw = (newWidth * ComponentView.scale).toInt()
                val nh = (ComponentView.scale * newHeight).toInt()
                val nb: Bitmap = Bitmap.createScaledBitmap(origBase, nw, nh, false)
                nb
            } else {
                null
            }
            icon.setImage(scaledBase)
        }

        ComponentView.alignment.centerHorizontally(classificationIconContainer, classificationIcon)
        ComponentView.alignment.centerVertically(classificationIconContainer, classificationIcon)
        classificationIconContainer.addSubview(classificationIcon)
        searchIconWrapper.width = 45.0F
        searchIconWrapper.height = 57.0F
        searchIconWrapper.alpha = 0.0F
        addSubview(searchIconWrapper)
        val circle = CircleIconView(context)
        searchIconWrapper.addSubview(circle)
        ComponentView.alignment.centerHorizontally(searchIconWrapper, circle)
        ComponentView.alignment.centerVertically(searchIconWrapper, circle)

        // A fully transparent row ignores taps. The controller's open or closed-by-user flag
        // follows active as it reads once selected() returns.
        tapHandler = tap@{
            if (alpha == 0.0F) return@tap
            if (!supressTapForLongPress) {
                selected()
                AtoZMenuController.select(this)
                if (active) {
                    AtoZMenuController.atoZMenuOpen = true
                } else {
                    AtoZMenuController.atoZMenuClosedByUser = true
                }
            }
        }

        // A row whose classification id matches the one in the shared style selects itself on
        // first attach.
        val activeId = AtoZMenuStyles.sharedStyle.classificationId
        if (activeId == stem?.stemData?.getString(ComponentRegistry.CLASSIFICATION_ID)) {
            selected()
            AtoZMenuController.select(this)
        }

        setOnTouchListener(ClassificationTouchListener(this))
    }

    /**
     * Shows the star and enables its tap without animation and without telling the delegate.
     */
    fun markFavourited() {
        favourited = true
        addSubview(star)
        attachStarTap()
        requestChildUpdate()
    }

    // Long press toggles the favourite state, dimming the row while the star animates
    private fun toggleFavourite() {
        // Each branch dims the row to 0.5 over 0.1 s, animates the star, brings the row back over
        // 0.1 s after a 0.2 s delay, and tells the delegate 0.3 s later.
        Haptics.playLongPress(this)
        supressTapForLongPress = true
        if (favourited) {
            createTween({ alpha = it }, { 1.0F }, { 0.5F }, 0.1F, Easing.easeInOutFunction).onComplete {
                star.animatePress(true) {
                    star.removeFromParent()
                    createTween({ alpha = it }, { 0.5F }, { 1.0F }, 0.1F, Easing.easeInOutFunction, 0.2F).onComplete {
                        after(0.3F) {
                            delegate?.classificationUnfavourited(this)
                        }
                    }
                }
            }
        } else {
            addSubview(star)
            createTween({ alpha = it }, { 1.0F }, { 0.5F }, 0.1F, Easing.easeInOutFunction).onComplete {
                star.animateTap {
                    attachStarTap()
                }
                createTween({ alpha = it }, { 0.5F }, { 1.0F }, 0.1F, Easing.easeInOutFunction, 0.2F).onComplete {
                    after(0.3F) {
                        delegate?.classificationFavourited(this)
                    }
                }
            }
        }
        // The branch was chosen from the old value, and the flag flips at once, before the
        // animations finish.
        favourited = !favourited
        requestChildUpdate()
    }

    /**
     * Non-root rows are moved to x 35 on every layout; the star sits 45 from the right edge and
     * the search wrapper at the right edge.
     */
    override fun onLayoutChildren() {
        label.height = height
        label.setPercentWidth(ScreenMetrics.fullWidthPercent())

        if (stem?.getKey() != ComponentRegistry.ROOT_TYPE) {
            x = 35.0F
        }

        star.x = width - 45.0F
        background.width = width
        searchIconWrapper.x = width - searchIconWrapper.width
    }

    /**
     * Running animations are finished so they stop writing to the row. The shared classificationId
     * is cleared so a row attached later does not select itself from it.
     */
    final override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        tapAnimator?.finish()
        closeAnimator?.finish()
        AtoZMenuStyles.sharedStyle.removeDelegate(this)
        AtoZMenuStyles.sharedStyle.classificationId = null
    }

    /**
     * The animated path runs for 0.2 s. With resizedFontSize at 20, the label size goes from 22 at
     * progress 0 to 20 at 1, and its colour is interpolated between PresetRed1 and PresetWhite
     * with weight 1 - progress.
     */
    fun transitionToSplashHeader(animate: Boolean = true) {
        background.setVisible(false)
        collapsed = true
        if (animate) {
            tapAnimator = AnimationGroup(easeCurve, 0.2f, list = arrayOf(
                createTween({ searchIconWrapper.alpha = it }, { 0.0F }, { 1.0F }),
                createTween({ compositeIcon.alpha = it }, { 0.0F }, { 1.0F }),
                createTween({ classificationIcon.alpha = it }, { 1.0F }, { 0.0F }),
                createTween({ progress ->
                    label.textFormat = TextStyle(
                        FontCache.DefaultHeavy((resizedFontSize - SMALL_FONT) * progress + SMALL_FONT),
                        Color2.interpolate(ThemePresets.PresetRed1, ThemePresets.PresetWhite, 1 - progress),
                        Gravity.left
                    )
                }, { 0.0F }, { 1.0F })
            ))
        } else {
            searchIconWrapper.alpha = 1.0F
            compositeIcon.alpha = 1.0f
            classificationIcon.alpha = 0.0F
            label.textFormat = TextStyle(
                FontCache.DefaultHeavy(resizedFontSize),
                ThemePresets.PresetWhite,
                Gravity.left
            )
        }
        resetTapHandlers()
    }

    companion object {
        const val PRESS_SCALE = 0.2f
        private const val SMALL_FONT = 22.0F
        private const val LARGE_FONT = 28.0F
        /**
         * selected() switches to the casino tab for this id instead of requesting navigation.
         */
        const val CASINO_ID = "158"
        private val easeCurve: (Float) -> Float = Easing.easeOutFunction
        /**
         * fontSize lives in the companion object, so every item writes the same value;
         * resizedFontSize sets it before each read, so no row gets the size another row set.
         */
        private var fontSize = SMALL_FONT
    }

    class ClassificationTouchListener(val classification: AtoZClassificationItem) : View.OnTouchListener {

        private var longPressFired = false

        /**
         * performClick is called on every event. The return value is true only after the long
         * press has fired, so later events of that gesture count as consumed.
         */
        override fun onTouch(view: View?, event: MotionEvent?): Boolean {
            view?.performClick()
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    longPressFired = false
                    val favouriteId = classification.stem?.stemData?.getString(ComponentRegistry.FAVOURITE_ID)
                    // Rows without a favourite id, and ids starting with "SE", get no long press
                    // and leave the touch unconsumed.
                    if (favouriteId == null || classification.id.startsWith("SE")) {
                        return false
                    }
                    if (classification.delegate != null) {
                        val delegate = classification.delegate
                        // A delegate that reports the menu closed blocks the long press; a null
                        // delegate does not.
                        if (delegate != null && !delegate.isMenuOpen()) {
                            return false
                        }
                    }
                    val timer = CountdownTimer(0.5f, false)
                    timer.onFinished = {
                        longPressFired = true
                        if (classification.pendingTap) {
                            classification.pendingTap = false
                        } else {
                            // Posted to the main looper so that the favourite toggle and its view
                            // changes run on the UI thread.
                            Handler(Looper.getMainLooper()).post { classification.toggleFavourite() }
                        }
                    }
                    timer.start(null)
                    classification.longPressTimer = timer
                }
                // Stops a pending timer, so releases under 0.5 s never toggle, and ends the tap
                // suppression set by toggleFavourite.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    classification.longPressTimer?.stop()
                    classification.supressTapForLongPress = false
                }
            }
            return longPressFired
        }
    }
}
