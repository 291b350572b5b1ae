/*
 * Shows the restricted-country screen and wires its email and call buttons to click listeners
 * built with this fragment. The host's listener is kept in a package-private field set through
 * setRestrictedCountryFragmentListener.
 */
package com.elleTia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elleTia.R;

public class RestrictedCountryFragment extends OrientationFragment {

    private Button emailButton;
    private Button callButton;

    /**
     * Null until the setter is called.
     */
    RestrictedCountryFragmentListener listener;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.restricted_country_fragment,container, false);
        final RestrictedCountryFragment actualFragment = this;

        emailButton = (Button) view.findViewById(R.id.restricted_country_button_email);
        emailButton.setOnClickListener(new EmailCustomerServicesClickListener(actualFragment));

        callButton = (Button) view.findViewById(R.id.restricted_country_button_call);
        callButton.setOnClickListener(new CallCustomerServicesClickListener(actualFragment));

        return view;
    }

    public void setRestrictedCountryFragmentListener(RestrictedCountryFragmentListener listener) {
        this.listener = listener;
    }

}
