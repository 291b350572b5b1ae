package com.calbeza.geoservicesmodule;

public final class DispatchRunnable implements Runnable {

    public final int i;
    public final Object x;

    public DispatchRunnable(Object obj, int i) {
        this.i = i;
        this.x = obj;
    }

    @Override
    public final void run() {
        // Only case 0 is explicit.
        switch (i) {
            case 0:
                GeoServicesHelper geoServicesHelper = (GeoServicesHelper) x;
                GeoServicesHelper.start(geoServicesHelper);
                return;
        }
        // Other values of i ran a lambda inside FirebaseMessaging that the published library
        // does not expose, so they do nothing here.
    }


}
