/*
 * A single callable that picks its target by kind: 0 forwards a tap to
 * LateralSwitcherView2.onItemTapped, 1 forwards a tap to LateralSwitcher2.onSecondaryStemSelected,
 * and any other value passes bytes to handleUsernameValidateBytes. The stored receiver, argument
 * and extra are cast only when invoked, so a mismatch with kind throws ClassCastException at call
 * time, not at construction.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.formlib.ValidatorFuncParams
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.Tap

// Shared callback; `kind` selects which target receives the captured values.
class SwitchingFunction(private val receiver: Any?, private val kind: Int, private val argument: Any?, private val extra: Any?) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any =
        if (kind == 0) {
            LateralSwitcherView2.onItemTapped(
                receiver as LateralSwitcherView2,
                argument as TopicStem,
                extra as kotlin.jvm.internal.Ref.ObjectRef<Any?>,
                value as Tap
            )
        } else if (kind == 1) {
            LateralSwitcher2.onSecondaryStemSelected(
                receiver as LateralSwitcher2,
                argument as TopicStem,
                extra as kotlin.jvm.internal.Ref.ObjectRef<Any?>,
                value as Tap
            )
        } else {
            // Any kind other than 0 or 1, negatives included, lands here, and value must then be a
            // ByteArray.
            com.calbeza.openaccountmodule.handleUsernameValidateBytes(
                receiver as Context,
                argument as ValidatorFuncParams,
                extra as AttributeBlock,
                value as ByteArray
            )
        }
}
