/*
 * Callback contract whose single method receives an InPlayCard.
 */
package com.calbeza.mainmodule;

public interface InPlayCardListener {
    void handle(InPlayCard inPlayCard);
}
