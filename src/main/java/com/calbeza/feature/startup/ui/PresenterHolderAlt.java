/*
 * Same shape as PresenterHolder: a mutable class-name string and a static StartUpViewModel field.
 */
package com.calbeza.feature.startup.ui;

public final class PresenterHolderAlt {
  public static String presenterClassName = "com.calbeza.feature.startup.ui.StartUpViewModel";

  static StartUpViewModel presenter;
}
