/*
 * Dagger factory that builds HttpProxy from an Application. get() asks the provider for the
 * Application on every call and passes it to newInstance, so each call makes a fresh HttpProxy and
 * nothing is cached here.
 */
package com.cj.base.http;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HttpProxy_Factory implements Factory<HttpProxy> {
  private final Provider<Application> applicationProvider;

  public HttpProxy_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public HttpProxy get() {
    return newInstance(applicationProvider.get());
  }

  public static HttpProxy_Factory create(Provider<Application> applicationProvider) {
    return new HttpProxy_Factory(applicationProvider);
  }

  public static HttpProxy newInstance(Application application) {
    return new HttpProxy(application);
  }
}
