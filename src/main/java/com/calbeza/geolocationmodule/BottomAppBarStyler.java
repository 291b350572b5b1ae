/*
 * Clears a BottomAppBar's ambient outline shadow by setting its colour to 0, fully transparent.
 */
package com.calbeza.geolocationmodule;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class BottomAppBarStyler {
  public static void clearAmbientShadow(BottomAppBar bar) {
    bar.setOutlineAmbientShadowColor(0);
  }
}
