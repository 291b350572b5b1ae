/*
 * Turns on algorithmic darkening so a WebView can darken its web content.
 */
package app.webview;

import android.webkit.WebSettings;

public final class WebViewDarkMode {

    public static void enableAlgorithmicDarkening(WebSettings settings) {
        settings.setAlgorithmicDarkeningAllowed(true);
    }

}
