/*
 * Holds GreenScreenViewModel's qualified class name plus a static screen field.
 */
package com.calbeza.feature.startup.ui.greenscreen;

public final class GreenScreenHolder {
  public static String screenClassName = "com.calbeza.feature.startup.ui.greenscreen.GreenScreenViewModel";

  static GreenScreenViewModel screen;
}
