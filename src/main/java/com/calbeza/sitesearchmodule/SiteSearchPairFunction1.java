/*
 * A Function1 that holds a view and two extra captured objects and dispatches on lambdaId. Id 0
 * treats the argument as a Float progress and passes it to SearchBarView.onAnimationUpdate, with
 * first and second used as Color2 values. Any other id passes the argument as a byte array, with
 * view, first and second, to WelcomeScreenView.onLogoImageLoadedRef. The stored types must match
 * the branch or the casts fail.
 */
package com.calbeza.sitesearchmodule;

import com.calbeza.gen6.ui.BitmapImageView;
import com.calbeza.gen6.ui.Color2;
import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.startupmodule.WelcomeScreenView;

import kotlin.jvm.functions.Function1;

public final class SiteSearchPairFunction1 implements Function1 {
    public final int lambdaId;
    public final Object first;
    public final Object second;
    public final ComponentView view;

    public SiteSearchPairFunction1(ComponentView componentView, Object obj, Object obj2, int i) {
        this.lambdaId = i;
        this.view = componentView;
        this.first = obj;
        this.second = obj2;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.lambdaId) {
            case 0:
                float floatValue = ((Float) obj).floatValue();
                return SearchBarView.onAnimationUpdate((SearchBarView) this.view, (Color2) this.first, (Color2) this.second, floatValue);
            default:
                return WelcomeScreenView.onLogoImageLoadedRef((BitmapImageView) this.view, (WelcomeScreenView) this.first, (BitmapImageView) this.second, (byte[]) obj);
        }
    }
}
