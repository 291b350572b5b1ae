/*
 * Base for the screen fragments. When flagged as a phone, it requests one activity orientation on
 * resume and another on pause, both portrait unless setOrientations changes them. isPhone defaults
 * to false, so nothing is requested until setIsPhone(true), and each request is made before the
 * superclass call.
 */
package com.elleTia.fragments;

import android.app.Fragment;
import android.content.pm.ActivityInfo;

public class OrientationFragment extends Fragment {

    private boolean isPhone = false;
    private int resumeOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private int pauseOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    @Override
    public void onPause() {
        if(isPhone){
            getActivity().setRequestedOrientation(pauseOrientation);
        }
        super.onPause();
    }


    @Override
    public void onResume() {
        if(isPhone){
            getActivity().setRequestedOrientation(resumeOrientation);
        }
        super.onResume();
    }

    public void setIsPhone(boolean isPhone) {
        this.isPhone = isPhone;
    }

    public void setOrientations(int resumeOrientation, int pauseOrientation) {
        this.resumeOrientation = resumeOrientation;
        this.pauseOrientation = pauseOrientation;
    }
}
