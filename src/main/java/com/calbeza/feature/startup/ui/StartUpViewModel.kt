package com.calbeza.feature.startup.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calbeza.feature.startup.domain.StartUpCoordinator
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Runs the startup tasks of [coordinator] while the screen that holds this model lives, and hands
 * their UI state and completion to the screen.
 */
class StartUpViewModel(private val coordinator: StartUpCoordinator) : ViewModel() {
    val uiState = coordinator.uiState
    val status = coordinator.status
    val isComplete: StateFlow<Boolean> =
        coordinator.status.map(StartupStateMapper::map).stateIn(viewModelScope, SharingStarted.Eagerly, false)

    init {
        viewModelScope.launch { coordinator.start() }
    }
}
