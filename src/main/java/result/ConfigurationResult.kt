package result

/**
 * The outcome of fetching a piece of configuration or data: its value, or the error message.
 */
sealed class ConfigurationResult<out T> {

    data class Success<out T>(val value: T) : ConfigurationResult<T>()

    data class Error(val message: String) : ConfigurationResult<Nothing>()
}
