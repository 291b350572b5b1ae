package com.calbeza.feature.startup.ui;

import com.calbeza.geolocationmodule.GoogleLocationProvider;
import com.google.android.gms.tasks.OnFailureListener;

// Forwards a library callback to a static handler that takes the wrapped target
public final class DelegatingCallback implements OnFailureListener {
  /**
   * Typed as Object, and the callback casts it. A target of the wrong type throws
   * ClassCastException only when the callback fires.
   */
  public final Object target;
  public DelegatingCallback(Object target) { this.target = target; }
  @Override
  public void onFailure(Exception error) {
    // The failure exception is passed through as received, together with the cast target.
    GoogleLocationProvider.onLastLocationFailed((GoogleLocationProvider) this.target, error);
  }
}
