package com.calbeza.feature.startup.ui

import J.A1_2
import J.C1_2
import R0.o_2
import app.ui.layer.E_2
import com.calbeza.feature.startup.R
import device.DeviceSizeClass
import device.deviceSizeClass
import m5.n_2
import theme.colors
import theme.dimensions
import y.S_2
import y.h_2

/*
 * StartUpContentLambda - Title and subtitle content for StartUpBaseContent
 */
internal object StartUpContentLambda : n_2<h_2, J.m_2, Int, Unit> {

    /**
     * Renders title, spacer and subtitle inside one column node that is opened and closed by hand
     * below.
     */
    private fun h_2.render(inComposer: J.m_2, inChanged: Int) {
        var tmpComposer: J.m_2 = inComposer
        var changed = inChanged
        // Bits 1-2 of the flags describe the receiver. When the caller left both clear, they are
        // filled here: 0b100 if E(this) is true, otherwise 0b010.
        if ((changed and 0b110) == 0) {
            changed = changed or if (tmpComposer.E(this)) 0b0100 else 0b0010
        }
        // The body is skipped only when bits 1 and 4 are set, bit 0 is clear and p() returns true.
        // Every other combination always runs the body.
        if ((changed and 0b10011) == 0b10010 && tmpComposer.p()) {
            tmpComposer.u()
        } else {
            val deviceConfig = deviceSizeClass(tmpComposer, 0)
            val smartSpacing =
                deviceConfig == DeviceSizeClass.TABLET
            // Tablets get 24 and every other size class 18, for both lines.
            val fontSize = if (smartSpacing) o_2.b(24) else o_2.b(18)
            val modifierCompanion = U.g_2.a_2.a
            val modifier = androidx.compose.foundation.layout.d_2.d(
                    this.b(modifierCompanion),
                    dimensions(tmpComposer, 0).contentPadding,
                    0.0f,
                    2
            )

            // Column layout node, centred horizontally
            val measurePolicy = y.o_2.a(U.b_2.a_2.m, tmpComposer, 48)
            // These values are captured before the node is started so the setters below can apply
            // them to it.
            val compositeKeyHash = tmpComposer.A()
            val localMap = tmpComposer.w()
            val materialized = U.f_2.b(tmpComposer, modifier)
            val constructor = t0.g_2.a_2.b_4
            // A null from q() ends rendering with NullPointerException after A1_2.b(), before the
            // node is started.
            if (tmpComposer.q() == null) {
                A1_2.b()
                throw NullPointerException()
            }
            tmpComposer.o()
            // Exactly one of r(constructor) or x() runs before the setters.
            if (tmpComposer.l()) {
                tmpComposer.r(constructor)
            } else {
                tmpComposer.x()
            }
            C1_2.a(tmpComposer, measurePolicy, t0.g_2.a_2.e)
            C1_2.a(tmpComposer, localMap, t0.g_2.a_2.d_4)
            val setCompositeKeyHash = t0.g_2.a_2.f
            // The hash is written when l() is true or the stored value differs, so an unchanged
            // hash is not written again.
            if (tmpComposer.l() || tmpComposer.f() != compositeKeyHash) {
                tmpComposer.z(compositeKeyHash)
                tmpComposer.t(compositeKeyHash, setCompositeKeyHash)
            }
            C1_2.a(tmpComposer, materialized, t0.g_2.a_2.c_4)

            // Title
            G.s_2.a(
                    x0.e_2.a(tmpComposer, R.string.startup_title),
                    null,
                    E_2.c,
                    fontSize,
                    null, null, null, 0L, null,
                    L0.h_2(3),
                    0L, 0, false, 0, 0, null, null,
                    tmpComposer, 384, 0, 130546
            )
            // The gap between the two lines reuses the theme's contentPadding, the same value as
            // the horizontal padding.
            S_2.a(
                    tmpComposer,
                    androidx.compose.foundation.layout.e_2.b(
                            modifierCompanion, dimensions(tmpComposer, 0).contentPadding)
            )

            // Subtitle in the theme's text colour
            G.s_2.a(
                    x0.e_2.a(tmpComposer, R.string.startup_subtitle),
                    null,
                    colors(tmpComposer, 0).bodyText,
                    fontSize,
                    null, null, null, 0L, null,
                    L0.h_2(3),
                    0L, 0, false, 0, 0, null, null,
                    tmpComposer, 0, 0, 130546
            )
            // Closes the node opened by o(). Only the branch that opened it reaches this call.
            tmpComposer.D()
        }
    }

    override fun invoke(p1: h_2, p2: J.m_2, p3: Int) {
        p1.render(p2, p3)
    }
}
