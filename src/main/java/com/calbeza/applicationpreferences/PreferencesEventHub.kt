/*
 * Signals preference changes. The replay cache keeps the last emitted event for later collectors
 * until consumeEvent clears it.
 */
package com.calbeza.applicationpreferences

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object PreferencesEventHub {

    private val eventChannel = MutableSharedFlow<Unit>(replay = 1)
    val eventFlow: SharedFlow<Unit> = eventChannel.asSharedFlow()

    fun emitEvent() {
        eventChannel.tryEmit(Unit)
    }

    fun consumeEvent() {
        eventChannel.resetReplayCache()
    }
}
