package com.calbeza.cardstack

import android.content.Context
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.PageDotsProperties
import app.theme.ThemePresets

/**
 * Card view with page dots that keeps a [container] in sync with the current page and the
 * list of teams. Subclasses fill the container in [setLeftRightPagination].
 */
open class PaginatedCardView(context: Context) : ComponentView(context), PageDotsProperties {

    override var isHidden: Boolean = false

    override var numberOfPages: Int = 0

    // Set when the team list changes; handled on the next children update.
    private var teamsChanged = false

    override var currentPage: Int = 0
        set(value) {
            // Setting the same page again is ignored and triggers no layout pass.
            if (value == field) return
            field = value
            pageChanged = true
            requestChildUpdate()
        }

    override var selectedDotColor: Color2 = ThemePresets.PresetBrown1
    override var unselectedDotColor: Color2 = ThemePresets.PresetBrown1

    open var container: BaseCardView = BaseCardView(context)

    // Set when the current page changes; handled on the next layout.
    private var pageChanged = true

    override var totalTeams: List<String> = emptyList()
        set(value) {
            if (value == field) return
            field = value
            teamsChanged = true
            requestChildUpdate()
        }

    final override fun onFirstAttach() {
        addChild(container)
    }

    final override fun onChildrenUpdate() {
        // The height is synced on every children update, not only when teams change.
        container.setHeight(height)
        if (teamsChanged) {
            teamsChanged = false
            setLeftRightPagination(container)
        }
    }

    final override fun onLayoutChildren() {
        // Starts true, so the first layout fills the container even if currentPage is never set.
        if (pageChanged) {
            pageChanged = false
            setLeftRightPagination(container)
        }
    }

    /** Subclass hook that fills [container] for the current page. */
    open fun setLeftRightPagination(container: BaseCardView) {}

    /** Takes the part of a [totalTeams] entry after the first `#T^` marker, with surrounding `#` removed. */
    fun formatPageDate(pageDate: String?): String {
        // A missing entry gives an empty string, so callers can clear a slot.
        if (pageDate == null) return ""
        // Throws if the entry has no "#T^" marker. Example: "X#T^#GB#" splits to ["X", "#GB#"] and
        // gives "GB".
        return pageDate.split("#T^")[1].removeSurrounding("#")
    }

}
