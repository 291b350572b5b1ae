/*
 * Callback contract for favouriting, unfavouriting and selecting classification items and for
 * asking whether the menu is open; the subgroup flag defaults to false.
 */
package com.calbeza.atozmenumodule

public interface ClassificationListener {

    public fun classificationFavourited(item: AtoZClassificationItem,  isFromSubgroupMenu: Boolean = false)
    public fun classificationUnfavourited(classification: AtoZClassificationItem,  isFromSubgroupMenu: Boolean = false)
    public fun isMenuOpen() : Boolean
    public fun itemSelected(item: AtoZClassificationItem)

}
