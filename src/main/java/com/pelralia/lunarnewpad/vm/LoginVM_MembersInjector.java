/*
 * Fills the application and userBuz fields of a LoginVM that is created elsewhere, so the view
 * model has no usable UserBuz until injectMembers has run. Each call draws a fresh value from both
 * providers and stores it through a static setter.
 */
package com.pelralia.lunarnewpad.vm;

import android.app.Application;

import com.pelralia.lunarnewpad.buz.UserBuz;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginVM_MembersInjector implements MembersInjector<LoginVM> {
  private final Provider<Application> applicationProvider;

  private final Provider<UserBuz> userBuzProvider;

  public LoginVM_MembersInjector(
      Provider<Application> applicationProvider, Provider<UserBuz> userBuzProvider) {
    this.applicationProvider = applicationProvider;
    this.userBuzProvider = userBuzProvider;
  }

  public static MembersInjector<LoginVM> create(
      Provider<Application> applicationProvider, Provider<UserBuz> userBuzProvider) {
    return new LoginVM_MembersInjector(applicationProvider, userBuzProvider);
  }

  @Override
  public void injectMembers(LoginVM instance) {
    // Application is stored before userBuz; a null from either provider is kept as is.
    injectApplication(instance, applicationProvider.get());
    injectUserBuz(instance, userBuzProvider.get());
  }

  public static void injectApplication(LoginVM instance, Application application) {
    // A plain field write from another class, so the field must not be private in LoginVM; a null
    // instance throws NullPointerException.
    instance.application = application;
  }

  public static void injectUserBuz(LoginVM instance, UserBuz userBuz) {
    instance.userBuz = userBuz;
  }
}
