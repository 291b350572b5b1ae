/*
 * Holds an untyped target and argument and, on invoke, passes them to one of four static bridge
 * handlers chosen by kind. Each branch casts both values to that handler's types. Kinds 0 to 2
 * name specific handlers, and any other value reaches the racing switcher bridge, whose target is
 * a List.
 */
package com.calbeza.cardstack

import com.calbeza.gen6.ui.ComponentView
import com.calbeza.membersmenumodule.MembersMenuBar
import com.calbeza.openaccountmodule.OpenAccountCheckItem
import com.calbeza.racingswitcher.RacingSwitcherView2
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Ref

/**
 * No-argument callback that forwards to the handler selected by [kind].
 */
internal class Function0Adapter(
    private val kind: Int,
    private val target: Any,
    private val argument: Any
) : Function0<Any?> {

    /**
     * If kind does not match the runtime types of target and argument, the cast throws when invoke
     * runs and not when the adapter is built.
     */
    override fun invoke(): Any? =
        when (kind) {
            0 -> CardStackSection.viewCallbackBridge(target as CardStackSection, argument as ComponentView)
            1 -> MembersMenuBar.bridgeIndicatorLayout(target as MembersMenuBar, argument as Ref.ObjectRef<Any?>)
            2 -> OpenAccountCheckItem.fadeInSpinnerBridge(target as OpenAccountCheckItem, argument as Function0<*>)
            else -> RacingSwitcherView2.layoutItemsBridge(target as List<*>, argument as RacingSwitcherView2)
        }
}
