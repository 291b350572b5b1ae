/*
 * Keeps five site settings (language, odds type, country group, country, country state) in app
 * preferences by pulling them out of the WebView's "aps03" cookie. It also clears both the WebView
 * cookie store and those saved values. saveCookiesToDefaultsFromUrl writes the values and
 * getCookieValueForKey reads them back. clearCache wipes cookies and all preferences, guarded by a
 * start-up flag whose preference key comes from a string resource.
 */
package com.elleTia.cookies;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.elleTia.sharedpreferences.PreferencesHelper;

import java.util.HashMap;
import java.util.Map;

public class CookieHelper {
		
    public static final String COOKIE_LANGUAGE = "lng";
    public static final String COOKIE_ODDS_TYPE = "oty";
    public static final String COOKIE_COUNTRY_GROUP = "cg";
    public static final String COOKIE_COUNTRY = "ct";
    public static final String COOKIE_COUNTRY_STATE = "cst";

    // string resource holding the preference key of the clear-cache flag
    private static int clearCacheKeyResId = 2131165292;
    /**
     * Only these names are copied out of the aps03 cookie and removed by clearStoredCookies.
     */
    private static final String[] cookieNames = new String[] { 
    	    	CookieHelper.COOKIE_LANGUAGE, 
		        CookieHelper.COOKIE_ODDS_TYPE,
		        CookieHelper.COOKIE_COUNTRY_GROUP,
		        CookieHelper.COOKIE_COUNTRY,
        		CookieHelper.COOKIE_COUNTRY_STATE
	};
    
    /**
     * Takes the first cookie whose trimmed text starts with "aps03" and drops its first six
     * characters, the name and the following '='. For example, " aps03=lng=1&oty=2" gives
     * "lng=1&oty=2". Returns null when no cookie matches.
     */
    private static String getAps03Value(String[] cookies) {
        for(String cookie : cookies) {
            cookie = cookie.trim();
            if(cookie.startsWith("aps03")) {
                return cookie.substring(6).trim();
            }
        }
        return null;
    }

    /**
     * Preferences are deleted before the flag is written, so the flag is left stored as false and
     * the next start-up does not clear again.
     */
    public static void clearCache(Context context) {
        CookieHelper.clearCookies(context);
        CookieHelper.clearStoredCookies(context);
        PreferencesHelper.deleteAll(context);
		PreferencesHelper.setBooleanPreference(context, context.getResources().getString(clearCacheKeyResId), false);
    }

    public static boolean shouldClearCacheAtStartUp(Context context) {
		return PreferencesHelper.getBooleanPreference(context, context.getResources().getString(clearCacheKeyResId), false);
    }
    
    public static void clearCookies(Context context) {
    	CookieManager cookieManager = CookieManager.getInstance();
        // Before Lollipop, removeAllCookie works through CookieSyncManager, which must be created
        // before getInstance and synced so the removal is persisted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        	CookieSyncManager.createInstance(context);
        	cookieManager.removeAllCookie();
        	CookieSyncManager.getInstance().sync();
        } else {
        	cookieManager.removeAllCookies(null);
        }
    }

    public static void clearStoredCookies(Context context) {
        for(String cookieName : cookieNames) {
        	PreferencesHelper.removeKeyAndValue(context, cookieName);
        }
    }

    public static void enableThirdPartyCookies(WebView webView) {
    	// setAcceptThirdPartyCookies exists from API 21, so older devices are left unchanged.
    	if (Build.VERSION.SDK_INT> Build.VERSION_CODES.KITKAT) {
    		CookieManager cookieMan = CookieManager.getInstance();
            cookieMan.setAcceptThirdPartyCookies(webView, true);
    	}
    }
    
    public static String getCookieValueForKey(Context context, String cookieKey) {
    	return PreferencesHelper.getStringPreference(context, cookieKey, null);
    }
    
    public static boolean hasCookieValueForKey(Context context, String cookieKey) {
    	return getCookieValueForKey(context, cookieKey) != null;
    }
    
    
    public static void saveCookiesToDefaultsFromUrl(Context context, String url)
    {
    	// get the cookies from the web view
    	CookieManager cookieManager = CookieManager.getInstance();
        String cookieString = cookieManager.getCookie(url);
        
        if(cookieString != null) {
            
        	Map cookieMap = null;
        	String[] cookies = cookieString.split(";");
            String aps03Value = CookieHelper.getAps03Value(cookies);
                	
            // if we've got an aps03 cookie
        	if(aps03Value == null)
        	{
        		cookieMap = null;
        	} else {
        		cookieMap = new HashMap();
                // Each "&" part is split on "=". A part without "=" is skipped, and in "a=b=c"
                // only "b" is kept for "a". For example, "lng=1&oty=2&x" maps lng to 1 and oty to
                // 2.
                String[] pairs = aps03Value.split("&");
                for (String pair : pairs) {
                    String[] keyValuePair = pair.split("=");
                    if (keyValuePair.length > 1) {
                        cookieMap.put(keyValuePair[0], keyValuePair[1]);
                    }
                }
        	}
            
            // Save these correct new cookies.
            if(cookieMap != null && cookieMap.entrySet().size() > 0) {
                // Only names present in the map are written, so stored values for absent names are
                // kept.
                for(String cookieName : cookieNames) {
                	if(cookieMap.containsKey(cookieName)) {
                        PreferencesHelper.setStringPreference(context, cookieName, (String) cookieMap.get(cookieName));
                    }
                }
            }
        }
    }

}
