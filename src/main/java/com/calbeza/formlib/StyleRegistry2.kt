package com.calbeza.formlib

import kotlin.reflect.KClass

/**
 *      Maps style keys from the stem data onto the form element classes built for them.
 */
object StyleRegistry2 {

    /**
     * Keys are style codes from stem data. Entries registered later with the same key replace
     * these defaults.
     */
    private val mutableStyles : MutableMap<String, KClass<out FormElement>> =
        mutableMapOf(
            "ftd"      to TextInputField::class,
            "fhc"      to SessionValueField::class,
            "fhn"      to HiddenNameField::class,
            "fhl"      to HiddenLabelField::class,
            "fhi"      to TextFormField::class,
            "fhs"      to HiddenSummaryField::class,
            "fsb"      to SubmitButtonField::class,
    )



    /**
     * Returns the live map itself, so styles registered later show through.
     */
    val styles : Map<String, KClass<out FormElement>>
        get() = mutableStyles

    /**
     *     The library elements are registered by default.
     *     However if the application decides to override styles you can add into the mutable styles
     *     allowing the ability to override default library Elements with application styles.
     */
    fun registerStyles(styles:Map<String, KClass<out FormElement>>) = mutableStyles.putAll(styles)


}
