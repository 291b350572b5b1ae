/*
 * Hosts the main web content. onCreateView reads the country code, URL and token from the fragment
 * arguments, configures the WebView and loads the URL. Other code talks to the page through
 * evaluateJavascript, which launchApplication and injectDeviceToken use. The page talks back
 * through the JavaScript interface and the touch, chrome and client handlers attached in
 * loadPremiumWebView. startPhoneCall remembers its URI so the permission result for request 103
 * can retry the call.
 */
package com.elleTia.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elleTia.Bet365_MainWrapperView;
import com.elleTia.JavascriptHandler;
import com.elleTia.R;
import com.elleTia.applicationmanager.ApplicationManager;
import com.elleTia.cookies.CookieHelper;
import com.elleTia.helpers.TelephonyHelper;
import com.elleTia.helpers.WebViewBundleHelper;

public class WebViewFragment extends OrientationFragment {
    Bet365_MainWrapperView mainWrapperView;
    private Context appContext;
    public WebView webView;
    String countryCode;
    private String url;
    private String deviceToken;

    public boolean isSiteLoaded;

    /**
     * Overwritten by every startPhoneCall and read back when the permission result arrives.
     */
    private Uri pendingCallUri;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Does nothing on devices without phone support. On API 23 and above without call permission,
     * it only requests permission and leaves the call to onRequestPermissionsResult.
     */
    final void startPhoneCall(Uri uri){
        pendingCallUri = uri;
        if(TelephonyHelper.deviceSupportsPhoneCalls(getActivity())){
            if(Build.VERSION.SDK_INT >=23 && !TelephonyHelper.canMakeCall(getActivity())) {
                TelephonyHelper.requestPermission(getActivity());
            } else {
                TelephonyHelper.makeCall(getActivity(), uri);
            }
        }

    }

    /**
     * countryCode is set only in onCreateView; calling this before then puts the text null into
     * the script.
     */
    static void launchApplication(WebViewFragment fragment){
        fragment.evaluateJavascript("window.mobileApplications.launchApplication({'geoLocCode':'" + fragment.countryCode + "'})");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.webview_fragment, container,
                false);

        webView = (WebView)view.findViewById(R.id.webview_webview);

        // Third-party cookies are enabled before the first URL is loaded.
        CookieHelper.enableThirdPartyCookies(webView);

        mainWrapperView = Bet365_MainWrapperView.getInstance();
        appContext = mainWrapperView;

        Bundle bundle = this.getArguments();

        countryCode = WebViewBundleHelper.getCountryCodeFromBundle(bundle);
        url = WebViewBundleHelper.getUrlFromBundle(bundle);
        String gcmToken = WebViewBundleHelper.getGCMTokenFromBundle(bundle);
        this.setGcmToken(gcmToken);

        // Settings, the interface and the handlers are attached before loadUrl, so the first page
        // load already sees them.
        loadPremiumWebView();
        webView.loadUrl(getUrl());

        return view;

    }


    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        // Only request code 103 is handled. A grant retries the stored URI; a denial or an empty
        // result drops the call.
        switch (requestCode){
            case 103:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    startPhoneCall(pendingCallUri);
                }
                break;
        }
    }

    /**
     * The token must be non-null; an empty token leaves any earlier deviceToken in place.
     */
    public void setGcmToken(String token) {
        if(token.length() > 0){
            this.deviceToken = token;
        }
    }

    public void evaluateJavascript(String javascriptString){
        // API 19 and above evaluate with no result callback; older versions load the script as a
        // javascript: URL, which also discards any result.
        if(Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript(javascriptString, null);
        } else {
            webView.loadUrl("javascript:" + javascriptString);
        }
    }

    public String getUrl() {
        return url;
    }

    /**
     * Does nothing until a token has been set. It then sets the page's device id and runs the
     * page's test init. If a stored push token exists and differs from the current one (say stored
     * A, current B), it passes the stored value to the page's subscription manager. It stores the
     * current token last, so a repeat call with the same token skips that update.
     */
    public void injectDeviceToken(){
        if(deviceToken != null){
            evaluateJavascript("sProps.deviceId = '" + deviceToken + "'");
            evaluateJavascript("initModernizrTests()");
            String pushTokenId = ApplicationManager.getPushTokenId(appContext);
            if(pushTokenId.compareTo("") != 0 && pushTokenId.compareTo(deviceToken) != 0) {
                evaluateJavascript("b365Sport.SubscriptionManager.updatedeviceid('"+pushTokenId+"')");
            }
            ApplicationManager.setPushTokenId(appContext, deviceToken);
        }
    }
    /**
     * Needs webView and mainWrapperView to be assigned already, which onCreateView does before
     * calling it.
     */
    protected void loadPremiumWebView(){

        WebSettings webSettings = webView.getSettings();

        webView.setBackgroundColor(Color.parseColor("#06855F"));

        webSettings.setJavaScriptEnabled(true);

        //enable popups on device
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        //Database
        webSettings.setDatabaseEnabled(true);
        // Database files go in a private app directory named database.
        webSettings.setDatabasePath(mainWrapperView.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        if(Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(1); //WebSettings.MIXED_CONTENT_NEVER_ALLOW = 1
        }

        int sdkVersion = Build.VERSION.SDK_INT;

        JavascriptHandler jsHandler = new JavascriptHandler(mainWrapperView);

        // Page scripts reach the handler under this name, so the name is part of the contract with
        // the page's JavaScript.
        webView.addJavascriptInterface(jsHandler, "bet365AndroidApp");

        webView.setVerticalScrollBarEnabled(false);

        webView.setFocusableInTouchMode(true);
        webView.requestFocus(View.FOCUS_DOWN);

        String userAgentString = webSettings.getUserAgentString();

        try {
            PackageInfo pInfo = mainWrapperView.getPackageManager().getPackageInfo(mainWrapperView.getPackageName(), 0);
            String version = pInfo.versionName;
            // Appends a suffix ending in the app's version name to the default user agent; if the
            // package lookup throws, the default is kept.
            webSettings.setUserAgentString(userAgentString + " b365sports/"+version);
        } catch (Exception e){}

        webView.setOnTouchListener(new WebViewTouchListener(this));

        webView.setWebChromeClient(new WebViewChromeClient(this));

        webView.setWebViewClient(new WebViewClientHandler(this));

    }

    /**
     * Loads another address in the same view; the url field that getUrl returns keeps its original
     * value.
     */
    public void loadURL(String url){

        webView.loadUrl(url);

        }
}
