/*
 * Provides a static lookup that returns a NativeAppCallback's stored callbackName string
 * unchanged.
 */
package com.calbeza.gen6.ui

class NativeCallbacks {
    companion object {
        fun nameOf(method: NativeAppCallback): String = method.callbackName
    }
}
