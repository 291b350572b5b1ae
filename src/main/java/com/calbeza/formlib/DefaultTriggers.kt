/*
 * Returns a new list of five trigger constants, in this order: validate, blur, change, submit and
 * reset.
 */
package com.calbeza.formlib

import com.calbeza.gen6.data.ComponentRegistry

object DefaultTriggers {
    fun getDefaultTriggers(): List<ComponentRegistry> = listOf(
        ComponentRegistry.validateTrigger,
        ComponentRegistry.blurTrigger,
        ComponentRegistry.changeTrigger,
        ComponentRegistry.submitTrigger,
        ComponentRegistry.resetTrigger
    )
}
