/*
 * Callback contract whose single bind method receives a HomeCard.
 */
package com.calbeza.mainmodule;

public interface ContentBinder {
    void bind(HomeCard homeCard);
}
