// Stand-in for Firebase Remote Config's Kotlin helpers (firebase-config is not on Maven Central).
package com.google.firebase.remoteconfig

/** Builds settings with the given block applied to a fresh builder. */
fun remoteConfigSettings(init: FirebaseRemoteConfigSettings.Builder.() -> Unit): FirebaseRemoteConfigSettings {
    val builder = FirebaseRemoteConfigSettings.Builder()
    builder.init()
    return builder.build()
}
