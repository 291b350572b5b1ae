/*
 * Callback contract whose single method receives a CasinoWebsiteView.
 */
package com.calbeza.mainmodule;

public interface CasinoWebsiteListener {
    void handle(CasinoWebsiteView casinoWebsiteView);
}
