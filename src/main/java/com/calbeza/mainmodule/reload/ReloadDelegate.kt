/*
 * Declares the callbacks a reload observer receives: reload start, data cleared, tab switched with
 * its optional content, and the final result.
 */
package com.calbeza.mainmodule.reload

import com.calbeza.cardstack.Replayable
import com.calbeza.gen6.navigation.NavigationTab
import reloading.ReloadType

interface ReloadDelegate {
    fun onReloadEnded(type: ReloadType, result: Pair<Boolean, ReloadError?>)
    fun onTabSwitched(tab: NavigationTab, content: Replayable?)
    fun onReloadBegin()
    fun onDataCleared()
}
