/*
 * Fetches the gaming configuration from a remote endpoint and keeps one in-memory copy.
 * fetchSettings, under a mutex, either returns that copy or calls fetchFromNetwork on the IO
 * dispatcher. fetchFromNetwork sends a GET request, decodes the body as UTF-8 and maps it through
 * GamingConfigurationDto into a GamingConfiguration. Only successful outcomes mark the cache as
 * loaded, so errors lead to a retry on the next call. refreshSettings clears the cache, and
 * cachedSettings reads it directly.
 */
package com.calbeza.core.data.gamingconfiguration

import com.calbeza.core.network.DeserializationResult
import com.calbeza.core.network.HttpMethod
import com.calbeza.core.network.HttpRequest
import com.calbeza.core.network.JsonSerializer
import com.calbeza.core.network.NetworkResult
import com.calbeza.core.network.RequestExecutor
import com.google.gson.annotations.SerializedName
import app.gaming.GamingConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import result.ConfigurationResult
import settings.SettingsService
import kotlin.text.Charsets

class GamingConfigurationRepositoryImpl(
    private val httpClient: RequestExecutor,
    private val jsonClient: JsonSerializer
) : SettingsService {

    private var cachedConfiguration: GamingConfiguration? = null
    /**
     * Separate from cachedConfiguration because a null configuration can itself be a loaded
     * result, as in the empty-body case.
     */
    private var cacheLoaded: Boolean = false
    private val mutex = Mutex()

    private fun parseConfiguration(json: String): ConfigurationResult<GamingConfiguration?> {
        return when (val result = jsonClient.deserializeTyped(json, GamingConfigurationDto::class.java)) {
            is DeserializationResult.Success ->
                ConfigurationResult.Success(result.deserializedResponse.toConfiguration())
            is DeserializationResult.Error ->
                ConfigurationResult.Error(result.errorMessage)
        }
    }

    private suspend fun fetchFromNetwork(
        countryId: String,
        platformId: String,
        locale: String,
        countryStateId: String,
        isLoggedIn: Boolean,
        languageId: String
    ): ConfigurationResult<GamingConfiguration?> {
        // The pairs are passed in this order as request parameters, with the login flag encoded as
        // "1" or "0".
        val queryParams = listOf(
            "countryid" to countryId,
            "platform" to platformId,
            "os" to "android",
            "apptype" to "sports",
            "locale" to locale,
            "stateid" to countryStateId,
            "loggedin" to if (isLoggedIn) "1" else "0",
            "languageid" to languageId
        )

        val request = HttpRequest(
            path = "/gamingservices/gam-client-gos-svcv1/gamingconfigurationv2",
            params = queryParams,
            method = HttpMethod.GET
        )

        // A network error returns without touching the cache, so cacheLoaded stays false and the
        // next fetchSettings goes to the network again.
        return when (val networkResult = httpClient.execute(request)) {
            is NetworkResult.Success -> {
                val responseString = networkResult.response.toString(Charsets.UTF_8)
                if (responseString.isEmpty()) {
                    // An empty response is cached as a successful, absent configuration
                    cachedConfiguration = null
                    cacheLoaded = true
                    ConfigurationResult.Success(null)
                } else {
                    // A parse failure is also not cached, unlike a successful parse, which stores
                    // the value and sets cacheLoaded.
                    when (val parseResult = parseConfiguration(responseString)) {
                        is ConfigurationResult.Success -> {
                            cachedConfiguration = parseResult.value
                            cacheLoaded = true
                            ConfigurationResult.Success(parseResult.value)
                        }
                        is ConfigurationResult.Error ->
                            ConfigurationResult.Error(parseResult.message)
                    }
                }
            }
            is NetworkResult.Error -> ConfigurationResult.Error(networkResult.errorMessage)
        }
    }

    override suspend fun fetchSettings(
        countryId: String,
        platformId: String,
        locale: String,
        countryStateId: String,
        isLoggedIn: Boolean,
        languageId: String
    ):ConfigurationResult<GamingConfiguration?>{
        // The lock serializes callers, so a second concurrent call waits for the first fetch and
        // then finds cacheLoaded true. The cache is not keyed by the arguments, so once loaded,
        // later arguments do not change the result.
        return mutex.withLock {
            if (!cacheLoaded) {
                // The network call and parsing run on the IO dispatcher while the mutex is still
                // held.
                withContext(Dispatchers.IO) {
                    fetchFromNetwork(
                        countryId,
                        platformId,
                        locale,
                        countryStateId,
                        isLoggedIn,
                        languageId
                    )
                }
            } else {
                ConfigurationResult.Success(cachedConfiguration)
            }
        }
    }

    /**
     * Takes the same lock so a reset cannot interleave with an in-progress fetch. The next
     * fetchSettings call then reaches the network.
     */
    override suspend fun refreshSettings() {
        mutex.withLock {
            cachedConfiguration = null
            cacheLoaded = false
        }
    }

    /**
     * Read without the mutex, and null both before loading and after an empty response was cached.
     */
    override val cachedSettings: GamingConfiguration?
        get() = cachedConfiguration

    data class GamingConfigurationDto(
        @SerializedName("casino") val casino: CasinoDto
    ) {
        /**
         * Copies the casino fields one to one. preloaderPath is null when the JSON has no
         * preloader object.
         */
        fun toConfiguration() = GamingConfiguration(
            subDomain = casino.subDomain,
            path = casino.path,
            name = casino.name,
            membersPlatform = casino.membersPlatform,
            loginType = casino.loginType,
            productId = casino.productId,
            rootPath = casino.rootPath,
            queryParam = casino.queryParam,
            preloaderPath = casino.preloader?.path
        )
    }

    /**
     * Gson fills these properties from the snake_case keys named in each SerializedName
     * annotation.
     */
    data class CasinoDto(
        @SerializedName("sub_domain") val subDomain: String,
        @SerializedName("path") val path: String,
        @SerializedName("name") val name: String,
        @SerializedName("members_platform") val membersPlatform: String,
        @SerializedName("login_type") val loginType: String,
        @SerializedName("product_id") val productId: String,
        @SerializedName("root_path") val rootPath: String,
        @SerializedName("query_param") val queryParam: String?,
        @SerializedName("preloader") val preloader: Preloader?
    ) {
        data class Preloader(
            @SerializedName("path") val path: String
        )
    }
}
