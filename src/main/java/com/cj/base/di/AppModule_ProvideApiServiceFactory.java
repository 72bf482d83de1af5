/*
 * Dagger factory that produces the ApiService. On each get it fetches a HttpProxy from its
 * provider and passes it to AppModule.provideApiService. A null from the module fails through
 * Preconditions.checkNotNull with the message below. DaggerAppComponent wraps this factory in
 * DoubleCheck, so there the module method runs once.
 */
package com.cj.base.di;

import com.pelralia.lunarnewpad.http.ApiService;
import com.cj.base.http.HttpProxy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideApiServiceFactory implements Factory<ApiService> {
  private final AppModule module;

  private final Provider<HttpProxy> httpProxyProvider;

  public AppModule_ProvideApiServiceFactory(
      AppModule module, Provider<HttpProxy> httpProxyProvider) {
    this.module = module;
    this.httpProxyProvider = httpProxyProvider;
  }

  @Override
  public ApiService get() {
    // Each call asks the proxy provider again; any caching comes from the wrapper around this
    // factory.
    return provideApiService(module, httpProxyProvider.get());
  }

  public static AppModule_ProvideApiServiceFactory create(
      AppModule module, Provider<HttpProxy> httpProxyProvider) {
    return new AppModule_ProvideApiServiceFactory(module, httpProxyProvider);
  }

  public static ApiService provideApiService(AppModule instance, HttpProxy httpProxy) {
    return Preconditions.checkNotNull(
        instance.provideApiService(httpProxy), "Cannot return null from a non-@Nullable @Provides method");
  }
}
