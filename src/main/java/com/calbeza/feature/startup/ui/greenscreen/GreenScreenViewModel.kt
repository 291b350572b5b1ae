package com.calbeza.feature.startup.ui.greenscreen

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import startupflow.StartUpFlow
import startupflow.StartUpStatus

/**
 * State of the green startup screen, read from the startup flow: progress (10 to 100), whether the
 * site configuration has arrived, and whether the servers block startup.
 */
class GreenScreenViewModel(private val startUpFlow: StartUpFlow) : ViewModel() {
    val progress: StateFlow<Int> = startUpFlow.priority.stateIn(viewModelScope, SharingStarted.Eagerly, 10)
    val ready: StateFlow<Boolean> = startUpFlow.ready.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private val blockTypeState = MutableStateFlow(startUpFlow.getBlockType())
    val blockType: StateFlow<StartUpStatus> = blockTypeState.asStateFlow()

    /**
     * Asks the flow again whether startup is blocked (the blocked screen's retry).
     */
    fun restart() {
        blockTypeState.value = startUpFlow.getBlockType()
    }

    /**
     * Holding the logo sends the startup report.
     */
    fun logStartupReport() = startUpFlow.logStartupReport()
}
