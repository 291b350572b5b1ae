/*
 * Provides SetCookieInterceptor objects through one factory instance kept in InstanceHolder;
 * newResponseInterceptor(), provide() and get() each create a new interceptor, so two calls never
 * return the same object.
 */
package com.calbeza.core.network;

import com.calbeza.core.network.okhttp3.SetCookieInterceptor;
import dagger.internal.Provider;

public final class ResponseInterceptorFactory implements Provider {
  public static ResponseInterceptorFactory getInstance() {
    return ResponseInterceptorFactory.InstanceHolder.INSTANCE;
  }

  public static SetCookieInterceptor newResponseInterceptor() {
    return new SetCookieInterceptor();
  }

  public SetCookieInterceptor provide() {
    return newResponseInterceptor();
  }

  /**
   * Returns Object, so callers of this path must cast to SetCookieInterceptor.
   */
  @Override
  public Object get() {
    return newResponseInterceptor();
  }

  public static final class InstanceHolder {
    static final ResponseInterceptorFactory INSTANCE = new ResponseInterceptorFactory();

    private InstanceHolder() {
    }
  }
}
