/*
 * Runs the startup splash screen. It animates the logo and spinner and waits for a connectivity
 * result, then for a location country code. It then works through a chain of config loads:
 * manifest, URL config, app config, gaming URLs and gaming configuration. The manifest-versioned
 * files are downloaded only when the manifest lists a newer version than the stored copy. Location
 * and connectivity results arrive through the two listener interfaces it implements, and network
 * results arrive through four HttpTaskListener objects built around this fragment. The startupDone
 * flag, also writable through setStartupDone, stops most callbacks from acting once startup is
 * finished, and destroyHandlers detaches the listeners from whichever managers exist.
 */
package com.elleTia.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import com.elleTia.Bet365_ConnectivityListener;
import com.elleTia.Bet365_ConnectivityManager;
import com.elleTia.Bet365_DelayedRunnable;
import com.elleTia.Bet365_FusedLocationListener;
import com.elleTia.Bet365_FusedLocationManager;
import com.elleTia.Bet365_MainWrapperView;
import com.elleTia.PermissionsChecker;
import com.elleTia.R;
import com.elleTia.applicationmanager.ApplicationManager;
import com.elleTia.configuration.ConfigurationManager;
import com.elleTia.configuration.UrlConfig;
import com.elleTia.configuration.UrlConfigManager;
import com.elleTia.gamelauncher.GamingConfiguration;
import com.elleTia.gamelauncher.GamingConfigurationManager;
import com.elleTia.http.HttpTaskListener;
import com.elleTia.manifest.Bet365Manifest;
import com.elleTia.manifest.Bet365ManifestMap;
import com.elleTia.manifest.ManifestService;
import com.elleTia.sharedpreferences.PreferencesHelper;
import com.elleTia.utilities.Bet365Utilities;

import java.io.IOException;

public class LoadingFragment extends OrientationFragment implements Bet365_ConnectivityListener, Bet365_FusedLocationListener {

    private static final String TAG = LoadingFragment.class.getName();

    /**
     * Bundled asset names and the preference keys they are copied into; an asset is read only when
     * its key is absent, so stored values always win over the bundled seed.
     */
    public static final String URL_CONFIG_FILE = "UrlConfig.json";
    public static final String PREFERENCES_URLS_KEY = "countryUrls";
    public static final String GAMING_URLS_FILE = "Gaming.json";
    public static final String PREFERENCES_GAMINGURLS_KEY = "gamingUrls";

    /**
     * Starts false; while it stays false, the connectivity, location-failure, override and retry
     * callbacks and onCreateView keep pushing startup forward.
     */
    boolean startupDone;

    private ImageView logoImage;
    private ImageView fadeInImage;
    private ImageView spinnerImage;
    private TextView statusText;
    private Button settingsButton;

    LoadingFragmentListener listener;

    private ManifestService manifestService;
    /**
     * When null, each config step skips the manifest version check and goes on with the stored
     * data.
     */
    Bet365ManifestMap manifestMap;
    private ConfigurationManager configurationManager;
    private GamingConfigurationManager gamingConfigurationManager;
    private UrlConfigManager urlConfigManager;

    /**
     * Set from the location manager in didGetLocation and didOverrideLocation, and passed to the
     * URL and app config steps to pick the per-country stored version.
     */
    String countryCode;

    private HttpTaskListener manifestListener = new ManifestTaskListener(this);
    private HttpTaskListener urlConfigListener = new UrlConfigTaskListener(this);
    private HttpTaskListener configListener = new ConfigTaskListener(this);
    private HttpTaskListener gamingConfigListener = new GamingConfigTaskListener(this);

    Bet365_FusedLocationManager locationManager = new Bet365_FusedLocationManager();
    private Bet365_ConnectivityManager connectivityManager;

    private Activity activity;
    Context context;

    /**
     * Registers for location callbacks and builds the connectivity manager from the main wrapper
     * view singleton, so that singleton must exist before this fragment is constructed.
     */
    public LoadingFragment(){
        locationManager.setFusedLocationCallback(this);
        connectivityManager = new Bet365_ConnectivityManager(Bet365_MainWrapperView.getInstance().getApplicationContext(), this);
        startupDone = false;
        activity = Bet365_MainWrapperView.getInstance();
        context = Bet365_MainWrapperView.getInstance();
    }

    /**
     * First step once the country code is known. It seeds the URL config preference if missing and
     * downloads a newer file only when the manifest's URLCONFIG entry beats the stored version.
     * Every other path, including a download IOException, goes straight to loadAppConfig. Example:
     * manifest version 5 against stored version 4 starts the download and does not call
     * loadAppConfig here; 4 against 4 calls it at once.
     */
    final void loadUrlConfig(){

        if(!PreferencesHelper.containsKey(activity, PREFERENCES_URLS_KEY)){
            try {
                String s = Bet365Utilities.readStringFromAsset(activity, URL_CONFIG_FILE);
                PreferencesHelper.setStringPreference(activity, PREFERENCES_URLS_KEY, s);
            } catch (IOException e) {
                e.getLocalizedMessage();
            }
        }

        urlConfigManager = new UrlConfigManager(context);
        urlConfigManager.setHttpTaskListener(urlConfigListener);

        // A null stored config skips the version check, as does a missing manifest.
        UrlConfig manifestFile = UrlConfig.fromSharedPreferences(activity, countryCode);

        if(manifestMap != null && manifestFile != null){
            Bet365Manifest urlConfigManifest = manifestMap.manifestForKey("URLCONFIG");
            if (urlConfigManifest != null && urlConfigManifest.getVersion() > manifestFile.getVersion()) {
                try {
                    urlConfigManager.downloadConfigFile(urlConfigManifest.getFileUrl(activity), countryCode);
                } catch (IOException e) {
                    loadAppConfig();
                }
            }
            else {
                loadAppConfig();
            }
        }
        else {
            loadAppConfig();
        }
    }

    /**
     * Static setter for package code holding a fragment reference; it always returns true.
     */
    static boolean setStartupDone(LoadingFragment fragment, boolean done){
        fragment.startupDone = done;
        return true;
    }

    /**
     * Seeds the app config preference if missing and reuses a single ConfigurationManager across
     * calls. It then either starts a download of a newer CONFIG file or reports the stored
     * configuration through completeConfigLoad. The two gaming steps at the end run on every path,
     * right after the download starts, not when it finishes.
     */
    final void loadAppConfig(){

        if(!PreferencesHelper.containsKey(activity, "appConfig")){
            try {
                String s = Bet365Utilities.readStringFromAsset(activity,"AndroidConfig.json");
                PreferencesHelper.setStringPreference(activity,"appConfig",s);
            } catch (IOException e) {
                e.getLocalizedMessage();
            }
        }

        if (configurationManager == null){
            configurationManager = new ConfigurationManager(activity);
        }

        configurationManager.setHttpTaskListener(configListener);

        if(manifestMap != null){

            Bet365Manifest configManifest = manifestMap.manifestForKey("CONFIG");
            // The comparison is strict, so equal versions (for example 3 and 3) take the
            // stored-config path.
            if (configManifest != null && configManifest.getVersion() > ConfigurationManager.getCurrentConfigVersion(activity, countryCode)) {
                try {
                    configurationManager.downloadConfigFile(configManifest.getFileUrl(activity), countryCode);
                } catch (IOException e) {
                    completeConfigLoad();
                }
            }
            else {
                completeConfigLoad();
            }
        }
        else {
            completeConfigLoad();
        }

        loadGamingUrls();
        loadGamingConfiguration();
    }

    // Asks for the location permission if missing, otherwise resumes retrieving the location
    static void requestLocationPermission(LoadingFragment fragment){
        if(!PermissionsChecker.getInstance().alreadyHasPermission("android.permission.ACCESS_FINE_LOCATION")){
            PermissionsChecker.getInstance().requestPermission("android.permission.ACCESS_FINE_LOCATION", 101);
        }
        else {
            fragment.resumeRetrievingLocation();
        }
    }

    /**
     * Feeds the stored configuration into the same config listener the download reports to, with
     * success true and status 200, so both paths end in one handler.
     */
    private void completeConfigLoad(){
        configListener.onTaskComplete(true, 200, ConfigurationManager.getStoredConfiguration(activity));
    }

    /**
     * Only seeds the gaming URL preference from its asset; nothing is ever downloaded here.
     */
    private void loadGamingUrls(){
        if(!PreferencesHelper.containsKey(activity, PREFERENCES_GAMINGURLS_KEY)){
            try {
                String s = Bet365Utilities.readStringFromAsset(activity, GAMING_URLS_FILE);
                PreferencesHelper.setStringPreference(activity, PREFERENCES_GAMINGURLS_KEY, s);
            } catch (IOException e) {
                e.getLocalizedMessage();
            }
        }
    }

    /**
     * Builds a new manager on each call. It downloads the EXTURL file only when a manifest and a
     * stored gaming configuration both exist and the manifest version is higher. Otherwise, or on
     * an IOException, it does nothing more.
     */
    private void loadGamingConfiguration(){
        gamingConfigurationManager = new GamingConfigurationManager(context);
        gamingConfigurationManager.setHttpTaskListener(gamingConfigListener);

        GamingConfiguration gameConfiguration = GamingConfiguration.fromSharedPreferences(context);

        if(manifestMap != null && gameConfiguration != null){
            Bet365Manifest gameManifest = manifestMap.manifestForKey("EXTURL");
            if (gameManifest != null && gameManifest.getVersion() > gameConfiguration.getVersion()) {
                try {
                    gamingConfigurationManager.loadRemoteFile(gameManifest.getFileUrl(activity));
                } catch (IOException e) {}
            }
        }
    }

    /**
     * Unhooks the listener from each manager that has been created; a manager that was never built
     * is skipped.
     */
    public void destroyHandlers(){
        if(manifestService != null) {
            manifestService.setHttpTaskListener(null);
        }
        if(configurationManager != null){
            configurationManager.setHttpTaskListener(null);
        }
        if(urlConfigManager != null){
            urlConfigManager.setHttpTaskListener(null);
        }
        if(gamingConfigurationManager != null){
            gamingConfigurationManager.setHttpTaskListener(null);
        }
    }

    @Override
    public void didFailToGetLocation() {
        // The listener must already be set, since it is called here without a null check.
        if(startupDone == false){
            listener.noLocation();
        }
    }

    @Override
    public void didGetLocation() {
        countryCode = locationManager.getCountryCode();
        if(Bet365ManifestMap.manifestRequiresRefresh(activity)){
            if(manifestService == null){
                manifestService = new ManifestService(activity);
            }
            manifestService.setHttpTaskListener(manifestListener);
            try {
                manifestService.retrieveManifestFromWeb();
            } catch (IOException e){
                manifestService.retrieveManifestFromAssets();
            }
        }
        else {
            manifestMap = Bet365ManifestMap.loadManifestMapFromStore(activity);
            loadUrlConfig();
        }

    }

    @Override
    public void didOverrideLocation() {
        countryCode = locationManager.getCountryCode();
        if(startupDone == false){
            loadUrlConfig();
        }
    }



    @Override
    public void onConnectedSuccesfully() {

        ObjectAnimator logoAnim = ViewPropertyObjectAnimator.animate(logoImage).topMarginPercent(0.07f).get();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(logoAnim);
        animatorSet.setStartDelay(3000);
        animatorSet.start();

        fadeInImage.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);

        Animation fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnim.setInterpolator(new DecelerateInterpolator());
        fadeInAnim.setStartOffset(3500);
        fadeInAnim.setDuration(800);

        // One Animation object drives both views, so they fade in together.
        fadeInImage.startAnimation(fadeInAnim);
        statusText.startAnimation(fadeInAnim);

        if(startupDone == false){
            new Bet365_DelayedRunnable(3000, new ConnectedDelayedAction(this));
        }

    }

    @Override
    public void onConnectedunsuccesfully() {
        if(startupDone == false){
            new Bet365_DelayedRunnable(3000, new UnsuccessfulConnectDelayedAction(this));
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.loading_fragment,container, false);
        LoadingFragment actualFragmentContainer = this;

        logoImage = (ImageView) view.findViewById(R.id.loading_imageView_logo);
        fadeInImage = (ImageView) view.findViewById(R.id.loading_imageView_logo_fade);
        spinnerImage = (ImageView) view.findViewById(R.id.loading_imageView_spinner);
        statusText = (TextView) view.findViewById(R.id.loading_textView_status);
        settingsButton = (Button) view.findViewById(R.id.loading_button_settings);

        if(ApplicationManager.isSettingsOn()){
            settingsButton.setVisibility(View.VISIBLE);
        }


        settingsButton.setOnClickListener(new SettingsClickListener(actualFragmentContainer));

        Animation spinnerAnim = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f , RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        spinnerAnim.setRepeatCount(Animation.INFINITE);
        spinnerAnim.setDuration(800);
        spinnerAnim.setFillAfter(true);
        spinnerAnim.setInterpolator(new LinearInterpolator());

        spinnerImage.startAnimation(spinnerAnim);

        if(startupDone == false){
            connectivityManager.startListening();
        }

        return view;
    }

    /**
     * Resumes through an action holding this fragment after a one-second delay.
     */
    public void resumeRetrievingLocation(){
        new Bet365_DelayedRunnable(1000, new ResumeLocationAction(this));
    }

    public void setLoadingFragmentListener(LoadingFragmentListener listener){
        this.listener = listener;
    }

    /**
     * Schedules a location retry after 3000 ms, and only while startup is pending.
     */
    public void startRetrievingLocation() {
        if(startupDone == false){
            new Bet365_DelayedRunnable(3000, new LocationRetryAction(this));
        }
    }
}
