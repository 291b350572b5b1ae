package com.calbeza.gen6.ui

import android.content.Context
import kotlin.reflect.KClass
import kotlin.reflect.full.primaryConstructor

class ViewFactoryRegistry {
    private val factories = mutableMapOf<String, KClass<*>>()

    /**
     * Returns null when the key is unregistered or the instance is not a ComponentView.
     */
    fun create(key: String, context: Context) =
        factories[key]?.primaryConstructor?.call(context) as? ComponentView

    /**
     * Registering an existing key replaces the earlier class.
     */
    fun <T> register(key: String, value: KClass<T>) where T : ComponentView, T : StemObserver {
        factories[key] = value
    }
}
