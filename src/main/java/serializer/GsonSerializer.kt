/*
 * Adapts Gson to the JsonSerializer interface. Each of the three methods wraps a single Gson call
 * in try/catch and turns any exception into an Error result, using the exception's message or,
 * when it has none, its class name. Deserialization also reports a null from Gson as an Error.
 */
package serializer

import com.calbeza.core.network.DeserializationResult
import com.calbeza.core.network.JsonSerializer
import com.calbeza.core.network.SerializationResult
import com.google.gson.Gson

/**
 * [JsonSerializer] on Gson. Malformed JSON gives an Error result instead of throwing.
 */
class GsonSerializer(private val gson: Gson) : JsonSerializer {

    override fun <T> deserializeTyped(stringToDeserialize: String, dataStructure: Class<T>): DeserializationResult<T> =
        try {
            // Gson returns null for empty input or a JSON null. That becomes an Error naming the
            // target class rather than a Success holding null.
            val value = gson.fromJson(stringToDeserialize, dataStructure)
                ?: return DeserializationResult.Error("Empty JSON for ${dataStructure.simpleName}")
            DeserializationResult.Success(value)
        } catch (e: Exception) {
            // Some exceptions carry no message, so the simple class name stands in and the Error
            // still says what failed.
            DeserializationResult.Error(e.message ?: e.javaClass.simpleName)
        }

    /**
     * With no class to go by, objects come back as maps, arrays as lists, numbers as doubles.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> deserializeInferred(stringToDeserialize: String): DeserializationResult<T> =
        try {
            val value = gson.fromJson(stringToDeserialize, Any::class.java)
                ?: return DeserializationResult.Error("Empty JSON")
            // T is erased, so this cast is not checked here. A T that doesn't match the Map, List
            // or Double shape fails later, where the caller uses the value, outside this try.
            DeserializationResult.Success(value as T)
        } catch (e: Exception) {
            DeserializationResult.Error(e.message ?: e.javaClass.simpleName)
        }

    override fun <T> serialize(dataClassToSerialize: T): SerializationResult =
        try {
            // Gson writes a null argument as the text null, so that case is a Success.
            SerializationResult.Success(gson.toJson(dataClassToSerialize))
        } catch (e: Exception) {
            SerializationResult.Error(e.message ?: e.javaClass.simpleName)
        }
}
