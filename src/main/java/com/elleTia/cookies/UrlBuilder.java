/*
 * Appends language and odds-type query parameters to a base URL. The language comes from the saved
 * cookie value. Without one, it comes from the device locale, mapped to a number through the
 * languages.xml asset as parsed by LanguageParser.
 */
package com.elleTia.cookies;

import android.content.Context;
import android.content.res.Resources;

import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

public class UrlBuilder {

	/**
	 * Any failure opening or parsing the asset gives null, which the caller treats as language
	 * "1". The asset is read again on each call that needs it.
	 */
	private static Map loadLanguageMap(Context context) {
		Map retVal = null;
		try {
			InputStream input = context.getAssets().open("languages.xml");
			LanguageParser parser = new LanguageParser();
			retVal = parser.parse(input);			
		}
		catch (Exception ex) {
			retVal = null;
		}
		return retVal;
	}

	public static String getUrlForLanguage(Context context, String baseUrl) {
		String storedLang = null;
		if (CookieHelper.hasCookieValueForKey(context, CookieHelper.COOKIE_LANGUAGE)) {
			storedLang = CookieHelper.getCookieValueForKey(context, CookieHelper.COOKIE_LANGUAGE);
		}

		String storedOddsType = null;
		if (CookieHelper.hasCookieValueForKey(context, CookieHelper.COOKIE_ODDS_TYPE)) {
			storedOddsType = CookieHelper.getCookieValueForKey(context, CookieHelper.COOKIE_ODDS_TYPE);
		}

		if (storedLang == null) {
			Locale locale = Resources.getSystem().getConfiguration().locale;
			String deviceLang;
			// Only the exact zh_CN and zh_TW locales map to the script codes; other Chinese
			// locales fall through to "zh". Any "pt" language bypasses the map.
			if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
				deviceLang = "zh-hans";
			}
			else if (Locale.TRADITIONAL_CHINESE.equals(locale)) {
				deviceLang = "zh-hant";
			} else {
				deviceLang = locale.getLanguage();
			}

	        if (deviceLang.startsWith("pt")) {
	        	storedLang = "22";
	        } else {
	        	Map languageMap = loadLanguageMap(context);
	        	if (languageMap == null) {
	        		storedLang = "1";
	        	} else {
		        	storedLang = (String) languageMap.get(deviceLang);
		        	if (storedLang == null) {
		        		storedLang = "1";
		        	}
	        	}
	        }
		}

        String queryParam = "?";
        String formatString = "%s?lng=%s";
        // Uses "&" when the base URL already has a query. For example, "m/home?a=b" with language
        // "1" and odds type "2" becomes "m/home?a=b&lng=1&ot=2", while "m/home" with no odds type
        // becomes "m/home?lng=1".
        if (baseUrl.contains(queryParam)) {
        	formatString = formatString.replace("?", "&");
        }

        if(storedOddsType == null) {
            baseUrl = String.format(Locale.UK, formatString, baseUrl, storedLang);
        } else {
        	formatString = formatString+"&ot=%s";
            baseUrl = String.format(Locale.UK, formatString, baseUrl, storedLang, storedOddsType);
        }

        return baseUrl;
	}

}
