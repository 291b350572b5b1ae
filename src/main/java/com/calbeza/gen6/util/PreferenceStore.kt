/*
 * Keeps string preferences in memory with per-key observers. put stores a value and notifies that
 * key's observers. observe registers a callback and, if a value already exists, delivers it at
 * once. reset clears both values and observers.
 */
package com.calbeza.gen6.util

class PreferenceStore private constructor() {
    companion object {

        private val observers = mutableMapOf<String, ArrayList<SessionPreferencesObserver>>()
        private val values = mutableMapOf<String, String>()

        fun reset() {
            observers.clear()
            values.clear()
        }

        /**
         * With no value, key is read as "name=value" and split at the first '='. For example,
         * put("theme=dark") stores "dark" under "theme". A key with no '=' throws
         * StringIndexOutOfBoundsException.
         */
        fun put(key: String, value: String? = null) {

            var localKey = key
            var localValue = value

            if (value == null) {
                val indexOfEqualsChar = localKey.indexOf("=")
                localKey = localKey.substring(0, indexOfEqualsChar)
                localValue = key.substring(indexOfEqualsChar + 1)
            }

            this.values[localKey] = localValue!!

            notifyObservers(localKey)
        }

        private fun notifyObservers(key: String) {
            observers[key]?.forEach { observer ->
                var value = values.getOrElse(key) { "" }
                if (observer.transform != null) {
                    value = observer.transform.invoke(value)
                }
                observer.observer(key, value)
            }
        }

        fun observe(
                key: String,
                observer: (String, String) -> Unit,
                transform: ((String) -> String)? = null
        ) {

            val observersList = observers[key] ?: arrayListOf()

            observersList.add(
                SessionPreferencesObserver(
                    observer,
                    transform
                )
            )

            observers[key] = observersList

            // A key with no stored value gets no immediate callback.
            val value = values[key] ?: return

            observer(key, transform?.invoke(value) ?: value)
        }
    }
}
