/*
 * Produces UserBuz objects for Dagger: get() builds one with the no-argument constructor, then
 * sets its application and apiService fields through the static setters of
 * UserBuz_MembersInjector, using one value from each provider.
 */
package com.pelralia.lunarnewpad.buz;

import android.app.Application;

import com.pelralia.lunarnewpad.http.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserBuz_Factory implements Factory<UserBuz> {
  private final Provider<Application> applicationProvider;

  private final Provider<ApiService> apiServiceProvider;

  public UserBuz_Factory(
      Provider<Application> applicationProvider, Provider<ApiService> apiServiceProvider) {
    this.applicationProvider = applicationProvider;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public UserBuz get() {
    // Nothing is cached here, so each get() returns a distinct UserBuz and asks both providers
    // again.
    UserBuz instance = newInstance();
    UserBuz_MembersInjector.injectApplication(instance, applicationProvider.get());
    UserBuz_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  /**
   * Only wraps the providers; neither provider is called until get() runs.
   */
  public static UserBuz_Factory create(
      Provider<Application> applicationProvider, Provider<ApiService> apiServiceProvider) {
    return new UserBuz_Factory(applicationProvider, apiServiceProvider);
  }

  public static UserBuz newInstance() {
    return new UserBuz();
  }
}
