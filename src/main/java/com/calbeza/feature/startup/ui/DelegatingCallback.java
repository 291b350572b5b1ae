package com.calbeza.feature.startup.ui;

import android.graphics.Canvas;

import com.calbeza.geolocationmodule.GoogleLocationProvider;
import com.braze.models.cards.ICardListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.material.canvas.CanvasCompat;
import com.google.android.material.carousel.MaskableFrameLayout;

// Forwards library callbacks to static handlers that take the wrapped target
public final class DelegatingCallback implements OnFailureListener, CanvasCompat.CanvasOperation, ICardListener {
  /**
   * Typed as Object, and each callback casts it. A target of the wrong type throws
   * ClassCastException only when that callback fires.
   */
  public final Object target;
  public DelegatingCallback(Object target) { this.target = target; }
  @Override
  public void onFailure(Exception error) {
    // The failure exception is passed through as received, together with the cast target.
    GoogleLocationProvider.onLastLocationFailed((GoogleLocationProvider) this.target, error);
  }
  @Override
  public void run(Canvas canvas) {
    // The canvas is handed on as received.
    MaskableFrameLayout.b((MaskableFrameLayout) this.target, canvas);
  }
}
