/*
 * Callback contract whose single method receives a RacingPage.
 */
package com.calbeza.mainmodule;

public interface RacingPageListener {
    void handle(RacingPage racingPage);
}
