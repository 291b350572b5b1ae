/*
 * Shows the no-internet screen and wires its retry button to a click listener built with this
 * fragment. The host's listener is stored through setNoInternetFragmentListener in a
 * package-private field.
 */
package com.elleTia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elleTia.R;

public class NoInternetFragment extends OrientationFragment {

    private Button retryButton;

    /**
     * Null until the setter is called.
     */
    NoInternetFragmentListener listener;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.no_internet_fragment,container, false);

        final NoInternetFragment actualFragmentContainer = this;
        retryButton = (Button) view.findViewById(R.id.no_internet_button);

        retryButton.setOnClickListener(new RetryInternetClickListener(actualFragmentContainer));

        return view;
    }

    public void setNoInternetFragmentListener(NoInternetFragmentListener listener) {
        this.listener = listener;
    }
}
