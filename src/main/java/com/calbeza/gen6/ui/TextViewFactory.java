/*
 * Zero-argument Kotlin function that builds a new text view from its captured Context on each
 * call. Kind 0 gives a plain TextView; any other kind gives an AutosizeTextView.
 */
package com.calbeza.gen6.ui;

import android.content.Context;
import android.widget.TextView;

import com.calbeza.racingswitcher.SwitcherCard;

import kotlin.jvm.functions.Function0;

public final class TextViewFactory implements Function0 {
    public final int kind;
    public final Context context;

    public TextViewFactory(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Context context = this.context;
        // The Context is captured at construction, so every view one factory builds shares it.
        switch (this.kind) {
            case 0:
                int zero = AutosizeTextView.ZERO;
                return new TextView(context);
            default:
                SwitcherCard.CardCompanion cardCompanion = SwitcherCard.Companion;
                return new AutosizeTextView(context);
        }
    }
}
