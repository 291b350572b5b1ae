package com.calbeza.atozmenumodule

import android.content.Context
import com.calbeza.gen6.data.AppData
import com.calbeza.gen6.data.FieldKeys
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemContainerView
import com.calbeza.gen6.ui.verticalLayout

/**
 * Vertical list of classification items built from the stem's children.
 */
class AtoZMenuContainer(context: Context) : StemContainerView(context), ClassificationListener,
    AllSportsMenuDelegate {

    var subgroupMenuDelegate: AtoZSubgroupMenuDelegate? = null
    var allSportsMenuDelegate: AllSportsMenuDelegate? = null
    var subgroupMenuParentContainerDelegate: AtoZParentContainerDelegate? = null


    override fun onFirstAttach() {
        setLayout(verticalLayout(paddingLeft = 35f, paddingBottom = 10f))
        setPercentWidth(ScreenMetrics.getFullWidth())
        super.onFirstAttach()

    }

    override fun onClassificationSelected(
        classification: AtoZClassificationItem,
        isFromSubgroupMenu: Boolean
    ) {
        subgroupMenuDelegate?.onClassificationSelected(classification)
        // Counts the shown children up to and including the selected one, so index - 1 is its
        // position among shown items. Children [shown, hidden, selected] give index 2, and the
        // item is inserted at 1.
        var index = 0
        val children = getStem()?.getChildren()
        if (children != null) {
            for (child in children) {
                if (child == classification.getStem()) {
                    index++
                    break
                }
                if (child.getData().getString(FieldKeys.getHiddenKey()) != "1" && child.getData().getString(FieldKeys.getExcludedKey()) != "1") index++

            }
        }
        classification.setIncludeInLayout(true)
        insertChild(classification, index - 1)
        invalidateChildren()
        invalidateLayout()
        invalidateDisplay()
        // The parent menu re-applies its open state so its height fits the added item.
        subgroupMenuParentContainerDelegate?.refreshLayout()
    }


    override fun onClassificationRemoved(item: AtoZClassificationItem, isFromSubgroupMenu: Boolean) {
        subgroupMenuDelegate?.onClassificationRemoved(item)
    }

    override fun onItemMoved(item: AtoZClassificationItem) {
        allSportsMenuDelegate?.onItemMoved(item)
    }

    override fun createItem(stem: TopicStem): ComponentView? {

        // Hidden or excluded stems return null and get no item.
        if (stem.getData().getString(FieldKeys.getHiddenKey()) == "1" || stem.getData().getString(FieldKeys.getExcludedKey()) == "1") {
            return null
        }

        // Restricted stems are skipped only while the settings are restricted.
        if (stem.getData().getString(FieldKeys.getRestrictedKey()) == "1" && AppData.getSettings().isRestricted()) {
            return null
        }

        return AtoZClassificationItem(context).apply {

            setPercentWidth(ScreenMetrics.getFullWidth())

            setDelegate(this@AtoZMenuContainer)
        }
    }

    override fun isDynamic(): Boolean {
        return true
    }

}
