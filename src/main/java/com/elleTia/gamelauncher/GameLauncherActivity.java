/*
 * Shows a game page full screen in a WebView and decides, for each navigation, whether to stay,
 * dial, open another app or close. A caller builds the launch intent with getIntent, passing the
 * target url and a comma-separated list of regex patterns. onCreate splits that list, and onResume
 * creates the WebView once and loads the target, taking the return url from the target's returnURL
 * query parameter. The WebViewClient routes tel: links to the phone flow and finishes the activity
 * on pages of the return url's host, except its "/he" path. When patterns exist, it sends urls
 * that match none of them to an external viewer. returnUrl, the current url and the whitelist
 * survive recreation through the saved-state bundle.
 */
package com.elleTia.gamelauncher;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elleTia.Bet365_MainWrapperView;
import com.elleTia.JavascriptHandler;
import com.elleTia.R;
import com.elleTia.cookies.CookieHelper;
import com.elleTia.helpers.TelephonyHelper;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class GameLauncherActivity extends Activity
{
    /**
     * finishWithResult passes this to setResult as the result code.
     */
    public static final int GAMELAUNCH = 1710;
    /**
     * Saved-state key for returnUrl; the current url is saved under an inline literal key in the
     * same namespace.
     */
    public static final String RETURNURL_KEY = "com.elleTia.gamelauncher.returnUrl";
    public static final String TARGETURL_KEY = "com.elleTia.gamelauncher.targetUrl";
    public static final String WHITELISTURLS_KEY = "com.elleTia.gamelauncher.whitelisturls";
    static final String TAG = GameLauncherActivity.class.getSimpleName();
    private static String heUrlTemplate = "https://%s/he";
    /**
     * Taken from the target url's returnURL query parameter in onResume, or restored from saved
     * state; null when the target has no such parameter.
     */
    private String returnUrl;
    /**
     * The url loaded when the WebView is first created; after recreation it holds the page the
     * user had reached, not the original target.
     */
    private String currentUrl;
    private WebView webView;
    /**
     * Kept across the permission request so onRequestPermissionsResult can retry the call once
     * permission is granted.
     */
    private Uri pendingCallUri;
    private String whitelistUrls;
    /**
     * Stays null when the whitelist is null or empty, which switches off the external-viewer
     * branch so every url that is not tel: and not on the return host loads in the WebView.
     */
    List whitelistPatterns;

    private WebViewClient webViewClient = new WebViewClient()
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            boolean handled = false;
            if (url.startsWith("tel:"))
            {
                startPhoneCall(Uri.parse(url));
                handled = true;
            }
            else if (isSameHostUrl(url))
            {
                handled = true;
                finishWithResult();
            }
            else if (whitelistPatterns != null && !isWhitelistedUrl(url))
            {
                openInBrowser(url);
                handled = true;
            }

            return handled;
        }
    };

    /**
     * Does nothing on devices without telephony. From Marshmallow on, without CALL_PHONE it
     * requests permission, and onRequestPermissionsResult calls back here after a grant, so the
     * second pass finds the permission and dials.
     */
    private void startPhoneCall(Uri uri)
    {
        if (TelephonyHelper.deviceSupportsPhoneCalls(this))
        {
            // Stored before the permission branch so the retry after a grant has the number.
            pendingCallUri = uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !TelephonyHelper.canMakeCall(this))
            {

                TelephonyHelper.requestPermission(this);
            }
            else
            {
                TelephonyHelper.makeCall(this, uri);
            }
        }
    }

    private WebChromeClient webChromeClient = new WebChromeClient();

    // A url may stay in the game view when it matches a whitelist pattern or is the "he" url
    private boolean isWhitelistedUrl(String url)
    {
        for (String pattern : (List<String>) whitelistPatterns)
        {
            if (Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(url).find())
            {
                return true;
            }
        }
        return isHeUrl(url);
    }

    /**
     * Compares hosts as exact strings, so a subdomain of the return host does not count. A url
     * that fails to parse gives false.
     */
    private boolean isSameHostUrl(String targetUrl)
    {
        boolean isSame = false;
        try
        {
            URL targetUri = new URL(targetUrl);
            URL returnUri = new URL(returnUrl);
            if (targetUri.getHost().equals(returnUri.getHost()))
            {
                // The "he" path on the return host is left out so it loads inside the game view
                // instead of closing it.
                if (!isHeUrl(targetUrl))
                {
                    isSame = true;
                }
            }
        }
        catch (MalformedURLException ex)
        {
            ex.getLocalizedMessage();
        }
        return isSame;
    }

    private void enableFullscreen()
    {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        int sdkVersionInt = Build.VERSION.SDK_INT;
        // SDK 16 is where these system UI flags exist; from 19 the sticky immersive flag makes
        // bars revealed by a swipe hide again on their own.
        if(sdkVersionInt>=16)
        {
            int uiOptions = 0;
            if(sdkVersionInt >= 19)
            {
                uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;

            }
            else
            {
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }

            // Called from both onCreate and onResume, so the bars are hidden again each time the
            // activity comes back.
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);   //hide statusbar
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null)
        {
            actionBar.hide();
        }
    }

    /**
     * Rebuilds the prefix from returnUrl on every call; any failure, including a null returnUrl or
     * targetUrl, gives false.
     */
    final boolean isHeUrl(String targetUrl)
    {
        boolean isHeUrl = false;
        try
        {
            URL returnUri = new URL(returnUrl);
            String myHeUrl = String.format(heUrlTemplate, returnUri.getHost());
            isHeUrl = targetUrl.toLowerCase().startsWith(myHeUrl.toLowerCase());
        }
        catch (Exception ex)
        {
            ex.getLocalizedMessage();
        }
        return  isHeUrl;
    }

    /**
     * Sends an empty intent; both return-host navigation and the back button end the game this
     * way.
     */
    final void finishWithResult()
    {
        Intent intent = new Intent();

        setResult(GAMELAUNCH, intent);
        finish();
    }

    /**
     * Passes the url to whichever app handles ACTION_VIEW; the game view stays on its current
     * page.
     */
    private void openInBrowser(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Both extras are always put, even when whitelistUrls is null, which meets onCreate's check
     * that both keys are present.
     */
    public static Intent getIntent(Context context, String targetUrl, String whitelistUrls)
    {
        Intent intent = new Intent();
        intent.setClass(context, GameLauncherActivity.class);
        intent.putExtra(TARGETURL_KEY, targetUrl);
        intent.putExtra(WHITELISTURLS_KEY, whitelistUrls);

        return intent;
    }

    public static String getReturnUrlFromTargetUrl(String targetUrl)
    {
        String returnUrl = null;
        if (targetUrl != null && targetUrl.contains("?"))
        {
            String parsedUrl = targetUrl.substring(targetUrl.indexOf("?") + 1);
            String[] splitQueryString = parsedUrl.split("&");
            for (String keyValuePair : splitQueryString)
            {
                String returnUrlPrefix = "returnURL=";
                if (keyValuePair.startsWith(returnUrlPrefix))
                {
                    returnUrl = keyValuePair.substring(returnUrlPrefix.length());
                    try
                    {
                        returnUrl = URLDecoder.decode(returnUrl, "UTF-8");
                    }
                    catch (UnsupportedEncodingException ex)
                    {
                        ex.getLocalizedMessage();
                    }
                    break;
                }
            }
        }
        return returnUrl;
    }

    @Override
    public void onBackPressed()
    {
        // Back always closes the game with the result rather than stepping back through WebView
        // history.
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Before Jelly Bean enableFullscreen skips the system UI flags, so the title and status
        // bars are removed through window features, which must be requested before setContentView.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_game_launcher);
        enableFullscreen();

        boolean validArguments = true;
        Bundle extras = getIntent().getExtras();
        // If either extra is missing the activity finishes at once.
        if (extras == null ||
            !extras.containsKey(TARGETURL_KEY) ||
            !extras.containsKey(WHITELISTURLS_KEY))
        {
            validArguments = false;
        }

        if (validArguments)
        {
            whitelistUrls = getIntent().getExtras().getString(WHITELISTURLS_KEY);
            if (whitelistUrls != null && !whitelistUrls.isEmpty()) {
                // Entries are not trimmed, so a space after a comma becomes part of that regex.
                List<String> patterns = Arrays.asList(whitelistUrls.split(","));
                whitelistPatterns = patterns;
            }
        }
        else
        {
            finish();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            // 103 matches the request code in TelephonyHelper.requestPermission. A grant sends the
            // stored uri back through startPhoneCall; a denial drops the call.
            case 103:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    startPhoneCall(pendingCallUri);
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Runs after onCreate and before onResume on recreation, so the restored currentUrl keeps
        // onResume from reloading the original target.
        returnUrl = savedInstanceState.getString(RETURNURL_KEY);
        currentUrl = savedInstanceState.getString("com.elleTia.gamelauncher.currentUrl");
        whitelistUrls = savedInstanceState.getString(WHITELISTURLS_KEY);
        if (whitelistUrls != null && !whitelistUrls.isEmpty())
        {
            List<String> patterns = Arrays.asList(whitelistUrls.split(","));
            whitelistPatterns = patterns;
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        enableFullscreen();

        // The WebView is configured and loaded only once per activity instance; later resumes only
        // reapply fullscreen.
        if (webView == null)
        {
            // currentUrl is null only on a first launch, so returnUrl is derived here only then;
            // after recreation it comes from saved state.
            if (currentUrl == null)
            {
                currentUrl = getIntent().getExtras().getString(TARGETURL_KEY);
                returnUrl = getReturnUrlFromTargetUrl(currentUrl);
            }
            webView = (WebView) findViewById(R.id.gamelauncher_webview_webview);
            CookieHelper.enableThirdPartyCookies(webView);
            webView.setBackgroundColor(ContextCompat.getColor(this, R.color.bet365_Controls_Webview_Default_Background));
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            JavascriptHandler jsHandler = new JavascriptHandler(Bet365_MainWrapperView.getInstance());
            webView.setVerticalScrollBarEnabled(false);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccess(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                // Page scripts reach the handler under this name only from API 17 on.
                webView.addJavascriptInterface(jsHandler, "bet365AndroidApp");
            }

            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);

            webView.loadUrl(currentUrl);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putString(RETURNURL_KEY, returnUrl);
        // Saves the WebView's live url so recreation resumes the page the user reached; before the
        // WebView exists it keeps currentUrl.
        outState.putString("com.elleTia.gamelauncher.currentUrl", webView != null ? webView.getUrl() : currentUrl);
        outState.putString(WHITELISTURLS_KEY, whitelistUrls);

        super.onSaveInstanceState(outState);
    }
}
