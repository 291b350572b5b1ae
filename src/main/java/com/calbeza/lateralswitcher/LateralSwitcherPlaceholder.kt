/*
 * Overrides CompetitionMenuView so that any stem reports no multiple children and filters to an
 * empty list; the extra constructor argument is dropped.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.data.TopicStem

class LateralSwitcherPlaceholder(context: Context) : CompetitionMenuView(context) {

    // The second argument is not used.
    constructor(context: Context, ignored: Int) : this(context)

    override fun hasMultipleChildren(stem: TopicStem): Boolean {
        return false
    }

    override fun filterChildStems(stem: TopicStem): List<TopicStem> {
        return emptyList<TopicStem>()
    }
}
