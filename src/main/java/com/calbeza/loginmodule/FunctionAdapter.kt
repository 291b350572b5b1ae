/*
 * Wraps one of two calls as a one-argument function chosen by kind. Kind 0 casts the target to
 * Ref.ObjectRef and the argument to ViewportMetrics for ScreenTarget. Any other kind sends a
 * PasscodeEntryView and a Tap to LoginView.onKeypadTap.
 */
package com.calbeza.loginmodule

import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.ViewportMetrics
import kotlin.jvm.internal.Ref

public class FunctionAdapter(
    val target: Any,
    val kind: Int
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> ScreenTarget.forwardScreenSizeFourth(target as Ref.ObjectRef<Any?>, p1 as ViewportMetrics)
        else -> LoginView.onKeypadTap(target as PasscodeEntryView, p1 as Tap)
    }
}
