package com.calbeza.membersmenumodule

import android.content.Context
import kotlin.jvm.internal.Ref

// Shared provider for several lambdas; kind selects which body runs
class ProviderFunction2(@JvmField val target: Any, @JvmField val kind: Int) : () -> Any? {
    /**
     * Kinds 0 and 1 both return the ref's element; any other kind needs a Context target.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> (target as Ref.ObjectRef<*>).element
        1 -> (target as Ref.ObjectRef<*>).element
        else -> OfferTermsPopup.TermsContainer(target as Context)
    }
}
