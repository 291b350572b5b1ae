/*
 * Both branches cast the stored fields and the argument to the target helper's parameter types, so
 * the values must match the type given at construction.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.openaccountmodule.OnboardingScreen
import java.io.Serializable
import kotlin.jvm.internal.Ref

// Shared callback object; type selects which callback runs.
class ArgsFunction1(
    @JvmField val source: Serializable,
    @JvmField val view: ComponentView,
    @JvmField val extra: Any,
    @JvmField val type: Int
) : (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? = when (type) {
        // Type 0 needs an Array<String>, a LateralSwitcher2, an UnderlinedText and a String
        // argument. Any other type value goes to the OnboardingScreen helper, so an unexpected
        // pairing fails with a ClassCastException only when the function is invoked.
        0 -> LateralSwitcher2.loadStemForSelection(
            source as Array<String>,
            view as LateralSwitcher2,
            extra as UnderlinedText,
            p1 as String
        )
        else -> OnboardingScreen.callSecondImageLoaded(
            source as Ref.BooleanRef,
            view as OnboardingScreen,
            extra as Ref.BooleanRef,
            p1 as BitmapImageView
        )
    }
}
