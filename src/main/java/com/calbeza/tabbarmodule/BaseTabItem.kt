/*
 * Builds a tab bar item as an icon above a localized label, with a normal look and a selected
 * look. select, deselect and resetImage only record the change and request layout.
 * onLayoutChildren then swaps the label format and the icon's "-Selected" file, and rescales the
 * icon. onChildrenUpdate sizes and places the children. Subclasses supply imageName, mlKey and
 * tabType, which onFirstAttach reads.
 */
package com.calbeza.tabbarmodule

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.ModuleId
import logging.LogLevel
import app.theme.ThemePresets
import java.lang.ref.WeakReference

open class BaseTabItem<T : LayoutView>(context: Context) : LayoutView(context), StemObserver {

    /**
     * Assigning the same stem again is ignored. A new non-null stem gets this item added as its
     * delegate.
     */
    override var stem: TopicStem? = null
        set(value) {
            if (field == value) return
            field = value
            value?.addDelegate(this)
        }

    override var backgroundColor: Color2 = if (UiState.darkMode) ThemePresets.PresetSage1 else ThemePresets.PresetCoral0

    internal open var imageName: String = ""

    internal open var mlKey: String = ""

    /**
     * Held weakly, so the item does not keep its tab bar alive, and get() may return null.
     */
    var delegate: WeakReference<T>? = null

    internal open var tabType: NavigationTab? = null

    open val label: AttributedTextField = AttributedTextField(context)

    var tabSelected = false

    private val iconContainer = ComponentView(context)

    private val icon = BitmapImageView(context)

    /**
     * Cleared by the next onLayoutChildren, so each recorded change is applied once.
     */
    var selectedChanged = false

    override fun onLayoutChildren() {
        if (selectedChanged) {
            selectedChanged = false
            if (!tabSelected) {
                label.textFormat =
                    (if (UiState.darkMode) defaultTextFormats.dark else defaultTextFormats.light)
                icon.name = icon.name.replace("-Selected", "", false)
            } else {
                label.textFormat =
                    (if (UiState.darkMode) selectedTextFormats.dark else selectedTextFormats.light)
                // Both parts are stripped first so repeated selects don't stack suffixes:
                // "tabbarmodule/Virtuals/Virtuals.png" becomes
                // "tabbarmodule/Virtuals/Virtuals-Selected.png".
                icon.name = icon.name.replace(".png", "", false).replace("-Selected", "", false) + "-Selected.png"
            }
        }

        // Scale the icon to a fixed height, keeping its aspect ratio.
        if (icon.height != ICON_SIZE) {
            // An icon 56 high gives a scale of 28 / 56 = 0.5, so a width of 40 becomes 20.
            val scale = ICON_SIZE / icon.height
            val newWidth = icon.width * scale
            icon.resize(ICON_SIZE, newWidth)
        }
    }

    override fun onFirstAttach() {
        // A missing name is only logged, and setup continues with an empty icon name.
        if (imageName.isEmpty()) GlobalState.logger.log("Image name must be set", LogLevel.ERROR)
        layout = verticalStack(verticalGap = LABEL_PADDING)
        icon.name = imageName
        label.textFormat = if (UiState.darkMode) defaultTextFormats.dark else defaultTextFormats.light
        label.subscribe(mlKey, ModuleId.TabBarModule) { it }
        addChild(iconContainer)
        iconContainer.addChild(icon)
        addChild(label)
    }

    override fun onStemDetached() {
    }

    override fun onChildrenUpdate() {
        iconContainer.height = 36f
        iconContainer.width = width
        label.height = LABEL_HEIGHT
        label.width = width
        super.onChildrenUpdate()
        ComponentView.alignment.centerHorizontally(iconContainer, icon)
        ComponentView.alignment.centerVertically(iconContainer, icon)
        // With the container at y 0 and 36 high, plus LABEL_PADDING 6, the label lands at 42.
        label.y = iconContainer.y + iconContainer.height + LABEL_PADDING
    }

    fun select() {
        tabSelected = true
        selectedChanged = true
        markLayoutPending()
    }

    fun deselect() {
        tabSelected = false
        selectedChanged = true
        markLayoutPending()
    }

    /**
     * Setting selectedChanged makes the next layout add "-Selected" again if the tab is still
     * selected.
     */
    fun resetImage() {
        icon.name = imageName
        selectedChanged = true
        markLayoutPending()
    }
}
