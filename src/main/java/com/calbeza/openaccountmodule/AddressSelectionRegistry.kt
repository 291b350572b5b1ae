/*
 * Keeps one optional RegionSelectionCallback and a list of ActionListener2 listeners in a
 * companion object, so the whole process shares them. selectAddress shows the active callback's
 * region form when a callback is set and both ids are non-empty, and otherwise continues at once.
 * Listeners are stored once each by identity and run in the order they were added.
 */
package com.calbeza.openaccountmodule

import com.calbeza.gen6.data.GlobalState
import logging.EntryType
import logging.LogLevel

class AddressSelectionRegistry {
    companion object{
        private var activeDelegate: RegionSelectionCallback? = null

        private val delegates: MutableList<ActionListener2> =
            mutableListOf()

        fun selectAddress(cid: String, regionId: String, regionName: String, onContinue:(() -> Unit)?, onCancel:(() -> Unit)?) {
            val delegate = activeDelegate

            // If no callback is set or either id is empty, the form is skipped and onContinue runs
            // directly, so the caller still moves on; onCancel is never called on this path.
            if (delegate != null && cid.isNotEmpty() && regionId.isNotEmpty()) {
                delegate.showRegionSelectionForm(cid, regionId, regionName, { onContinue?.invoke() }, { onCancel?.invoke() })
            } else {
                onContinue?.invoke()
            }
        }

        fun addDelegate(delegate: ActionListener2) {
            // Duplicates are found by reference (===), not equals; a repeated add is logged as a
            // warning and dropped.
            if (delegates.any { it === delegate }) {
                GlobalState.logger().log(
                    "Attempted to add duplicate AddressSelectedDelegate",
                    LogLevel.WARN,
                    entryType = EntryType.GENERAL_ENTRY
                )
                return
            }

            delegates.add(delegate)
        }

        fun removeDelegate(delegate: ActionListener2) {
            // Matching is by identity, and a delegate that was never added is ignored; addDelegate
            // stops duplicates, so at most one entry is removed.
            val index = delegates.indexOfFirst { it === delegate }
            if (index != -1) {
                delegates.removeAt(index)
            }
        }

        fun notifyAllDelegates() {
            delegates.forEach { it.run() }
        }

        fun setActiveDelegateFromRegistry(delegate: RegionSelectionCallback) {
            activeDelegate = delegate
        }

        fun clearActiveDelegate(delegate: RegionSelectionCallback) {
            // The slot is cleared only while this caller still owns it, so a late clear from an
            // older callback cannot drop a newer one.
            if (activeDelegate === delegate) {
                activeDelegate = null
            }
        }
    }
}
