/*
 * Outcomes the loading screen reports back to its host.
 */
package com.elleTia.fragments;

public interface LoadingFragmentListener {

    void startUpCompleted(Object configuration);

    void noLocation();

    void noInternet();

    void onShowSettings();

}
