/*
 * Exposes the AU launch decision, evaluated once at view model creation, as a read-only StateFlow.
 */
package com.calbeza.feature.startup

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class StartupViewModel : ViewModel() {
    private val _visible = MutableStateFlow(AuLaunchGate.isAuLaunchAllowed())
    val visible: StateFlow<Boolean> = _visible
}
