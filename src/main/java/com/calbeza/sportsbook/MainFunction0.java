/*
 * A Function0 that dispatches on lambdaId: 0 calls MainActivity.refreshDataSourcesStatic and
 * returns its result, and any other value returns StartupContactView's caption style.
 */
package com.calbeza.sportsbook;

import com.calbeza.startupmodule.StartupContactView;

import kotlin.jvm.functions.Function0;

public final class MainFunction0 implements Function0 {
    public final int lambdaId;

    public MainFunction0(int i) {
        this.lambdaId = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.lambdaId) {
            case 0:
                return MainActivity.refreshDataSourcesStatic();
            default:
                return StartupContactView.getCaptionStyle();
        }
    }
}
