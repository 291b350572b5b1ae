/*
 * Callbacks that give a RacingTabPage's tab headers and next-race row to its owner and pass on its
 * stem, selection and page-data events.
 */
package com.calbeza.racingswitcher

import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScrollLayoutView

/** Interface for handling TabPage events. */
interface RacingTabPageDelegate {
    fun selectStem(stem: TopicStem)
    fun showPageData(pageData: String)
    fun onItemSelected(item: SwitcherPage)
    fun showHeaders(headers: ScrollLayoutView)
    fun showNextRaceView(nextOff: ComponentView)
}
