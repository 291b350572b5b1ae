package com.calbeza.quickdepositmodule;

import com.calbeza.racingnavbar.TopRacesNavBar;
import com.calbeza.racingswitcher.CrossButton;
import com.calbeza.racingswitcher.SwitcherCard;

import kotlin.jvm.functions.Function0;

/**
 * Value 0 returns a format; otherwise a fixed Float: 360 for 1, and 1.0 for 2, 3 and every other
 * value.
 */
@SuppressWarnings({"rawtypes", "unchecked"}) public final class ConstantSupplier implements Function0
{
    public final int value;

    public ConstantSupplier(int value) {
        this.value = value;
    }

    @Override
    public final Object invoke() {
        // Values 2, 3 and the default each return 1.0F separately, so changing one branch leaves
        // the others alone.
        switch (this.value) {
            case 0:
                return QuickDepositView2.getCenteredWrappedAltFormat();
            case 1:
                {
                    int flags = QuickDepositView3.DEFAULT_FLAGS;
                    return 360.0F;
                }
            case 2:
                {
                    TopRacesNavBar.Companion companion = TopRacesNavBar.Companion;
                    return 1.0F;
                }
            case 3:
                {
                    int padding = CrossButton.CROSS_PADDING;
                    return 1.0F;
                }
            default:
                {
                    SwitcherCard.Companion companion = SwitcherCard.Companion;
                    return 1.0F;
                }
        }
    }
}
