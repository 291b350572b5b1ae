/*
 * Maps short style keys to the field group classes that render them, starting with two built-in
 * entries.
 */
package com.calbeza.formlib

import kotlin.reflect.KClass

object FormStyleRegistry {

    private val stylesMap = mutableMapOf<String, KClass<out FormFieldGroup>>(
            "fgd" to ConditionalFormField::class,
            "fge" to SimpleFormField::class
    )

    val styles: Map<String, KClass<out FormFieldGroup>> get() = stylesMap

    fun registerStyles(styles: Map<String, KClass<out FormFieldGroup>>) {
        // For a repeated key, putAll replaces the built-in or earlier class.
        stylesMap.putAll(styles)
    }
}
