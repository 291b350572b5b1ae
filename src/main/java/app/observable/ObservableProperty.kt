/*
 * Holds a value exposed through a read-only delegate and runs two overridable hooks around each
 * change made with setValue: beforeChange before the assignment and afterChange after it.
 */
package app.observable

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Generic property delegate that can be observed for changes and notifies on change.
 */
abstract class ObservableProperty<V>(initialValue: V) : ReadOnlyProperty<Any?, V> {
    @JvmField
    var value: V = initialValue

    final override fun getValue(thisRef: Any?, property: KProperty<*>): V = value

    open fun beforeChange(property: KProperty<*>) {}

    open fun afterChange(oldValue: Any?, property: KProperty<*>, newValue: Any?) {}

    fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
        val oldValue = this.value

        beforeChange(property)

        this.value = value

        // oldValue was read before beforeChange ran, and the new value is assigned whatever the
        // hooks do.
        afterChange(oldValue, property, this.value)
    }

    final override fun toString(): String {
        return "ObservableProperty(value=$value)"
    }
}
