package com.calbeza.core.network

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.util.Logger
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import testsupport.startStandInServer

/** The core HTTP client, built as the DI graph builds it, against the stand-in server at the configured site. */
@RunWith(RobolectricTestRunner::class)
class RequestExecutorTest {

    private lateinit var server: StubServer
    private lateinit var executor: RequestExecutor

    @Before
    fun start() {
        server = startStandInServer()
        GlobalState.logger = Logger.getOrCreate("8.0.44.00", "804400")
        // The third interceptor only proceeds with the request unchanged, so it adds nothing to
        // the chain.
        val client = NetworkModule.provideOkHttpClient(
            NetworkModule.provideCookieJar(),
            NetworkModule.provideRedirectInterceptor(),
            Interceptor { it.proceed(it.request()) }
        )
        executor = NetworkModule.provideRequestExecutor(client)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun languageTextsComeFromTheConfiguredSite() {
        val request = HttpRequest(path = "/applanguageapi/getdata", params = listOf("a" to "1", "lid" to "1"), method = HttpMethod.GET)
        // execute is a suspend function; runBlocking holds the test thread until it returns.
        val result = runBlocking { executor.execute(request) }

        assertTrue(result is NetworkResult.Success)
        // The body parses as module name to key to text, for example MainModule to updateapp to
        // Update available.
        val json = NetworkModule.provideJsonSerializer(NetworkModule.provideGson())
            .deserializeInferred<Map<String, Map<String, String>>>(String((result as NetworkResult.Success).response))
        assertEquals("Update available", (json as DeserializationResult.Success).deserializedResponse["MainModule"]?.get("updateapp"))
    }

    @Test
    fun unknownPathIsAnErrorWithItsStatus() {
        val result = runBlocking { executor.execute(HttpRequest(path = "/nosuchapi/getdata", method = HttpMethod.GET)) }

        assertTrue(result is NetworkResult.Error)
        assertEquals(404, (result as NetworkResult.Error).responseCode)
    }
}
