// Stand-in for the app's native request interceptor (its class and its native half are not in the tree).
package com.calbeza.ashes

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sits in the OkHttp chain and passes every request on unchanged; it keeps the site label that
 * [updateLabel] hands it once the flash vars are parsed.
 */
class AshesInterceptor(context: Context) : Interceptor {

    @Volatile
    private var label: String = ""

    fun updateLabel(label: String) {
        this.label = label
    }

    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
