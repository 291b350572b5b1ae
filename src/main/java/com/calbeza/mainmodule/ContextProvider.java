/*
 * Deferred call that reads its two stored objects according to classId. For 0, the view is a
 * ContentPanel and the argument is its Context, and both go to ContentPanel.createContent. For any
 * other id, the view is a LayoutView and the argument is a QuickDepositPanel, and both go to
 * QuickDepositPanel.sizeToHalfWidth.
 */
package com.calbeza.mainmodule;

import android.content.Context;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.quickdepositmodule.QuickDepositPanel;

import kotlin.jvm.functions.Function0;

public final class ContextProvider implements Function0 {
    public final int classId;
    public final ComponentView view;
    /**
     * Its type depends on classId, and a mismatched pair fails with ClassCastException only when
     * invoke runs.
     */
    public final Object argument;

    public ContextProvider(int classId, ComponentView view, Object argument) {
        this.classId = classId;
        this.view = view;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        switch (classId) {
            case 0:
                return ContentPanel.createContent((ContentPanel) this.view, (Context) this.argument);
            default:
                return QuickDepositPanel.sizeToHalfWidth((LayoutView) this.view,
                        (QuickDepositPanel) this.argument);
        }
    }
}
