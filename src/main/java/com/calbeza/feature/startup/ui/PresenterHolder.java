/*
 * Pairs StartUpViewModel's qualified class name with a package-private static presenter field.
 */
package com.calbeza.feature.startup.ui;

public final class PresenterHolder {
  public static String presenterClassName = "com.calbeza.feature.startup.ui.StartUpViewModel";

  static StartUpViewModel presenter;
}
