/*
 * Holds process-wide UI state through its companion: the app context, dark mode, viewport metrics
 * in layout units, a cached device type and a registry of viewport observers. Observers are
 * grouped by nest level, keyed by hash code plus tag, and held weakly, so the registry alone does
 * not keep them alive. registerObserver runs its updater at once. setScalingMetrics only changes
 * the shared metrics, and sendDataReport later posts a purge of collected observers followed by a
 * re-run of the stored updaters.
 */
package com.calbeza.gen6.ui

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.util.DisplayMetrics
import com.calbeza.gen6.validation.ValidationManager
import com.calbeza.gen6.validation.NestLeveler
import java.lang.ref.WeakReference
import kotlin.math.pow
import kotlin.math.sqrt

class UiState {
    companion object UiStateApi {
        var context: Context? = null
        var darkMode = false
            private set
        private var deviceType: DeviceType? = null
        private val scaling = ViewportMetrics()
        /**
         * System display metrics are read on first use and then cached for the process.
         */
        private val displayMetrics = lazy { systemDisplayMetrics }
        /**
         * Maps nest level to registry key to entry; a repeated key replaces the earlier entry.
         */
        private var observers = mutableMapOf<Int, MutableMap<String, WeakObserver>>()
        private val systemDisplayMetrics: DisplayMetrics
            get() = Resources.getSystem().displayMetrics

        /**
         * Runs each stored updater at the listed levels with the shared metrics; levels missing
         * from the map are skipped.
         */
        private fun notifyObservers(levels: MutableList<Int>) {
            levels.forEach {
                observers[it]?.forEach { (_: String, observer: WeakObserver) -> observer.updater(scaling) }
            }
        }

        /** Runs again the updaters registered for [observer]. */
        fun notifyObservers(observer: NestLeveler) = observers[observer.nestLevel]?.values?.filter { it.observer?.get() === observer }?.forEach { it.updater(scaling) }

        /**
         * With a null observer nothing is stored and the updater runs once.
         */
        fun registerObserver(observer: NestLeveler? = null, tag: String = "", updater: (ViewportMetrics) -> Unit) {
            if (observer != null) {
                if (observers[observer.nestLevel] == null)
                    observers[observer.nestLevel] = mutableMapOf()
                if (tag.isNotEmpty())
                    observers[observer.nestLevel]?.set("${observer.hashCode()}$tag", WeakObserver(WeakReference(observer), updater, observer.toString()))
                else {
                    // untagged observers are keyed by the line of the registering call
                    val lineNumber = Thread.currentThread().stackTrace[4].lineNumber
                    // Registering the same observer twice from the same calling line replaces the
                    // first entry.
                    observers[observer.nestLevel]?.set("${observer.hashCode()}:$lineNumber", WeakObserver(WeakReference(observer), updater, observer.toString()))
                }
            }
            // The updater runs immediately with the current metrics whether or not it was stored.
            updater(scaling)
        }

        /**
         * Uses each inner map's iterator so entries can be removed during the walk; levels left
         * empty stay as keys.
         */
        private fun removeDeadObservers() {
            val keys = observers.keys.toList()
            keys.forEach { key ->
                val iterator = observers[key]?.iterator() ?: return@forEach
                while (iterator.hasNext()) {
                    val (_, observer) = iterator.next()
                    if (observer.observer?.get() == null)
                        iterator.remove()
                }
            }
        }

        /**
         * A tag removes exactly its key. Without a tag, every key at that level containing the
         * observer's hashCode digits is dropped, tagged ones included, and the level gets a new
         * map, even if it had none.
         */
        fun unregisterObserver(observer: NestLeveler, tag: String = "") {
            if (tag.isNotEmpty()) {
                observers[observer.nestLevel]?.remove("${observer.hashCode()}$tag")
            } else {
                val remainder = mutableMapOf<String, WeakObserver>()
                observers[observer.nestLevel]?.forEach { (name, weak) ->
                    if (!name.contains(observer.hashCode().toString(), true))
                        remainder[name] = weak
                }
                observers[observer.nestLevel] = remainder
            }
        }

        /**
         * Converts pixels to layout units, so width 1080 with scale2 at 3 becomes 360. Observers
         * are not told until sendDataReport runs.
         */
        fun setScalingMetrics(width: Int, height: Int, insetTop: Float, insetBottom: Float, insetLeft: Float, insetRight: Float) {
            scaling.width = width / ComponentView.scale2
            scaling.height = height / ComponentView.scale2
            scaling.insetTop = insetTop / ComponentView.scale2
            scaling.insetBottom = insetBottom / ComponentView.scale2
            scaling.insetLeft = insetLeft / ComponentView.scale2
            scaling.insetRight = insetRight / ComponentView.scale2
        }

        /**
         * Depends only on whether any bottom inset is set.
         */
        val touchTargetSize: Float
            get() = if (scaling.insetBottom > 0f) 38.5f else 0f

        fun setUiMode(uiMode: Int) {
            // Only the night bits of uiMode are compared.
            darkMode = (uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        }

        private val getDisplayMetrics: DisplayMetrics
            get() = displayMetrics.value

        /**
         * The first result is cached for the process, UNKNOWN included, so later metric changes do
         * not alter it. For example, if scaleValue(360) gives 1080 px and the height is 640 with
         * scale2 at 3 and xdpi at 480, the sides are 2.25 and 4 inches. That gives a diagonal of
         * about 4.59, so the device is a PHONE; 7 or more would make it a TABLET.
         */
        fun detectDeviceType(): DeviceType {
            deviceType?.let { return it }
            val widthInches = ComponentView.scaleValue(scaling.width) / getDisplayMetrics.xdpi
            val heightInches = (ComponentView.scale2 * scaling.height) / getDisplayMetrics.xdpi
            val diagonal = sqrt(widthInches.pow(2) + heightInches.pow(2))
            val type = when {
                diagonal <= 0.0f -> DeviceType.UNKNOWN
                diagonal >= 7.0 -> DeviceType.TABLET
                else        -> DeviceType.PHONE
            }
            deviceType = type
            return type
        }

        /**
         * The purge is posted before the notify. The notify's levels are copied now, so levels
         * first registered after this call are not included.
         */
        fun sendDataReport() {
            ValidationManager.instance.postCallback { removeDeadObservers() }
            val levels = observers.keys.toMutableList()
            ValidationManager.instance.postCallback { notifyObservers(levels) }
        }
    }

    /**
     * name keeps the observer's toString from registration; the updater itself is held strongly.
     */
    data class WeakObserver(var observer: WeakReference<NestLeveler>?, var updater: (ViewportMetrics) -> Unit, var name: String)
}
