package com.calbeza.sportsbook

import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.calbeza.feature.startup.ui.StartupSettingsFragment
import com.calbeza.feature.startup.ui.StartupSettingsListener

class SettingsActivity : AppCompatActivity(), OnBackPressedHandler, StartupSettingsListener {

    companion object {

        // Flag to check if the activity has been created
        var isCreated = false

        // Invoked before the default back handling runs
        var backPressedCallback: (() -> Unit)? = null
    }

    override fun handleBack() {
        // Going through onBackPressed makes backPressedCallback fire here too.
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set the flag to true indicating the activity has been created
        isCreated = true

        supportActionBar?.hide()

        // Create a container for the fragment
        val container = LinearLayout(this).apply {
            // Must match the id passed to replace below, or the fragment has no container.
            id = 999
        }
        setContentView(container)

        // Add the SettingsFragment to the container
        supportFragmentManager
            .beginTransaction()
            .replace(999, StartupSettingsFragment())
            .commit()
    }

    // Continue Startup leaves the screen the way back does.
    override fun onDismissRequested() = handleBack()

    override fun onBackPressed() {
        // Runs before super, so it still fires when default handling finishes the activity.
        backPressedCallback?.invoke()
        super.onBackPressed()
    }
}
