/*
 * Fills the application and apiService fields of a UserBuz that already exists. injectMembers
 * takes one value from each provider and hands it to a static setter, and UserBuz_Factory calls
 * those same setters directly, so both paths set the fields the same way.
 */
package com.pelralia.lunarnewpad.buz;

import android.app.Application;

import com.pelralia.lunarnewpad.http.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserBuz_MembersInjector implements MembersInjector<UserBuz> {
  private final Provider<Application> applicationProvider;

  private final Provider<ApiService> apiServiceProvider;

  public UserBuz_MembersInjector(
      Provider<Application> applicationProvider, Provider<ApiService> apiServiceProvider) {
    this.applicationProvider = applicationProvider;
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<UserBuz> create(
      Provider<Application> applicationProvider, Provider<ApiService> apiServiceProvider) {
    return new UserBuz_MembersInjector(applicationProvider, apiServiceProvider);
  }

  @Override
  public void injectMembers(UserBuz instance) {
    // Application is set before apiService; a null from either provider is stored as is, because
    // neither setter checks its argument.
    injectApplication(instance, applicationProvider.get());
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApplication(UserBuz instance, Application application) {
    // A plain field write from another class, so the field must not be private in UserBuz; a null
    // instance throws NullPointerException here.
    instance.application = application;
  }

  public static void injectApiService(UserBuz instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
