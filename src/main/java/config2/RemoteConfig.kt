package config2

import J6.Q_2
import configtype.ChildType

interface RemoteConfig {
    fun initialise()
    fun <T> getConfigValue(key: ConfigKey, configType: ChildType<T>) : T
    fun getConfigValueByPrefix(keysMatchingPrefix: String): String?
    val config: Map<String, String>

    /**
     * Each toString returns a label unlike the object's name, so InitPending logs as
     * "NotInitialised" and InitTimeout as "InitialiseTimeout".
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
    val initState : Q_2<InitState>
    val configKeys: Q_2<Set<String>>
}
