package com.calbeza.overviewstatsmodule

class SortOrderCache {

    companion object {
        /**
         * Exposed as a read-only Map shared by every instance.
         */
        val sortOrderMessages: Map<Int, SortOrderMessage> = mutableMapOf()
    }
}
