/*
 * Applies incoming ViewportMetrics to the stored view. For classId 0 the view is a GradientView
 * and goes through GradientView.syncWidth, and for any other id it is an InPlayCard and goes
 * through InPlayCard.applyViewportMetrics. A mismatched view or argument type throws at the cast.
 */
package com.calbeza.mainmodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class ViewActionHandler implements Function1 {
    public final int classId;
    public final ComponentView view;

    public ViewActionHandler(ComponentView view, int classId) {
        this.classId = classId;
        this.view = view;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (classId) {
            case 0:
                return GradientView.syncWidth((GradientView) view, (ViewportMetrics) obj);
            default:
                return InPlayCard.applyViewportMetrics((InPlayCard) view, (ViewportMetrics) obj);
        }
    }
}
