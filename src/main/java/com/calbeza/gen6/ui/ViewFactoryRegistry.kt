package com.calbeza.gen6.ui

import android.content.Context
import kotlin.reflect.KClass
import kotlin.reflect.full.primaryConstructor

class ViewFactoryRegistry {
    private val factories = mutableMapOf<String, KClass<*>>()

    /**
     * Returns null when the key is unregistered or the instance is not a LayoutContainer.
     */
    fun create(key: String, context: Context) =
        factories[key]?.primaryConstructor?.call(context) as? LayoutContainer

    /**
     * Registering an existing key replaces the earlier class.
     */
    fun <T> register(key: String, value: KClass<T>) where T : LayoutContainer, T : StemObserver {
        factories[key] = value
    }
}
