package app.viewmodel

import S1.a_2
import S1.b_2
import U1.e_2
import androidx.lifecycle.M_2
import androidx.lifecycle.O_2
import androidx.lifecycle.P_2
import kotlin.reflect.KClass

/**
 * Returns a cached model when its type matches, otherwise creates one through the factory and
 * stores it under the key.
 */
class ViewModelLookup(
    val store: P_2,
    val factory: O_2.b_2,
    val extras: a_2,
) {
    fun <T : M_2> getViewModel(key: String, modelClass: KClass<T>): T {
        val cached = store.a[key]

        // An entry of another type under the same key is not returned; a new model replaces it
        // below.
        if (modelClass.isInstance(cached)) {
            @Suppress("UNCHECKED_CAST")
            val cachedModel = cached as T

            (factory as? O_2.d_2)?.d(cachedModel)

            return cachedModel
        }

        val mutableExtras = b_2(extras).apply {
            b(e_2.a, key)
        }

        // AbstractMethodError means the factory lacks that overload, so the next entry point is
        // tried.
        val newModel: T = try {
            factory.b(modelClass, mutableExtras)
        } catch (_: AbstractMethodError) {
            val javaClass = modelClass.java
            try {
                factory.c(javaClass, mutableExtras)
            } catch (_: AbstractMethodError) {
                factory.a(javaClass)
            }
        }

        store.a.put(key, newModel)?.d()

        return newModel
    }
}
