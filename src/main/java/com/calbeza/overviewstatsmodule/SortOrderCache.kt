package com.calbeza.overviewstatsmodule

class SortOrderCache {

    companion object {
        /**
         * Shared by every instance; sort-order messages of the in-play page are kept here by classification.
         */
        val sortOrderMessages: MutableMap<Int, SortOrderMessage> = mutableMapOf()
    }
}
