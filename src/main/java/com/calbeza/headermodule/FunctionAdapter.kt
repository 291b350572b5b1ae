/*
 * Wraps one of three calls as a single-argument function: kind picks the call, target is its
 * receiver or context, arg1 and arg2 are bound in advance, and the invoked parameter supplies the
 * last argument.
 */
package com.calbeza.headermodule

import android.content.Context
import com.calbeza.formlib.ValidatorFuncParams
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.Tap
import com.calbeza.lateralswitcher.LateralSwitcher2
import com.calbeza.openaccountmodule.reportInvalidFieldFromString

class FunctionAdapter(
    val target: Any,
    val kind: Int,
    val arg1: Any?,
    val arg2: Any?
) : (Any?) -> Any? {
    override fun invoke(p: Any?): Any? {
        // Any kind other than 0 or 1 takes the form-validation branch. Each branch casts p, target
        // and both bound arguments without checks, so a mismatched type throws ClassCastException
        // at call time.
        when (kind) {
            0 -> {
                val value = p as Float
                val updatedBackgroundColour = arg1 as Color2
                val updatedTextColour = arg2 as Color2
                return (target as LoggedInHeaderView2).applyColourStepAction(updatedBackgroundColour, updatedTextColour, value)
            }
            1 -> {
                val rawMessage = p as Tap
                return (target as LateralSwitcher2).onStemsLoaded(arg1 as TopicStem, arg2 as Array<String>, rawMessage)
            }
            else -> {
                val formValidationMessage = p as String
                return reportInvalidFieldFromString(target as Context, arg1 as ValidatorFuncParams, arg2 as kotlin.jvm.internal.Ref.ObjectRef<Any?>, formValidationMessage)
            }
        }
    }
}
