/*
 * Fills a ScaledRect on a ShapeCanvas with the dark navy theme preset.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.ui.ScaledRect;
import app.theme.ThemePresets;
import com.calbeza.gen6.ui.ShapeCanvas;

public final class RectApplier {
    public static void applyRect(ThemePresets.Companion state, ShapeCanvas canvas, ScaledRect rect) {
        // Fails with NullPointerException on a null state before anything is drawn.
        state.getClass();
        canvas.fillRect(rect, ThemePresets.Companion.getPresetDarkNavy0());
    }
}
