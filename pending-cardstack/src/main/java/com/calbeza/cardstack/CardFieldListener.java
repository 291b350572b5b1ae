package com.calbeza.cardstack;

/**
 * Injects a PopupCardView; the view component implements it, and InjectedCardView calls it while
 * the view is constructed.
 */
public interface CardFieldListener {
    void inject(PopupCardView popupCardView);
}
