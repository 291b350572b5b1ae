/*
 * Wraps one of three fixed calls as a one-argument function. The three stored values and the
 * invoked argument are cast and passed on, and kind picks which call runs.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.formlib.ValidatorFuncParams
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.Color2
import com.calbeza.openaccountmodule.handleRafValidateBytes
import com.calbeza.quickdepositmodule.QuickDepositView3
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref

/** Forwards the argument to one of several callbacks, selected by [kind]. */
class ForwardingCallback(val arg0: Any?, val kind: Int, val arg1: Any?, val arg2: Any?) : Function1<Any?, Any?> {

    /**
     * Any kind other than 0 or 1, negatives included, goes to QuickDepositView3.lerpColor. A value
     * of the wrong type fails its cast with ClassCastException only when invoke runs, not at
     * construction.
     */
    override fun invoke(arg: Any?): Any? = when (kind) {
        0 -> LateralSwitcher2.onMenuDataReceived(arg0 as BitmapImageView, arg1 as LateralSwitcher2, arg2 as String, arg as ByteArray)
        1 -> handleRafValidateBytes(arg0 as Context, arg1 as ValidatorFuncParams, arg2 as Ref.ObjectRef<Any?>, arg as ByteArray)
        else -> QuickDepositView3.lerpColor(arg0 as QuickDepositView3, arg1 as Color2, arg2 as Color2, arg as Float)
    }
}
