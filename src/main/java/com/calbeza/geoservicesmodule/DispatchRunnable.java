package com.calbeza.geoservicesmodule;

import com.google.firebase.messaging.FirebaseMessaging;

public final class DispatchRunnable implements Runnable {

    public final int i;
    public final Object x;

    public DispatchRunnable(Object obj, int i) {
        this.i = i;
        this.x = obj;
    }

    @Override
    public final void run() {
        // Only case 0 is explicit. Every other i runs the FirebaseMessaging branch, so x must then
        // be a FirebaseMessaging.
        switch (i) {
            case 0:
                GeoServicesHelper geoServicesHelper = (GeoServicesHelper) x;
                GeoServicesHelper.start(geoServicesHelper);
                return;
        }
        FirebaseMessaging firebaseMessaging = (FirebaseMessaging) x;

        FirebaseMessaging.c(firebaseMessaging);
    }


}
