/*
 * Wraps an argument and a kind code as a no-argument function whose invoke returns a value chosen
 * by the kind.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import kotlin.jvm.internal.Ref

class ProviderFunction(arg: Any?, instruction: Int) : Function0<Any?>
{
    val argument = arg
    val kind: Int = instruction


    override fun invoke(): Any?
    {
        // Kind 0 reads a FloatRef's current element at call time, kind 1 builds a new TermsHeading
        // on every call, and any other kind reads a TickIndicator's width. The argument must match
        // the type its kind casts to, or the cast throws.
        return when(kind)
        {
            
            0 ->
            {
                (argument as Ref.FloatRef).element
            }
            1 ->
            {
                OfferTermsPopup.TermsHeading(argument as Context)
            }
            else -> (argument as MembersMenuSelector.TickIndicator).width
        }

    }



}
