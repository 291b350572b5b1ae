package session

import android.content.res.Configuration

/**
 * The app's lifecycle as MainActivity hands it to the main screen: its start, each return to the
 * foreground and configuration changes (the activity is never recreated for them).
 */
interface AppSessionListener {
    fun onAppStart()
    fun onAppResumed()
    fun onAppConfigurationChanged(newConfig: Configuration)
}
