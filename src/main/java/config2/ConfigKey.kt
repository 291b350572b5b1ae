/*
 * Maps each remote configuration flag to the string key it is stored under, for lookups through
 * RemoteConfig.getConfigValue.
 */
package config2

enum class ConfigKey(val value: String) {
    SIMPLE_MESSAGING_ENABLED("simple_login_messaging_enabled"),
    PRELOAD_GAMING_CONTENT("preload_gaming_content"),
    WITHDRAW_BUTTON_ENABLED("withdraw_button_enabled"),
    ANDROID_FULL_SCREEN_GAME_LAUNCH_ENABLED("android_full_screen_game_launch_enabled"),
    COROUTINE_TIMER_ENABLED("android_coroutine_timer_enabled")
}
