/*
 * Tracks how far startup has progressed and publishes it as a value from 10 to 100 on a replaying
 * flow. It also exposes a ready flag that turns true once sports config has been parsed. On
 * construction the controller registers itself with ConfigStore and the sports config, then emits
 * a first value at once. Each onPriorityCheck call recomputes and re-emits that value, and the
 * ConfigStore listener is dropped when it reaches 100. In this class, ready only ever moves from
 * false to true.
 */
package com.calbeza.core.data.startup

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SportsConfig
import com.calbeza.gen6.data.SportsConfigListener
import com.calbeza.gen6.util.ReportBuilder
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import logging.EntryType
import logging.LogLevel
import config.ConfigListener
import config.ConfigStore
import config.ResponseType
import startupflow.StartUpFlow
import startupflow.StartUpStatus

class StartupController : StartUpFlow, ConfigListener, SportsConfigListener {

    /**
     * replay = 1 means a collector that subscribes late still receives the most recent progress
     * value straight away.
     */
    private val _priority = MutableSharedFlow<Int>(replay = 1)
    override val priority: SharedFlow<Int> = _priority.asSharedFlow()

    private val _ready = MutableStateFlow(false)
    /**
     * Backed by a StateFlow, so collectors get the current value on subscribe and repeated equal
     * values are not re-delivered.
     */
    override val ready: SharedFlow<Boolean> = _ready.asStateFlow()

    init {
        ConfigStore.instance().setListener(this)
        GlobalState.sportsConfig.addDelegate(this)
        _priority.tryEmit(computePriority())
    }

    override fun onReloadStarted() { }

    override fun onPriorityCheck() {
        val p = computePriority()
        _priority.tryEmit(p)
        // 100 is the final step, so passing null here clears ConfigStore's listener slot once
        // startup has completed.
        if (p == 100) {
            ConfigStore.instance().setListener(null)
        }
    }

    override fun onFlashVarsParsed(flashVars: SportsConfig) {
        _ready.value = true
        // Removing the delegate right after setting ready keeps this a one-time transition per
        // controller.
        GlobalState.sportsConfig.removeDelegate(this)
    }

    override fun logStartupReport() {
        GlobalState.logger.log(
            "Generating OTS report from startup module logo",
            LogLevel.INFO,
            entryType = EntryType.GENERAL_ENTRY
        )
        ReportBuilder.sendReport()
    }

    override fun getBlockType(): StartUpStatus {
        // Server block is checked first, so if both blocks are set the result is SERVER_BLOCK.
        return when {
            ConfigStore.instance().isBlocked() -> StartUpStatus.SERVER_BLOCK
            ConfigStore.instance().isForensicsBlocked() -> StartUpStatus.FORENSICS_BLOCK
            else -> StartUpStatus.NONE
        }
    }

    // Progress value of the furthest startup step reached so far
    private fun computePriority(): Int {
        val store = ConfigStore.instance()
        val types = store.getResponseTypes()

        // Checks run from the highest step down and the first match wins, so steps that were
        // skipped do not lower the result. For example, {NETWORK_CONNECTION, PULLPOD_RESPONSE}
        // gives 60, and an empty set gives 10.
        return when {
            types.contains(ResponseType.PAGE_RENDER_END_HOME) -> 100
            types.contains(ResponseType.BLOB_RESPONSE_PODS) -> 90
            types.contains(ResponseType.BLOB_RESPONSE_GEN5) -> 80
            types.contains(ResponseType.PUBLISHER_CONNECTION) -> 70
            types.contains(ResponseType.PULLPOD_RESPONSE) -> 60
            types.contains(ResponseType.SPORTS_CONFIGURATION_HYDRATION) -> 50
            types.contains(ResponseType.SPORTS_CONFIGURATION_RESPONSE) -> 40
            types.contains(ResponseType.HOMEPAGE_HTML_RESPONSE) -> 30
            types.contains(ResponseType.NETWORK_CONNECTION) -> 20

            else -> 10
        }
    }
}
