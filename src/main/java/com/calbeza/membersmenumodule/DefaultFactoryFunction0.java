/*
 * Supplier that returns one of four defaults from static methods of the members menu classes,
 * chosen by classId. Any value other than 0 to 2 takes the last.
 */
package com.calbeza.membersmenumodule;

import kotlin.jvm.functions.Function0;

public final class DefaultFactoryFunction0 implements Function0 {

    public final int classId;

    public DefaultFactoryFunction0(int i) {
        this.classId = i;
    }

    @Override
    public final Object invoke() {
        switch (this.classId) {
            case 0:
                return MembersMenuView2.fromProto$lambda$15();
            case 1:
                return ExperimentalFeaturesToggle.defaultBaseline_delegate$lambda$1();
            case 2:
                return MembersMenuTextItem.defaultStyle();
            default:
                return MembersMenuBar.format_delegate$lambda$1();
        }
    }
}
