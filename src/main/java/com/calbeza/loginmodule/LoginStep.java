/*
 * Declares a single step that acts on a given LoginView.
 */
package com.calbeza.loginmodule;

public interface LoginStep {
   void apply(LoginView loginView);
}
