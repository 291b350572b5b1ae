/*
 * Mirrors GreenScreenHolder: a mutable class-name string and a static GreenScreenViewModel field.
 */
package com.calbeza.feature.startup.ui.greenscreen;

public final class GreenScreenHolderAlt {
  public static String screenClassName = "com.calbeza.feature.startup.ui.greenscreen.GreenScreenViewModel";

  static GreenScreenViewModel screen;
}
