/*
 * Packs three callbacks on a view into a Kotlin Function1, switching on kind. Two of them take a
 * boxed Float and one takes a Tap. The same target field is cast to a different view class for
 * each kind.
 */
package com.calbeza.membersmenumodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.Tap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MembersMenuFloatFunction implements Function1 {
    public final int kind;
    public final ComponentView target;

    @Override // kotlin.jvm.functions.Function1
            public final java.lang.Object invoke(Object obj) {
        ComponentView componentView = this.target;
        switch (this.kind) {
            case 0:
                // Unboxing a null argument here throws NullPointerException, and a non-Float
                // throws ClassCastException.
                return AlertsPopupView.setRowHeightAction((ClassificationItem) componentView, ((Float) obj).floatValue());
            case 1:
                return MembersMenuPanel.MembersMenuItemView.onTapCallback((MembersMenuPanel.MembersMenuItemView) componentView, (Tap) obj);
            default:
                // Every kind other than 0 and 1 treats the argument as an alpha value and returns
                // Unit after setting it.
                float floatValue = ((Float) obj).floatValue();
                MembersMenuItemView.MembersMenuItemCompanion membersMenuItemCompanion = MembersMenuItemView.companion;
                ((MembersMenuItemView) componentView).setAlpha(floatValue);
                return Unit.INSTANCE;
        }
    }

    public MembersMenuFloatFunction(ComponentView componentView, int kind) {
        this.kind = kind;
        this.target = componentView;
    }
}
