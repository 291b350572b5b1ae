package com.calbeza.geolocationmodule;

import android.location.Location;

import java.util.function.Consumer;

/**
 * Raw Consumer adapter. It forwards each Location, along with the captured provider and name, to
 * onCurrentLocation.
 */
public final class LocationConsumer implements Consumer<Location> {

    public final AndroidLocationProvider provider;

    public final String providerName;

    public LocationConsumer(AndroidLocationProvider provider, String providerName) {
        this.provider = provider;
        this.providerName = providerName;
    }

    @Override
    public final void accept(Location location) {
        // A non-Location argument throws ClassCastException in the bridge method, while null passes
        // through.
        AndroidLocationProvider.Companion.onCurrentLocation(this.provider, this.providerName, location);
    }
}
