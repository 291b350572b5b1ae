/*
 * Builds the network stack by hand. Gson is passed into GsonSerializer, and an OkHttpClient is
 * wrapped by OkHttp3Client as the RequestExecutor. The cookie jar and both interceptors have to
 * exist before provideOkHttpClient runs, since they are parameters of that call.
 */
package com.calbeza.core.network

import com.calbeza.core.network.okhttp3.AppCookieJar
import com.calbeza.core.network.okhttp3.OkHttp3Client
import com.calbeza.core.network.okhttp3.SetCookieInterceptor
import com.google.gson.Gson
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import serializer.GsonSerializer
import java.util.concurrent.TimeUnit

object NetworkModule {

    fun provideGson(): Gson = Gson()

    fun provideRequestExecutor(okHttpClient: OkHttpClient): RequestExecutor = OkHttp3Client(okHttpClient)

    fun provideJsonSerializer(gson: Gson): JsonSerializer = GsonSerializer(gson)

    fun provideOkHttpClient(
        okHttp3CookieJar: AppCookieJar,
        okHttp3RedirectInterceptor: SetCookieInterceptor,
        @AshesInterceptorQualifier ashesInterceptor: Interceptor
    ): OkHttpClient {
        // OkHttp runs network interceptors in the order they are added. The SetCookieInterceptor
        // therefore handles each request before the qualified interceptor does, and each response
        // after it.
        val client = OkHttpClient.Builder()
            .connectTimeout(25L, TimeUnit.SECONDS)
            .writeTimeout(25L, TimeUnit.SECONDS)
            .readTimeout(25L, TimeUnit.SECONDS)
            .addNetworkInterceptor(okHttp3RedirectInterceptor)
            .addNetworkInterceptor(ashesInterceptor)
            .connectionPool(ConnectionPool(10, 15L, TimeUnit.SECONDS))
            .cookieJar(okHttp3CookieJar)
            .build()

        // OkHttp's default limit is 5 concurrent requests per host; this setting doubles it.
        client.dispatcher.maxRequestsPerHost = 10
        return client
    }

    fun provideCookieJar(): AppCookieJar = AppCookieJar()

    fun provideRedirectInterceptor(): SetCookieInterceptor = SetCookieInterceptor()
}
