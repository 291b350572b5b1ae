/*
 * Runs the startup tasks in list order, giving each one the shared UI state flow and action
 * channel. It then closes the channel, clears the UI state, marks completion and resets the
 * location store. Observers collect uiState, uiActions and status while start suspends.
 */
package com.calbeza.feature.startup.domain

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class StartUpCoordinator(
    private val tasks: List<StartUpTask>,
    private val geoLocationAdapter: GeoLocationStore
) {
    sealed interface State {
        data object TasksInProgress: State
        data object TasksComplete: State
    }

    private val mutableUiState = MutableStateFlow<StartUpUiState?>(null)
    val uiState = mutableUiState.asStateFlow()

    private val actionChannel = Channel<Unit>(Channel.BUFFERED)
    val uiActions: ReceiveChannel<Unit> = actionChannel

    private val mutableStatus = MutableStateFlow<State>(State.TasksInProgress)
    val status = mutableStatus.asStateFlow()

    suspend fun start() {
        // Each run must finish before the next one starts, and cleanup happens only after the
        // last.
        tasks.forEach { task -> task.run(mutableUiState, actionChannel) }
        actionChannel.close()
        mutableUiState.value = null
        mutableStatus.value = State.TasksComplete
        geoLocationAdapter.reset()
    }
}
