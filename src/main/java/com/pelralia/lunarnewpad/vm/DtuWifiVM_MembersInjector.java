/*
 * Fills the deviceBuz and application fields of a DtuWifiVM that is created elsewhere, so the view
 * model cannot reach DeviceBuz until injectMembers has run. Each call draws a fresh value from
 * both providers and stores it through a static setter.
 */
package com.pelralia.lunarnewpad.vm;

import android.app.Application;

import com.pelralia.lunarnewpad.buz.DeviceBuz;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DtuWifiVM_MembersInjector implements MembersInjector<DtuWifiVM> {
  private final Provider<DeviceBuz> deviceBuzProvider;

  private final Provider<Application> applicationProvider;

  public DtuWifiVM_MembersInjector(
      Provider<DeviceBuz> deviceBuzProvider, Provider<Application> applicationProvider) {
    this.deviceBuzProvider = deviceBuzProvider;
    this.applicationProvider = applicationProvider;
  }

  public static MembersInjector<DtuWifiVM> create(
      Provider<DeviceBuz> deviceBuzProvider, Provider<Application> applicationProvider) {
    return new DtuWifiVM_MembersInjector(deviceBuzProvider, applicationProvider);
  }

  @Override
  public void injectMembers(DtuWifiVM instance) {
    // DeviceBuz is requested and stored before Application; nulls from either provider are kept as
    // is, since no setter checks them.
    injectDeviceBuz(instance, deviceBuzProvider.get());
    injectApplication(instance, applicationProvider.get());
  }

  public static void injectDeviceBuz(DtuWifiVM instance, DeviceBuz deviceBuz) {
    // A plain field write from another class, so the field must not be private in DtuWifiVM; a
    // null instance throws NullPointerException.
    instance.deviceBuz = deviceBuz;
  }

  public static void injectApplication(DtuWifiVM instance, Application application) {
    instance.application = application;
  }
}
