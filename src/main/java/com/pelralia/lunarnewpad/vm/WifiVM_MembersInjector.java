/*
 * Sets only the application field of a WifiVM created elsewhere; injectMembers draws a fresh value
 * from the one provider each time and stores it through the static setter.
 */
package com.pelralia.lunarnewpad.vm;

import android.app.Application;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WifiVM_MembersInjector implements MembersInjector<WifiVM> {
  private final Provider<Application> applicationProvider;

  public WifiVM_MembersInjector(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  public static MembersInjector<WifiVM> create(Provider<Application> applicationProvider) {
    return new WifiVM_MembersInjector(applicationProvider);
  }

  @Override
  public void injectMembers(WifiVM instance) {
    // A null from the provider is stored unchecked, and a null instance throws
    // NullPointerException in the setter.
    injectApplication(instance, applicationProvider.get());
  }

  public static void injectApplication(WifiVM instance, Application application) {
    instance.application = application;
  }
}
