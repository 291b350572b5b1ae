/*
 * Packs the arguments for a web view screen into a Bundle and reads them back. Both builders store
 * the url after UrlBuilder adjusts it for the language, plus the country code; the second overload
 * also stores the GCM token. Each getter returns an empty string when its key is missing or holds
 * null, so a bundle from the first overload yields "" for the token.
 */
package com.elleTia.helpers;

import android.content.Context;
import android.os.Bundle;

import com.elleTia.cookies.UrlBuilder;

public final class WebViewBundleHelper
{
    public static final String GCMTokenKey = "gcmToken";
    public static final String CountryCodeKey = "countryCode";
    public static final String UrlKey = "url";

    public static Bundle createBundleForWebView(Context context, String url, String countryCode)
    {
        Bundle args = new Bundle();
        String urlForLanguage = UrlBuilder.getUrlForLanguage(context, url);

        args.putString(WebViewBundleHelper.UrlKey, urlForLanguage);
        args.putString(WebViewBundleHelper.CountryCodeKey, countryCode);

        return args;
    }

    public static Bundle createBundleForWebView(Context context, String url, String countryCode, String gcmToken)
    {
        Bundle args = new Bundle();
        String urlForLanguage = UrlBuilder.getUrlForLanguage(context, url);

        args.putString(WebViewBundleHelper.UrlKey, urlForLanguage);
        args.putString(WebViewBundleHelper.CountryCodeKey, countryCode);
        args.putString(WebViewBundleHelper.GCMTokenKey, gcmToken);

        return args;
    }

    public static String getCountryCodeFromBundle(Bundle args)
    {
        return args.getString(CountryCodeKey, "");
    }

    public static String getGCMTokenFromBundle(Bundle args)
    {
        return args.getString(GCMTokenKey, "");
    }

    public static String getUrlFromBundle(Bundle args)
    {
        return args.getString(UrlKey, "");
    }

}
