/*
 * Maps style keys to StemView subclasses, starting with two built-in entries; registered styles
 * are merged in, replacing any entry whose key already exists.
 */
package com.calbeza.formlib

import com.calbeza.gen6.ui.StemView
import kotlin.reflect.KClass

internal object StyleRegistry {

    private val styleMap: MutableMap<String, KClass<out StemView>> = mutableMapOf(

            "eim" to SingleTextRow::class,
            "ecf" to DualTextRow::class
    )

    fun registerStyles(styles: Map<String, KClass<out StemView>>) {
        this.styleMap.putAll(styles)
    }

    /**
     * Returns the same mutable map typed as read-only, so later registrations show through it.
     */
    val styles : Map<String, KClass<out StemView>>
        get() = styleMap
}
