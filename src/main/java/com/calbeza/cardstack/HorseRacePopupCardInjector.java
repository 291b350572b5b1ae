package com.calbeza.cardstack;

/**
 * Single-method contract for injecting into a HorseRacePopupCard.
 */
public interface HorseRacePopupCardInjector {

    void inject(HorseRacePopupCard card);
}
