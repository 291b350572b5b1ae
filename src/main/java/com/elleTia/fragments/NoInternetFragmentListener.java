/*
 * Single callback for asking to check the internet connection again.
 */
package com.elleTia.fragments;

public interface NoInternetFragmentListener {

    void tryAgainForInternetConnection();
}
