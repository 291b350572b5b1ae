/*
 * Wraps a receiver and one argument as a no-argument function. invoke casts both to the types the
 * arity-selected body needs: 0 reads a FloatRef through AtoZMenuList.readRef, 1 builds a form
 * field, and any other value opens a promos link on a CardStack. Mismatched types throw
 * ClassCastException.
 */
package com.calbeza.atozmenumodule

import com.calbeza.cardstack.CardStack
import com.calbeza.formlib.FormFieldGroup
import com.calbeza.formlib.FormFieldModel
import com.calbeza.mainmodule.promospage.PromosPageLinks

// Dispatches to the lambda body selected by arity.
class AtoZFunction0Adapter(
    @JvmField val arity: Int,
    @JvmField val receiver: Any?,
    @JvmField val argument: Any?,
) : Function0<Any?> {
    override fun invoke(): Any? =
        when (arity) {
            0 -> AtoZMenuList.readRef(receiver as AtoZMenuList, argument as kotlin.jvm.internal.Ref.FloatRef)
            1 -> FormFieldGroup.buildField(receiver as FormFieldGroup, argument as FormFieldModel)
            else -> PromosPageLinks.open(receiver as CardStack, argument as String)
        }
}
