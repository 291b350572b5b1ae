/*
 * Dagger members injector that fills a LoginView's loginAPI field with a LoginController. It takes
 * a controller provider at construction and reads it once per injectMembers call.
 */
package com.calbeza.loginmodule;

import app.member.LoginController;
import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

/**
 * Sets LoginView.loginAPI after construction; that field must stay non-private for this direct
 * assignment to compile.
 */
public final class LoginViewMembersInjector implements MembersInjector<LoginView> {
   private final Provider<LoginController> provider;

   public LoginViewMembersInjector(Provider<LoginController> provider) {
      this.provider = provider;
   }

   public static MembersInjector<LoginView> create(Provider<LoginController> controller) {
      return new LoginViewMembersInjector(controller);
   }

   /**
    * Wraps a javax.inject Provider with Providers.asDaggerProvider so either provider type builds
    * the same injector.
    */
   public static MembersInjector<LoginView> createFromLazy(javax.inject.Provider<LoginController> controller) {
      return new LoginViewMembersInjector(Providers.asDaggerProvider(controller));
   }

   /**
    * Static path for assigning a known controller without going through a provider.
    */
   public static void injectController(LoginView loginView, LoginController controller) {
      loginView.loginAPI = controller;
   }

   @Override
   public final void injectMembers(LoginView instance) {
      // get() runs on every injection, so whether instances share a controller depends on the
      // provider's scope.
      instance.loginAPI = provider.get();
   }
}
