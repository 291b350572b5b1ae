/*
 * Provides LoginManager2 as the LoginController through one shared factory instance; each of
 * newLoginService(), provide() and get() constructs a new LoginManager2.
 */
package com.calbeza.di;

import app.member.LoginController;
import com.calbeza.loginmodule.LoginManager2;
import dagger.internal.Provider;

public final class LoginServiceFactory implements Provider {
  public static LoginServiceFactory getInstance() {
    return LoginServiceFactory.InstanceHolder.INSTANCE;
  }

  /**
   * The declared return type is LoginController, so callers do not depend on LoginManager2.
   */
  public static LoginController newLoginService() {
    return new LoginManager2();
  }

  public LoginController provide() {
    return newLoginService();
  }

  @Override
  public Object get() {
    return newLoginService();
  }

  public static final class InstanceHolder {
    static final LoginServiceFactory INSTANCE = new LoginServiceFactory();

    private InstanceHolder() {
    }
  }
}
