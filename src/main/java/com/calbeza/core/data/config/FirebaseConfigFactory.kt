/*
 * Builds a FirebaseConfig from the app-wide logger, the default Remote Config instance and a scope
 * of its own. The scope runs on the main dispatcher with a SupervisorJob, so the timeout coroutine
 * runs on the main thread and a failing child does not cancel its siblings.
 */
package com.calbeza.core.data.config

import com.calbeza.core.network.JsonSerializer
import com.calbeza.gen6.data.GlobalState
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import config2.RemoteConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object FirebaseConfigFactory {
    fun createFirebaseConfig(jsonClient: JsonSerializer): RemoteConfig {
        val config = GlobalState.AppLogger.logger()
        val remoteConfig = Firebase.remoteConfig
        val configScope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())

        return FirebaseConfig(
            jsonClient = jsonClient,
            logger = config,
            remoteConfig = remoteConfig,
            scope = configScope
        )
    }
}
