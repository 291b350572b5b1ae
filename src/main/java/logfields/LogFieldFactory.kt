package logfields

/**
 * Builds the metadata map that Logger.log takes: one named field per call, e.g.
 * create("Error", "timeout") gives {Error=timeout}. The other functions are the same call under the
 * names the callers use.
 */
object LogFieldFactory {

    fun create(name: String, value: String): Map<String, String> = mapOf(name to value)

    fun of(name: String, value: String): Map<String, String> = create(name, value)

    fun field(name: String, value: String): Map<String, String> = create(name, value)

    fun fieldOf(name: String, value: String): Map<String, String> = create(name, value)

    fun buildField(name: String, value: String): Map<String, String> = create(name, value)

    fun pair(name: String, value: String): Map<String, String> = create(name, value)
}
