/*
 * Shows child stems as AtoZClassificationItem rows in a vertical stack, skipping stems flagged
 * hidden or excluded, and restricted stems when the user is restricted. It is the delegate of
 * every row it creates: taps go on to allSportsMenuDelegate and favourite changes to
 * subgroupMenuDelegate. An unfavourited classification is put back among the visible siblings at
 * its stem-order position, and then layout, graphics and the parent menu are refreshed.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemContainerView
import com.calbeza.gen6.ui.verticalStack

class AtoZMenuContainer(context: Context) : StemContainerView(context), ClassificationListener,
    OnItemTapListener {

    var subgroupMenuDelegate: AtoZSubgroupMenuDelegate? = null
    var allSportsMenuDelegate: OnItemTapListener? = null
    var subgroupMenuParentContainerDelegate: AtoZParentContainerDelegate? = null


    override fun onFirstAttach() {
        layout = verticalStack(verticalMargin = 35f, bottomMargin = 10f)
        setPercentWidth(ScreenMetrics.getFullWidth())
        super.onFirstAttach()

    }

    override fun classificationUnfavourited(
        classification: AtoZClassificationItem,
        isFromSubgroupMenu: Boolean
    ) {
        subgroupMenuDelegate?.onClassificationSelected(classification)
        // Counts visible siblings up to and including the target stem. For example, with children
        // A visible, B hidden, then the target, index ends at 2 and the row is inserted at 1, just
        // after A.
        var index = 0
        val children = stem?.childList
        if (children != null) {
            for (child in children) {
                if (child == classification.stem) {
                    index++
                    break
                }
                if (child.stemData.getString(ComponentRegistry.getHiddenKey()) != "1" && child.stemData.getString(ComponentRegistry.getExcludedKey()) != "1") index++

            }
        }
        classification.setIncludeInLayout(true)
        insertChild(classification, index - 1)
        requestChildUpdate()
        markLayoutPending()
        markGraphicsInvalidated()
        // The parent menu toggles open twice so its container slide is recomputed for the new
        // height.
        subgroupMenuParentContainerDelegate?.refreshLayout()
    }


    override fun classificationFavourited(item: AtoZClassificationItem, isFromSubgroupMenu: Boolean) {
        subgroupMenuDelegate?.onClassificationRemoved(item)
    }

    override fun itemSelected(item: AtoZClassificationItem) {
        allSportsMenuDelegate?.itemSelected(item)
    }

    override fun createChildInstance(stem: TopicStem): ComponentView? {

        // A null return means no row is created for this stem.
        if (stem.stemData.getString(ComponentRegistry.getHiddenKey()) == "1" || stem.stemData.getString(ComponentRegistry.getExcludedKey()) == "1") {
            return null
        }

        if (stem.stemData.getString(ComponentRegistry.getRestrictedKey()) == "1" && GlobalState.user.isRestricted) {
            return null
        }

        return AtoZClassificationItem(context).apply {

            setPercentWidth(ScreenMetrics.getFullWidth())

            delegate = this@AtoZMenuContainer
        }
    }

    /**
     * Always reports open, whatever the state of the enclosing menu.
     */
    override fun isMenuOpen(): Boolean {
        return true
    }

}
