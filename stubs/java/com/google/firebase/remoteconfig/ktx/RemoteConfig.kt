// Stand-in for Firebase Remote Config's ktx accessor (firebase-config is not on Maven Central).
// firebase-common 23 has no com.google.firebase.ktx.Firebase; the accessor hangs on its successor,
// com.google.firebase.Firebase.
package com.google.firebase.remoteconfig.ktx

import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** The config client of the default app. */
val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.getInstance()
