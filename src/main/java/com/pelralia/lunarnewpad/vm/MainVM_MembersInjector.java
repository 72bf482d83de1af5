/*
 * Fills three fields of a MainVM created elsewhere: application, userBuz and deviceBuz, so this
 * view model reaches both the user and device layers once injectMembers has run. Each call draws
 * one fresh value from every provider and stores it through its static setter, and callers holding
 * a value already can use those setters one at a time.
 */
package com.pelralia.lunarnewpad.vm;

import android.app.Application;

import com.pelralia.lunarnewpad.buz.DeviceBuz;
import com.pelralia.lunarnewpad.buz.UserBuz;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainVM_MembersInjector implements MembersInjector<MainVM> {
  private final Provider<Application> applicationProvider;

  private final Provider<UserBuz> userBuzProvider;

  private final Provider<DeviceBuz> deviceBuzProvider;

  public MainVM_MembersInjector(
      Provider<Application> applicationProvider,
      Provider<UserBuz> userBuzProvider,
      Provider<DeviceBuz> deviceBuzProvider) {
    this.applicationProvider = applicationProvider;
    this.userBuzProvider = userBuzProvider;
    this.deviceBuzProvider = deviceBuzProvider;
  }

  public static MembersInjector<MainVM> create(
      Provider<Application> applicationProvider,
      Provider<UserBuz> userBuzProvider,
      Provider<DeviceBuz> deviceBuzProvider) {
    return new MainVM_MembersInjector(applicationProvider, userBuzProvider, deviceBuzProvider);
  }

  @Override
  public void injectMembers(MainVM instance) {
    // Order is application, then userBuz, then deviceBuz; a provider that throws leaves the later
    // fields unset, and nulls are stored unchecked.
    injectApplication(instance, applicationProvider.get());
    injectUserBuz(instance, userBuzProvider.get());
    injectDeviceBuz(instance, deviceBuzProvider.get());
  }

  public static void injectApplication(MainVM instance, Application application) {
    // Plain field writes like this one need the MainVM fields to be non-private; a null instance
    // throws NullPointerException.
    instance.application = application;
  }

  public static void injectUserBuz(MainVM instance, UserBuz userBuz) {
    instance.userBuz = userBuz;
  }

  public static void injectDeviceBuz(MainVM instance, DeviceBuz deviceBuz) {
    instance.deviceBuz = deviceBuz;
  }
}
