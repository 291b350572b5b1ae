package com.calbeza.geoservicesmodule;

public final class DispatchRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public DispatchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Only case 0 is explicit.
        switch (kind) {
            case 0:
                GeoServicesHelper geoServicesHelper = (GeoServicesHelper) target;
                GeoServicesHelper.start(geoServicesHelper);
                return;
        }
        // Other values of kind ran a lambda inside FirebaseMessaging that the published library
        // does not expose, so they do nothing here.
    }


}
