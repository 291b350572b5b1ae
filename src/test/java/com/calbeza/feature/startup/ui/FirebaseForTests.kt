package com.calbeza.feature.startup.ui

import android.content.pm.ServiceInfo
import android.os.Bundle
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The settings screens show the Firebase installation token; the test app has no Firebase project
 * and no merged manifest, so the default app and the Installations registrar the merged manifest
 * would declare are set up here.
 */
object FirebaseForTests {
    fun init() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).addOrUpdateService(ServiceInfo().apply {
            packageName = context.packageName
            name = "com.google.firebase.components.ComponentDiscoveryService"
            metaData = Bundle().apply {
                putString(
                    "com.google.firebase.components:com.google.firebase.installations.FirebaseInstallationsRegistrar",
                    "com.google.firebase.components.ComponentRegistrar"
                )
            }
        })
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(
                context,
                FirebaseOptions.Builder().setApplicationId("1:1:android:1").setProjectId("test")
                    .setApiKey("AIza" + "0".repeat(35)).build()
            )
        }
    }
}
