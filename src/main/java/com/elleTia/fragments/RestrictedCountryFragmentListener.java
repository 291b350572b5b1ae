/*
 * The two customer-service contact actions offered on the restricted-country screen.
 */
package com.elleTia.fragments;

public interface RestrictedCountryFragmentListener {

    void callCustomerServices();

    void emailCustomerServices();

}
