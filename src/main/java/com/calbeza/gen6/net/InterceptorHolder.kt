/*
 * Process-wide mutable OkHttp interceptor, which starts as a DefaultInterceptor.
 */
package com.calbeza.gen6.net

import okhttp3.Interceptor

var interceptor: Interceptor = DefaultInterceptor()
    set(newInter)
    {
        field = newInter
    }
