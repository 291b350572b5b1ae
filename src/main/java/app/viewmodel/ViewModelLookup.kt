/*
 * Returns the ViewModel stored under a key when it has the requested class; otherwise it creates
 * one through the factory and stores it under that key for later lookups.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import kotlin.reflect.KClass

class ViewModelLookup(
    val store: ViewModelStore,
    val factory: ViewModelProvider.Factory,
    val extras: CreationExtras,
) {
    fun <T : ViewModel> getViewModel(key: String, modelClass: KClass<T>): T {
        val cached = store[key]

        // Any other stored class, or none, leads to creation; a reused model is first passed to
        // onRequery when the factory supports it.
        if (modelClass.isInstance(cached)) {
            @Suppress("UNCHECKED_CAST")
            val cachedModel = cached as T

            (factory as? ViewModelProvider.OnRequeryFactory)?.onRequery(cachedModel)

            return cachedModel
        }

        val mutableExtras = MutableCreationExtras(extras).apply {
            set(ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY, key)
        }

        val newModel: T = try {
            factory.create(modelClass.java, mutableExtras)
        } catch (_: AbstractMethodError) {
            val javaClass = modelClass.java
            factory.create(javaClass)
        }

        // put clears a model that was stored under the key before.
        store.put(key, newModel)

        return newModel
    }
}
