package config

/**
 * The one listener of ConfigStore, told after each recorded step so it can recompute the progress
 * of app start.
 */
interface ConfigListener {
    fun onPriorityCheck()
}
