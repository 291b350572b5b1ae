package com.calbeza.feature.startup.ui

import R0.o_2
import app.ui.layer.E_2
import com.calbeza.feature.startup.R
import device.DeviceSizeClass
import device.deviceSizeClass
import m5.n_2
import theme.dimensions
import y.h_2

/*
 * StartUpTextLambda - Text-only content for StartUpBase
 */
internal object StartUpTextLambda : n_2<h_2, J.m_2, Int, Unit> {

    /**
     * A single text line with no column, so unlike the content lambda there is no node to open or
     * close.
     */
    private fun h_2.render(inComposer: J.m_2, inChanged: Int) {
        var tmpComposer: J.m_2 = inComposer
        var changed = inChanged
        // This is the same receiver-flag fill as the content lambda: 0b100 or 0b010 from E(this).
        if ((changed and 0b110) == 0) {
            changed = changed or if (tmpComposer.E(this)) 0b0100 else 0b0010
        }
        if ((changed and 0b10011) == 0b10010 && tmpComposer.p()) {
            tmpComposer.u()
        } else {
            val deviceConfig = deviceSizeClass(tmpComposer, 0)
            val smartSpacing =
                deviceConfig == DeviceSizeClass.TABLET
            // 24 on tablets, 18 otherwise.
            val fontSize = if (smartSpacing) o_2.b(24) else o_2.b(18)
            val modifier = androidx.compose.foundation.layout.d_2.d(
                    this.b(U.g_2.a_2.a),
                    dimensions(tmpComposer, 0).contentPadding,
                    0.0f,
                    2
            )
            // 130544 differs from the content lambda's 130546 only in bit 1, the slot where this
            // call passes modifier instead of null.
            G.s_2.a(
                    x0.e_2.a(tmpComposer, R.string.startup_text),
                    modifier,
                    E_2.c,
                    fontSize,
                    null, null, null, 0L, null,
                    L0.h_2(3),
                    0L, 0, false, 0, 0, null, null,
                    tmpComposer, 384, 0, 130544
            )
        }
    }

    override fun invoke(p1: h_2, p2: J.m_2, p3: Int) {
        p1.render(p2, p3)
    }
}
