/*
 * Callback interface whose single method, onInvalidated, takes no arguments.
 */
package com.calbeza.gen6.ui

interface InvalidationListener {
    fun onInvalidated()
}
