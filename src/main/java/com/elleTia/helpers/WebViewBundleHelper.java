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
        String countryCode = args.getString(CountryCodeKey, "");
        return countryCode;
    }

    public static String getGCMTokenFromBundle(Bundle args)
    {
        String gcmToken = args.getString(GCMTokenKey, "");
        return gcmToken;
    }

    public static String getUrlFromBundle(Bundle args)
    {
        String url = args.getString(UrlKey, "");
        return url;
    }

}
