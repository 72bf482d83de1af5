/*
 * Produces DeviceBuz objects for Dagger: get() builds one with the no-argument constructor, then
 * sets its application and apiService fields through the static setters of
 * DeviceBuz_MembersInjector, using one value from each provider.
 */
package com.pelralia.lunarnewpad.buz;

import android.app.Application;

import com.pelralia.lunarnewpad.http.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceBuz_Factory implements Factory<DeviceBuz> {
  private final Provider<Application> applicationProvider;

  private final Provider<ApiService> apiServiceProvider;

  public DeviceBuz_Factory(
      Provider<Application> applicationProvider, Provider<ApiService> apiServiceProvider) {
    this.applicationProvider = applicationProvider;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public DeviceBuz get() {
    // Nothing is cached here, so each get() returns a distinct DeviceBuz and asks both providers
    // again.
    DeviceBuz instance = newInstance();
    DeviceBuz_MembersInjector.injectApplication(instance, applicationProvider.get());
    DeviceBuz_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  /**
   * Only wraps the providers; neither provider is called until get() runs.
   */
  public static DeviceBuz_Factory create(
      Provider<Application> applicationProvider, Provider<ApiService> apiServiceProvider) {
    return new DeviceBuz_Factory(applicationProvider, apiServiceProvider);
  }

  public static DeviceBuz newInstance() {
    return new DeviceBuz();
  }
}
