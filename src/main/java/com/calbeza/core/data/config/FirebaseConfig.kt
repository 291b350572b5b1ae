/*
 * Wraps Firebase Remote Config behind the RemoteConfig interface and publishes its startup state
 * and the keys changed by real-time updates as StateFlows. initialise applies defaults and
 * settings and registers the update listener once. It then starts a fetch-and-activate alongside a
 * one-second timeout coroutine. The timeout marks InitTimeout unless the fetch finishes first and
 * cancels it, and a late fetch result still overwrites the state with InitDone or InitFailed. Each
 * successful activation reports a JSON snapshot of all values plus the uqid preference, while
 * typed and prefix reads go straight to the active Firebase values.
 */
package com.calbeza.core.data.config

import com.calbeza.core.R
import com.calbeza.core.network.JsonSerializer
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.DiagnosticKey
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.UserPreferences
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.google.firebase.remoteconfig.remoteConfigSettings
import config2.ConfigKey
import config2.RemoteConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logfields.LogFieldFactory
import logging.LogLevel
import logging.Logger
import kotlin.reflect.KClass

class FirebaseConfig(
    private val jsonClient: JsonSerializer,
    private val logger: Logger,
    private val remoteConfig: FirebaseRemoteConfig,
    private val scope: CoroutineScope
) : RemoteConfig {
    /**
     * One second, the wait before initState becomes InitTimeout.
     */
    private val timeoutMillis = 1000L

    private var initJob: Job? = null
    /**
     * Guards the one-time setup; repeated initialise calls only restart the timeout and the fetch.
     */
    private var initialised = false
    /**
     * Starts at InitPending; it may pass through InitTimeout and still reach InitDone or
     * InitFailed if the fetch finishes late.
     */
    private val configStatus = MutableStateFlow<RemoteConfig.InitState>(RemoteConfig.InitState.InitPending)
    /**
     * Holds only the keys from the latest activated update, replaced rather than merged.
     */
    private val updatedKeys = MutableStateFlow<Set<String>>(emptySet())

    private fun cancelFetchTimeout() {
        val job = initJob
        // A job that has already fired stays referenced; initialise cancels it again before
        // starting a new one.
        if (job != null && job.isActive) {
            job.cancel()
            initJob = null
        }
    }

    private fun fetchAndActivate() {
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task -> handleFetchResult(task) }
            .addOnCanceledListener { handleFetchCancelled() }
    }

    /**
     * Either outcome stops the timeout. The task's Boolean result is not checked, so a fetch that
     * changes nothing still counts as InitDone.
     */
    private fun handleFetchResult(task: Task<Boolean>) {
        if (task.isSuccessful) {
            cancelFetchTimeout()
            configStatus.value = RemoteConfig.InitState.InitDone
            reportSnapshotActivated()
            logger.log("RemoteConfig fetch succeeded", LogLevel.VERBOSE, LogFieldFactory.create("config", "${config}"))
        } else {
            cancelFetchTimeout()
            configStatus.value = RemoteConfig.InitState.InitFailed
            logger.log("RemoteConfig fetch failed", LogLevel.INFO, LogFieldFactory.create("reason", "${task.exception?.localizedMessage}"))
        }
    }

    private fun handleFetchCancelled() {
        cancelFetchTimeout()
        configStatus.value = RemoteConfig.InitState.InitFailed
        logger.log("RemoteConfig fetch failed", LogLevel.INFO, LogFieldFactory.create("reason", "Operation was cancelled"))
    }

    /**
     * On failure configKeys keeps its previous set and no snapshot is reported.
     */
    private fun onActivateComplete(keys: Set<String>, task: Task<Boolean>) {
        when {
            task.isSuccessful -> {
                updatedKeys.value = keys
                reportSnapshotActivated()
                logger.log("RemoteConfig updates activated", LogLevel.VERBOSE, LogFieldFactory.create("config", "$config"))
            }
            else -> {
                logger.log("RemoteConfig updates failed to activate", LogLevel.INFO, LogFieldFactory.create("reason", "${task.exception?.localizedMessage}"))
            }
        }
    }

    private fun activateUpdatedKeys(keys: Set<String>) {
        // activate applies every fetched value, not only these keys; the keys are carried through
        // only to publish them.
        remoteConfig.activate().addOnCompleteListener { task -> onActivateComplete(keys, task) }
    }

    /**
     * Returns null only when serialisation fails.
     */
    private fun buildConfigJson(): String? {
        val configMap = mutableMapOf<String, String>()
        remoteConfig.all.forEach { (key, value) ->
            configMap[key] = value.asString()
        }
        // The stored id is upper-cased (for example abc becomes ABC), or set to empty when absent,
        // and it overrides any remote key named uqid.
        configMap["uqid"] = UserPreferences.getStringPref(PreferenceKey.UQID)?.uppercase() ?: ""

        return when (val result = jsonClient.serialize(configMap)) {
            is com.calbeza.core.network.SerializationResult.Success -> result.serializeResponse
            is com.calbeza.core.network.SerializationResult.Error -> null
        }
    }

    override fun initialise() {
        if (!initialised) {
            // Bundled XML defaults answer reads until a fetch is activated.
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
            // The empty builder keeps the library's default fetch interval and timeout.
            val configSettings = remoteConfigSettings { }
            remoteConfig.setConfigSettingsAsync(configSettings)
            registerUpdateListener()
            initialised = true
        }

        // Marks initialisation as timed out unless the fetch completes first
        initJob?.cancel()
        initJob = scope.launch {
            delay(timeoutMillis)
            configStatus.value = RemoteConfig.InitState.InitTimeout
            logger.log("RemoteConfig fetch timed out", LogLevel.WARN)
        }
        fetchAndActivate()
    }

    private fun registerUpdateListener() {
        remoteConfig.addOnConfigUpdateListener(object : ConfigUpdateListener {
            override fun onError(error: FirebaseRemoteConfigException) {
                logger.log("RemoteConfig updates failed", LogLevel.INFO, LogFieldFactory.create("reason", error.localizedMessage ?: error.toString()))
            }

            override fun onUpdate(configUpdate: ConfigUpdate) {
                logger.log("RemoteConfig updated", LogLevel.VERBOSE, LogFieldFactory.create("changedKeys", "${configUpdate.updatedKeys}"))
                activateUpdatedKeys(configUpdate.updatedKeys)
            }
        })
    }

    private fun reportSnapshotActivated() {
        // A failed serialisation is reported as an empty string.
        ActionEvents.instance.report(DiagnosticKey.RemoteConfigSnapshotActivated, buildConfigJson() ?: "")
    }

    /**
     * Recomputed on every read from the currently active values.
     */
    override val config: Map<String, String>
        get() = remoteConfig.all.mapValues { (_, value) -> value.asString() }

    /**
     * Only String, Long, Double and Boolean are supported. For example, Int::class falls to else,
     * retVal is null, isInstance(null) is false, and null is returned. Keys absent from both
     * remote values and defaults yield Firebase's static default rather than null.
     */
    override fun <T : Any> getConfigValue(key: ConfigKey, configType: KClass<T>): T? {
        val value = remoteConfig.getValue(key.value)
        val retVal = when (configType) {
            String::class -> value.asString()
            Long::class -> value.asLong()
            Double::class -> value.asDouble()
            Boolean::class -> value.asBoolean()
            else -> null
        }
        return if (configType.isInstance(retVal)) {
            @Suppress("UNCHECKED_CAST")
            retVal as T
        } else null
    }

    override fun getConfigValueByPrefix(keysMatchingPrefix: String): String? {
        val configMap = mutableMapOf<String, String>()
        val keySet = remoteConfig.all.keys
        // Falls back to every key when none match the prefix
        val keys = keySet.filter { it.startsWith(keysMatchingPrefix) }.ifEmpty { keySet }
        keys.forEach { key ->
            configMap[key] = remoteConfig.getValue(key).asString()
        }
        return when (val result = jsonClient.serialize(configMap)) {
            is com.calbeza.core.network.SerializationResult.Success -> result.serializeResponse
            is com.calbeza.core.network.SerializationResult.Error -> {
                // Uses the global logger, not the injected one.
                GlobalState.AppLogger.logger().log(
                    "Unable to convert Firebase configuration to JSON",
                    LogLevel.WARN,
                    LogFieldFactory.create("reason", result.errorMessage)
                )
                null
            }
        }
    }

    /**
     * Read-only views stop callers from setting the state directly.
     */
    override val initState: StateFlow<RemoteConfig.InitState>
        get() = configStatus.asStateFlow()

    override val configKeys: StateFlow<Set<String>>
        get() = updatedKeys.asStateFlow()
}
