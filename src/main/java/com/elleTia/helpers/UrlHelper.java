/*
 * Builds a full url on the given service from a partial link. Absolute http and https urls pass
 * through unchanged, "#" fragments are appended to the service url, and anything else becomes a
 * CouponRow key fragment. Null gives an empty string, and a service that fails to parse leaves the
 * url unchanged.
 */
package com.elleTia.helpers;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class UrlHelper
{
    private static String couponRowFormat = "%s#type=CouponRow;key=%s1-0-0-0-0-0-0-0-0-0-0-0;ip=1;";

    public static String normaliseUrl(String url, String service)
    {
        if (url == null)
        {
            url = "";
        }
        else
        {
            if (!url.startsWith("http://") && !url.startsWith("https://"))
            {
                try
                {
                    URL wrapperService = new URL(service);
                    if (url.startsWith("#"))
                    {
                        url = wrapperService + url;
                    }
                    else
                    {
                        url = String.format(Locale.UK, couponRowFormat, wrapperService, url);
                    }
                }
                catch (MalformedURLException ex)
                {
                    // do nothing
                }
            }
        }
        return url;
    }
}
