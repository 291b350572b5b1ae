/*
 * Turns a push payload's link into the URL to load, resolving it against the current URL when it
 * is not an absolute http or https address.
 */
package com.elleTia.pushnotifications;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class PushNotificationPayloadSanitiser {
    private static final String TAG = PushNotificationPayloadSanitiser.class.getName();

    /**
     * A null link, or a currentUrl that will not parse, returns currentUrl unchanged. A link such
     * as "#x" is appended to currentUrl. Any other non-http link is used as a key inside a
     * CouponRow fragment added to currentUrl.
     */
    public static String sanitiseUrlLink(String currentUrl, String link) {
        if (link != null) {
            if (!(link.startsWith("https://")) && !(link.startsWith("http://"))) {
                try {
                    URL url = new URL(currentUrl);
                    if (link.startsWith("#")) {
                        currentUrl = url + link;
                    } else {
                        currentUrl = String.format(Locale.UK, "%s#type=CouponRow;key=%s1-0-0-0-0-0-0-0-0-0-0-0;ip=1;", url, link);
                    }
                } catch (MalformedURLException ex) {
                }
            } else {
                currentUrl = link;
            }
        }

        return currentUrl;
    }
}
