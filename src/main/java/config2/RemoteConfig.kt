/*
 * Declares how remote configuration is read. Callers start loading with initialise, and initState
 * reports progress as pending, done, timed out or failed. Values are then read typed by ConfigKey,
 * by key prefix, or from the raw string map.
 */
package config2

import kotlinx.coroutines.flow.StateFlow
import kotlin.reflect.KClass

interface RemoteConfig {
    fun initialise()
    fun <T : Any> getConfigValue(key: ConfigKey, configType: KClass<T>) : T?
    fun getConfigValueByPrefix(keysMatchingPrefix: String): String?
    val config: Map<String, String>

    /**
     * Each state overrides toString with a fixed label that differs from its object name, so logs
     * show labels such as Initialised.
     */
    sealed interface InitState {
        data object InitDone : InitState {
            override fun toString() = "Initialised"
        }

        data object InitPending : InitState {
            override fun toString() = "NotInitialised"
        }

        data object InitTimeout : InitState {
            override fun toString() = "InitialiseTimeout"
        }

        data object InitFailed : InitState {
            override fun toString() = "FailedToInitialise"
        }
    }
    val initState : StateFlow<InitState>
    val configKeys: StateFlow<Set<String>>
}
