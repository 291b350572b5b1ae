/*
 * Wraps two Android calls: one builds a weight-900 typeface, the other sets a view's ambient
 * shadow colour.
 */
package com.calbeza.gen6.ui;

import android.graphics.Typeface;
import android.view.View;

public final class TypefaceHelper {

    // Weight 900, not italic; needs API 28.
    public static Typeface createBoldTypeface(Typeface typeface) {
        return Typeface.create(typeface, 900, false);
    }

    public static void setAmbientShadowColor(int color, View view) {
        // This View method exists only from API 28, which callers must check.
        view.setOutlineAmbientShadowColor(color);
    }
}
