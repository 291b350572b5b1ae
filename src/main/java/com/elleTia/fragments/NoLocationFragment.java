/*
 * Shows the no-location screen with three buttons, each wired to its own click listener built with
 * this fragment. On resume it asks the host listener to retry startup, but only when a listener is
 * set and retryAllowed is true. retryAllowed starts false and is changed through the static
 * setRetryAllowed.
 */
package com.elleTia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elleTia.R;

public class NoLocationFragment extends OrientationFragment {

    private Button retryButton;
    private Button settingsButton;
    private Button safariButton;

    NoLocationFragmentListener listener;

    boolean retryAllowed = false;

    /**
     * Static setter for package code; it always returns true.
     */
    static boolean setRetryAllowed(NoLocationFragment fragment, boolean allowed){
        fragment.retryAllowed = allowed;
        return true;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.no_location_fragment,container, false);
        final NoLocationFragment actualFragmentContainer = this;

        settingsButton = (Button) view.findViewById(R.id.no_location_button_settings);
        settingsButton.setOnClickListener(new OpenLocationSettingsClickListener(actualFragmentContainer));

        safariButton = (Button) view.findViewById(R.id.no_button_button_visitSafari);
        safariButton.setOnClickListener(new VisitSafariClickListener(actualFragmentContainer));

        retryButton = (Button) view.findViewById(R.id.no_location_button_retry);
        retryButton.setOnClickListener(new RetryLocationClickListener(actualFragmentContainer));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a listener, or before retry is allowed, resuming only does the base class's
        // orientation handling.
        if(listener != null && retryAllowed){
            listener.retryStartup();
        }
    }

     public void setNoLocationFragmentListener(NoLocationFragmentListener listener) {
        this.listener = listener;
    }


}
