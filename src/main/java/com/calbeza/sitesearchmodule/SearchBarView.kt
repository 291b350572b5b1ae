/*
 * Builds the search header, which holds a title text, an input row (icon, text field, clear cross)
 * and a separate cross button docked at the right. The text field gets this view as its
 * SearchDelegate, so term changes and clears arrive through onSearchTermChanged and
 * onSearchCleared. Once a term reaches the minimum length, it goes to the SearchHeaderDelegate and
 * the bottom line's color animates. Layout runs in three steps: onLayoutChanged sizes the view
 * from viewport insets, onChildrenUpdate places the children, and updateFrame sets the border
 * line's endpoints, which onDrawGraphics then strokes.
 */
package com.calbeza.sitesearchmodule

import android.content.Context
import com.calbeza.gen6.data.SportsConfiguration
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets

class SearchBarView(
    context: Context,
    private val searchHeaderDelegate: SearchHeaderDelegate
) : SearchBarBase(context) {

    companion object {
        /**
         * Built once, on the first getTextStyle call, and then shared by every SearchBarView.
         */
        private val defaultTextStyleLazy = lazy {
            TextStyle(
                FontCache.DefaultBold(24f),
                ThemePresets.PresetWhite,
                Gravity.left
            )
        }

        fun getTextStyle(): TextStyle {
            return defaultTextStyleLazy.value

        }
    }

    /**
     * Holds the last state that setSearchBarActive applied, so a repeat call with the same value
     * starts no new tween.
     */
    private var searchBarActive: Boolean = false
    private val searchText = SimpleView(context).apply {
        autosizeToTextWidth = true
        autosizeToTextHeight = true
        paddingLeft = 12f
        textFormat = SearchBarView.getTextStyle()
        unsubscribe("search", ModuleId.SiteSearchModule)
    }

    private val searchInput = SiteSearchTextField(context, searchDelegate = this)
    private val iconContainer = ComponentView(context)
    private val inputContainer = ComponentView(context)
    private val searchIcon = BitmapImageView(context)
    private val clearButton = CrossIcon(context)
    private val searchButton = CrossIcon(context)
    /**
     * Start point of the bottom line; x stays 0 so the line begins at the left edge.
     */
    private val borderSize = Point2(0f, 0f)
    private val borderBounds = Point2(0f, 0f)
    /**
     * Used as the stroke color of the bottom line, not as the fill; the tween in
     * applyAnimatedGradient replaces it.
     */
    private var backgroundPaint: Color2 = ThemePresets.PresetWhite0Fourth

    override fun onFirstAttach() {
        includeInLayout = false

        percentWidth = ScreenMetrics.getFullWidth()

        with(searchIcon) {
            name = "searchmodule/search_green_3.png"
        }

        with(searchInput) {
            caretColor = ThemePresets.PresetWhite
            // Losing focus hides the keyboard; gaining focus changes nothing here.
            setFocusChangedListener { isFocused ->
                onFocusChanged(isFocused)
            }
        }

        with(clearButton) {
            visible = false
            setTapHandler {
                clearSearchText()
            }
        }

        with(this) {
            addChild(searchText)
            addChild(searchButton)
            iconContainer.addChild(searchIcon)
            inputContainer.addChild(iconContainer)
            inputContainer.addChild(searchInput)
            inputContainer.addChild(clearButton)
            addChild(inputContainer)
        }

        // Unlike the clear button inside the input row, this cross closes the search through
        // onClearTapped.
        searchButton.setTapHandler { onClearTapped() }

        //handle changing screen size/orientation
        UiState.registerObserver(this) {
            onLayoutChanged(it)
        }
    }

    /**
     * With minCharacters at 3, "ab" only deactivates the bar, and "abc" activates it and requests
     * a search. The clear button is shown after every change, even a short one.
     */
    override fun onSearchTermChanged(searchTerm: String) {
        val length = searchTerm.length

        if (length >= SiteSearchConfig.minCharacters) {
            setSearchBarActive(true)
            searchHeaderDelegate.onSearchRequested(searchTerm)
        } else {
            setSearchBarActive(false)
        }

        clearButton.visible = true
    }

    override fun updateFrame() {
        super.updateFrame()
        // bottom border line along the last row of the view
        borderSize.y = height - 1
        // With width 400 and height 111, the line runs from (0,110) to (400,110).
        borderBounds.x = width
        borderBounds.y = height - 1
    }

    /**
     * The clear button is hidden only when the field holds at most one character. After
     * clearSearchText empties the field, the length is 0, so it hides.
     */
    override fun onSearchCleared() {
        searchHeaderDelegate.onSearchCleared()
        setSearchBarActive(false)
        if ((searchInput.text?.length ?: 0) <= 1) {
            clearButton.visible = false
        }
    }

    /**
     * Submitting only requests a child layout update; it sends no request.
     */
    override fun submitSearch() {
        requestChildUpdate()
    }

    override fun cancelInput() {
        searchInput.hideKeyboard()
    }

    /**
     * A null field text reads as an empty string.
     */
    override fun getSearchBarText(): String {
        return searchInput.text ?: ""
    }

    /**
     * The keyboard is reopened only when web search is enabled in SiteSearchConfig.
     */
    override fun refreshInput() {
        if (SiteSearchConfig.webEnabled) {
            searchInput.showKeyboard()
        }
    }

    /**
     * The text is emptied before onSearchCleared, so its length check sees 0 and hides the clear
     * button.
     */
    override fun clearSearchText() {
        searchInput.text = ""
        onSearchCleared()
        refreshInput()
    }

    /**
     * Sets the text directly and forces the clear button visible.
     */
    override fun setInputBarText(searchTerm: String) {
        searchInput.text = searchTerm
        clearButton.visible = true
    }

    /**
     * The input row spans this view's width, and the field starts right after the 34-wide icon
     * container, 5 down.
     */
    override fun onChildrenUpdate() {
        with(inputContainer) {
            width = this@SearchBarView.width
            staticWidth = 44
            height = 50f
        }

        with(iconContainer) {
            height = 50f
            width = 34f
        }

        with(searchIcon) {
            resize(17f, 15f)
        }

        with(searchInput) {
            x = iconContainer.x + iconContainer.width
            y = 5f
        }

        // Places the input row one line spacing below the title text, or at the title's y if it
        // has no text format.
        inputContainer.y = searchText.y + ((searchText.textFormat?.lineSpacing ?: 0f))

        ComponentView.alignment.dockRight(inputContainer, clearButton, 0f)
        ComponentView.alignment.dockLeft(iconContainer, searchIcon, 0f)
        ComponentView.alignment.centerVertically(iconContainer, searchIcon)
        ComponentView.alignment.dockRight(this, searchButton, 0f)
    }

    /**
     * Fills the whole rect first, then strokes the 2-wide bottom line over it in the animated
     * color.
     */
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetSage1)
        graphics.drawStrokeLine(backgroundPaint, 2f, borderSize, borderBounds)
    }

    private fun onFocusChanged(isFocused: Boolean) {
        if (!isFocused) {
            searchInput.hideKeyboard()
        }
    }

    /**
     * Unlike clearSearchText, this navigates back and hides the keyboard instead of reopening it.
     */
    private fun onClearTapped() {
        searchInput.text = ""
        onSearchCleared()
        AppNavigationManager.instance.navigateBack()
        cancelInput()
    }

    /**
     * Activating fades from PresetWhite0Fourth to PresetShade0; deactivating runs the reverse. The
     * flag is set as soon as the tween starts, so a repeat call during the animation returns
     * early.
     */
    private fun setSearchBarActive(value: Boolean) {
        if (searchBarActive == value) return
        val fromColor: Color2 = if (value) ThemePresets.PresetWhite0Fourth else ThemePresets.PresetShade0
        val toColor: Color2 = if (value) ThemePresets.PresetShade0 else ThemePresets.PresetWhite0Fourth
        createTween(
            { fraction -> applyAnimatedGradient(fromColor, toColor, fraction) },
            { 1f },
            { 0f },
            0.2f
        )
        searchBarActive = value
    }

    private fun applyAnimatedGradient(from: Color2, to: Color2, fraction: Float) {
        // Marking graphics invalid makes onDrawGraphics repaint with the new color on each tween
        // step.
        backgroundPaint = Color2.interpolate(from, to, fraction)
        markGraphicsInvalidated()

    }

    /**
     * With insetTop 24 and width 400, the view becomes 135 high, the title sits at y 44, the cross
     * at 36, and the field is 321 wide.
     */
    private fun onLayoutChanged(metrics: ViewportMetrics) {
        height = metrics.insetTop + 111f
        searchText.y = metrics.insetTop + 20f
        searchButton.y = searchText.y - 8f
        searchInput.apply {
            height = 50f
            width = metrics.width - 79f
        }
    }
}
