package com.calbeza.cardstack;

/**
 * Single-method contract for injecting into a PopupCardView.
 */
public interface HorseRacePopupCardInjector {

    void inject(PopupCardView card);
}
