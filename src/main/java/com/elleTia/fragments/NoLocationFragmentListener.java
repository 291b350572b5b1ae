/*
 * Callbacks for the no-location screen's three button actions.
 */
package com.elleTia.fragments;

public interface NoLocationFragmentListener {

    void openSettingsForLocation();

    void retryStartup();

    void visitBet365InSafari();
}
