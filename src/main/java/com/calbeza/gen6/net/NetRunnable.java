/*
 * Runnable over one captured target whose kind picks the action. Kind 0 calls handle on an
 * HttpConnectionHandler, kind 1 refreshes a CountdownView, kind 2 passes a TextInputLayout to one
 * of its static methods, and any other kind passes a WebView to a static method of
 * InAppMessageHtmlBaseView.
 */
package com.calbeza.gen6.net;

import android.webkit.WebView;

import com.calbeza.lateralswitcher.CountdownView;
import com.braze.ui.inappmessage.views.InAppMessageHtmlBaseView;
import com.google.android.material.textfield.TextInputLayout;

public final class NetRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public NetRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Each case ends in break, so one action runs per run call; a target of the wrong type
        // throws on whichever thread runs this.
        switch (this.kind) {
            case 0:
                HttpServer.Companion companion = HttpServer.Companion;
                ((HttpConnectionHandler) this.target).handle();
                break;
            case 1:
                CountdownView.refreshDisplay((CountdownView) this.target);
                break;
            case 2:
                TextInputLayout.a((TextInputLayout) this.target);
                break;
            default:
                InAppMessageHtmlBaseView.a((WebView) this.target);
                break;
        }
    }
}
