/*
 * Shows a labelled preference row that opens a MembersMenuView4 popup when tapped and closes it
 * once a stem is chosen. Each open builds a new popup that shares this view's stem, uses this view
 * as its selection delegate and takes maxHeight as its height. The popup is then given to
 * PopupManager at urgent priority under the module's popup container. A PreferencePopupLabel child
 * lies over the row and takes this view's height after each child update.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.Priority
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets

open class PreferenceSelectorView(context: Context) : AbstractLabelView(context), StemSelectionListener {

    /**
     * Any tap opens a new popup; showPopup receives the tap but does not read it.
     */
    override var tapHandler: ((Tap) -> Unit)? = onMembershipTapped@ {
        showPopup(it)
    }

    /**
     * Refers to the most recently opened popup, and hidePopup removes only this one.
     */
    var popup: MembersMenuView4? = null

    override val label: SimpleView = SimpleView(context)

    var currentPreference = PreferencePopupLabel(context)

    companion object {
        // labelFormat is the right-aligned silver style that is given to the overlay label on
        // first attach.
        const val paddingUnits: Int = 8
        val labelFormat: TextStyle = TextStyle(FontCache.getSized(14f), ThemePresets.PresetSilver0, Gravity.right)
    }

    /**
     * The height given to each popup when it opens; changing it affects only popups opened
     * afterwards.
     */
    var maxHeight: Float = 426f

    private fun showPopup(tap: Tap) {
        popup = MembersMenuView4(context).apply {
            stem = this@PreferenceSelectorView.stem
            delegate = this@PreferenceSelectorView
            height = maxHeight
        }
        // popup was assigned just above, so the !! cannot fail here, and the child update is
        // requested only after the popup has been added.
        PopupManager.addPopup(popup!!, priority = Priority.URGENT, sentRoot = MembersMenuModule.popupContainer())
        popup?.requestChildUpdate()
    }

    /**
     * The selected stem is ignored here; the popup is only closed, after after(2f), so the
     * choice stays visible briefly.
     */
    override fun onStemSelected(selectedStem: TopicStem) {
        after(2f) {
            hidePopup()
        }
    }

    private fun hidePopup() {
        // This returns early only when no popup has ever been opened.
        if(popup == null) return
        PopupManager.removePopup(popup!!)
    }

    override fun onFirstAttach() {
        super.onFirstAttach()
        // Without a stem, neither the label text nor the overlay is set up.
        val stem = stem ?: return
        val text = stem.stemData.getString(ComponentRegistry.labelKey())
        // A missing label string is passed on as empty text.
        label.unsubscribe(text ?: "", ModuleId.MembersMenuModule)
        currentPreference.textFormat = labelFormat
        // Drawn over the row (right-aligned text), so it stays out of the stack: the stack sizes
        // this view from its children and onChildrenUpdate sizes it from this view.
        currentPreference.includeInLayout = false
        addChild(currentPreference)
    }

    override fun onStemDetached() {
        // Refreshing notifies the overlay's UiState observers, so its width is worked out again.
        currentPreference.refreshStyle()
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // This is repeated after every child update so the overlay keeps the row's full height.
        currentPreference.height = height
    }

    class PreferencePopupLabel(context: Context) : SimpleView(context) {
        /**
         * Computed on each read from tmpWidth, which the UiState observer sets to the superview's
         * width, or to the viewport's when the superview is not a ComponentView. The first
         * sibling's left padding and 20 are then subtracted, so a 300-wide parent with 12 padding
         * gives 268. Assigned widths go to preferredWidth, which this getter does not read.
         */
        override var width: Float
            get() {
                var tmpWidth: Float = 0f
                UiState.registerObserver(this) { vp ->
                    tmpWidth = when(val sv = superview) {
                        is ComponentView -> sv.width
                        else -> vp.width
                    }
                }
                // Leave room for the first sibling's text inset
                val leftInset = (superview?.children?.get(0) as? SimpleView)?.paddingLeft ?: 0f
                return tmpWidth-leftInset-20f
            }
            set(width) { preferredWidth = width }

        fun refreshStyle() {
            UiState.notifyObservers(this)
        }



        companion object {
            const val padding: Int = 8
        }
        private var preferredWidth: Float = 0f
    }

    fun showPopupWithValue(defaultValue: String) {
        popup = MembersMenuView4(context).apply {
            stem = this@PreferenceSelectorView.stem
            delegate = this@PreferenceSelectorView
            // Unlike showPopup, this presets the popup's current property to the given value.
            currentProperty = defaultValue
            height = maxHeight
        }
        PopupManager.addPopup(popup!!, priority = Priority.URGENT, sentRoot = MembersMenuModule.popupContainer())
        popup?.requestChildUpdate()
    }
}
