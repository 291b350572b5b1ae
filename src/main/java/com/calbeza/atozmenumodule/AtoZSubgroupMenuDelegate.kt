/*
 * AtoZMenuContainer calls this when a classification is unfavourited (selected) or favourited
 * (removed).
 */
package com.calbeza.atozmenumodule

interface AtoZSubgroupMenuDelegate {
    fun onClassificationSelected(item: AtoZClassificationItem)
    fun onClassificationRemoved(item: AtoZClassificationItem)
}
