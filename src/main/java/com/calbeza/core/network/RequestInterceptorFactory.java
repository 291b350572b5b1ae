/*
 * Provides AppCookieJar objects through a single factory reached by getInstance();
 * newRequestInterceptor(), provide() and get() each construct a new AppCookieJar, and get()
 * returns it typed as Object.
 */
package com.calbeza.core.network;

import com.calbeza.core.network.okhttp3.AppCookieJar;
import dagger.internal.Provider;

public final class RequestInterceptorFactory implements Provider {
  public static RequestInterceptorFactory getInstance() {
    return RequestInterceptorFactory.InstanceHolder.INSTANCE;
  }

  /**
   * Static, so callers need no factory instance.
   */
  public static AppCookieJar newRequestInterceptor() {
    return new AppCookieJar();
  }

  public AppCookieJar provide() {
    return newRequestInterceptor();
  }

  @Override
  public Object get() {
    return newRequestInterceptor();
  }

  public static final class InstanceHolder {
    static final RequestInterceptorFactory INSTANCE = new RequestInterceptorFactory();

    private InstanceHolder() {
    }
  }
}
