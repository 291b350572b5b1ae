/*
 * Applies customer-based exclusions to topic stems. pruneChildren removes each child whose numeric
 * filter data isExcludedByFilter rejects. When the stem ends up empty, it schedules the parent's
 * removal unless that parent is the open-bets stem. A filter excludes when it shares a bit with
 * the customer's promotion flags, or when it has bit 4 set and the customer is new.
 */
package com.calbeza.gen6.util

import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.CustomerType
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import logging.LogLevel

class SessionFilters {

    companion object {

        private const val NEW_CUSTOMER = 4

        // Removes children whose filter data excludes the current customer; returns whether any remain.
        fun pruneChildren(stem: TopicStem): Boolean {
            // Children with missing or empty filter data are kept.
            stem.getChildren().forEach { child ->
                child.stemData.getString(ComponentRegistry.FILTER_DATA)?.let { filterData ->
                    if ((filterData.isNotEmpty()) && isExcludedByFilter(filterData)) {
                        child.remove()
                    }
                }
            }

            stem.parent?.let { parentStem ->
                if (parentStem.hashKey != ComponentRegistry.OPEN_BETS) {
                    if (stem.getChildren().size == 0) {
                        // The parent's removal is posted through the validator instead of done
                        // inline.
                        GlobalState.validator.postCallback { parentStem.remove() }
                    }
                }
            }

            return (stem.getChildren().size > 0)
        }

        /**
         * For example, filter "6" has bits 4 and 2. It excludes a new customer, and it excludes
         * any customer whose promotionFlags include bit 2. Filter "0" never excludes.
         */
        fun isExcludedByFilter(filterData: String): Boolean {
            val filterValue = try {
                filterData.toInt()
            } catch (e: NumberFormatException) {
                GlobalState.logger.log(
                    "Unable to convert filter data to Int, promotional exclusions will not be working",
                    LogLevel.ERROR,
                    mapOf("Filter data" to filterData)
                )
                // Non-numeric filter data is logged and treated as not excluding, so the child
                // stays.
                return false
            }
            val isNewCustomer = GlobalState.lazyHandlerTwo.customerType == CustomerType.NEW

            return (isNewCustomer && ((filterValue and NEW_CUSTOMER) > 0)) ||
                    ((filterValue and GlobalState.lazyHandlerTwo.promotionFlags) > 0)
        }
    }
}
