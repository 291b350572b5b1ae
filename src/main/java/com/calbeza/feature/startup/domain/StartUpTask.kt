/*
 * Defines one startup step, which StartUpCoordinator runs in turn, passing it the shared UI state
 * and action channel.
 */
package com.calbeza.feature.startup.domain

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.MutableStateFlow

interface StartUpTask {
    suspend fun run(
        uiState: MutableStateFlow<StartUpUiState?>,
        action: SendChannel<Unit>,
    )
}
