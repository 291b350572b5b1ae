package com.calbeza.startupmodule;

import kotlin.jvm.functions.Function0;

/**
 * Selectors 0 and 1 and the default give 1.0F. Only selector 2 gives 0.0F.
 */
public final class StartupFlagPicker implements Function0 {
    public final int selector;

    public StartupFlagPicker(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0:
                {
                    int initialState = NotificationPromptView.INITIAL_STATE;
                    return 1.0F;
                }
            case 1:
                {
                    int initialState = WelcomeScreenButton.ButtonContent.INITIAL_STATE;
                    return 1.0F;
                }
            case 2:
                {
                    int initialState = StartupView.INITIAL_STATE;
                    return 0.0F;
                }
            default:
                {
                    int initialState = StartupView2.INITIAL_STATE;
                    return 1.0F;
                }
        }
    }
}
