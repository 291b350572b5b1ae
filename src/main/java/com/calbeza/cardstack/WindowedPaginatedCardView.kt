package com.calbeza.cardstack

import android.content.Context

/**
 * [PaginatedCardView] that shows flags for the pages from four before to four after [currentPage].
 */
class WindowedPaginatedCardView(context: Context) : PaginatedCardView(context) {

    override var container: BaseCardView = SwatchRowView(context)

    /** Missing pages give an empty flag code, so no slot keeps a stale flag. */
    private fun setLeftRightFlags(container: SwatchRowView) {
        // getOrNull gives null outside the list, so the slot gets "". Example: at page 1, the
        // three leftmost slots are empty.
        container.dimmest.flagCode        = formatPageDate(totalTeams.getOrNull(currentPage - 4))
        container.dim.flagCode            = formatPageDate(totalTeams.getOrNull(currentPage - 3))
        container.mid.flagCode            = formatPageDate(totalTeams.getOrNull(currentPage - 2))
        container.bright.flagCode         = formatPageDate(totalTeams.getOrNull(currentPage - 1))
        container.brightest.flagCode      = formatPageDate(totalTeams.getOrNull(currentPage))
        container.brightRight.flagCode    = formatPageDate(totalTeams.getOrNull(currentPage + 1))
        container.midRight.flagCode       = formatPageDate(totalTeams.getOrNull(currentPage + 2))
        container.dimRight.flagCode       = formatPageDate(totalTeams.getOrNull(currentPage + 3))
        container.dimmestRight.flagCode   = formatPageDate(totalTeams.getOrNull(currentPage + 4))
    }

    override fun setLeftRightPagination(container: BaseCardView) {
        // Throws if container is replaced by something other than a SwatchRowView.
        setLeftRightFlags(container as SwatchRowView)
    }
}
