package com.calbeza.atozmenumodule

import refs.RefReader

// Dispatches to the lambda body selected by arity.
class AtoZSupplierAdapter(
    @JvmField val receiver: kotlin.jvm.internal.Ref.FloatRef,
    @JvmField val arity: Int,
) : Function0<Any?> {
    /**
     * Arity 0 and 1 both return the element directly. Other values read it through RefReader.
     */
    override fun invoke(): Any? =
        when (arity) {
            0 -> receiver.element
            1 -> receiver.element
            else -> RefReader.read(receiver)
        }
}
