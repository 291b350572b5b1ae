package reloading

/**
 * What started an application reload; delegates get it back with the result.
 */
enum class ReloadType {
    REPLAY,
    FOREGROUND,
    USER_STATUS_CHANGE
}
