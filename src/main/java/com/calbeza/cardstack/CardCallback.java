/*
 * Contract for injecting into a WebViewCard through a single inject call.
 */
package com.calbeza.cardstack;

public interface CardCallback {

    void inject(WebViewCard card);
}
