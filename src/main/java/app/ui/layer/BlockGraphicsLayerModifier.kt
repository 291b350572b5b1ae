/*
 * Measures the wrapped content with the incoming constraints and reports a layout of exactly its
 * measured size. It places the content at offset zero, passing the block through b0_2.a_2.h.
 */
package app.ui.layer

import I6.t_2
import U.g_2
import r0.L_2
import r0.N_2
import r0.P_2
import r0.b0_2
import t0.A_2

class BlockGraphicsLayerModifier(@Suppress("UNUSED_PARAMETER") flags: Int) : g_2.c_2(),
    A_2 {

    /**
     * This must be assigned before measuring or toString; otherwise Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var block: t_2

    // The no-argument constructor always fails.
    constructor() : this(throw NullPointerException())

    override fun c1(): Boolean = false

    override fun toString(): String = "BlockGraphicsLayerModifier(block=$block)"

    override fun f0(
        measureScope: P_2,
        measurable: L_2,
        constraints: Long
    ): N_2 {
        val placeable = measurable.C(constraints)
        return P_2.X0(
            measureScope,
            placeable.a_6,
            placeable.b_4,
            { scope: b0_2.a_2 ->
                b0_2.a_2.h(scope, placeable, 0, 0, block, 4)
            }
        )
    }
}
