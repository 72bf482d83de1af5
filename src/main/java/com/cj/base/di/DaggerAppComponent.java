/*
 * Root component that wires the app's singletons from AppModule: the Application, a HttpProxy
 * built from it, an ApiService built from the proxy, and a UserBuz built from the Application and
 * ApiService. Each is wrapped in DoubleCheck, so it is created once, on first get, and shared by
 * everything this component injects. The subcomponent getters hand out new implementation objects,
 * and only the view-model one injects anything. Create it with
 * builder().appModule(module).build().
 */
package com.cj.base.di;

import android.app.Application;

import com.pelralia.lunarnewpad.buz.DeviceBuz;
import com.pelralia.lunarnewpad.buz.DeviceBuz_Factory;
import com.pelralia.lunarnewpad.buz.DeviceBuz_MembersInjector;
import com.pelralia.lunarnewpad.buz.UserBuz;
import com.pelralia.lunarnewpad.buz.UserBuz_Factory;
import com.pelralia.lunarnewpad.http.ApiService;
import com.pelralia.lunarnewpad.vm.ChangePwdVM;
import com.pelralia.lunarnewpad.vm.ChangePwdVM_MembersInjector;
import com.pelralia.lunarnewpad.vm.Dtu4GVM;
import com.pelralia.lunarnewpad.vm.Dtu4GVM_MembersInjector;
import com.pelralia.lunarnewpad.vm.DtuWifiVM;
import com.pelralia.lunarnewpad.vm.DtuWifiVM_MembersInjector;
import com.pelralia.lunarnewpad.vm.LoginVM;
import com.pelralia.lunarnewpad.vm.LoginVM_MembersInjector;
import com.pelralia.lunarnewpad.vm.MainVM;
import com.pelralia.lunarnewpad.vm.MainVM_MembersInjector;
import com.pelralia.lunarnewpad.vm.WifiVM;
import com.pelralia.lunarnewpad.vm.WifiVM_MembersInjector;
import com.cj.base.http.HttpProxy;
import com.cj.base.http.HttpProxy_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  private Provider<Application> provideAppProvider;

  private Provider<HttpProxy> httpProxyProvider;

  private Provider<ApiService> provideApiServiceProvider;

  private Provider<UserBuz> userBuzProvider;

  private DaggerAppComponent(AppModule appModuleParam) {
    initialize(appModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final AppModule appModuleParam) {

    // Order matters: each create call stores the provider it is given, so a provider must be
    // assigned before the one that takes it; reversing the order would store null.
    this.provideAppProvider =
        DoubleCheck.provider(AppModule_ProvideAppFactory.create(appModuleParam));

    this.httpProxyProvider = DoubleCheck.provider(HttpProxy_Factory.create(provideAppProvider));

    this.provideApiServiceProvider =
        DoubleCheck.provider(
            AppModule_ProvideApiServiceFactory.create(appModuleParam, httpProxyProvider));

    // UserBuz takes both the Application and ApiService providers, so it is assigned last.
    this.userBuzProvider =
        DoubleCheck.provider(UserBuz_Factory.create(provideAppProvider, provideApiServiceProvider));
  }

  @Override
  public Application getApplication() {
    return provideAppProvider.get();
  }

  @Override
  public ActivityComponent getActivityComponent() {
    // Returns a new instance on each call; the implementation declares no members and holds no
    // state.
    return new ActivityComponentImpl();
  }

  @Override
  public FragmentComponent getFragmentComponent() {
    return new FragmentComponentImpl();
  }

  @Override
  public VMAComponent getVmaComponent() {
    // A new VMAComponentImpl on each call; it holds no state and reads the outer providers, so all
    // instances inject the same singletons.
    return new VMAComponentImpl();
  }

  @Override
  public VMFComponent getVmfComponent() {
    return new VMFComponentImpl();
  }

  @Override
  public BuzComponent getBuzComponent() {
    return new BuzComponentImpl();
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    public Builder appModule(AppModule appModule) {
      // A null module throws NullPointerException here rather than later in build.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public AppComponent build() {
      // Throws IllegalStateException if appModule was never set.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      return new DaggerAppComponent(appModule);
    }
  }

  private final class ActivityComponentImpl implements ActivityComponent {}

  private final class FragmentComponentImpl implements FragmentComponent {}

  private final class VMAComponentImpl implements VMAComponent {
    /**
     * DeviceBuz is not scoped. Each call builds a new one through its factory and injects the
     * Application and ApiService, so MainVM, DtuWifiVM and Dtu4GVM each get their own.
     */
    private DeviceBuz getDeviceBuz() {
      return injectDeviceBuz(DeviceBuz_Factory.newInstance());
    }

    @Override
    public void bind(LoginVM loginVM) {
      injectLoginVM(loginVM);
    }

    @Override
    public void bind(MainVM mainVM) {
      injectMainVM(mainVM);
    }

    @Override
    public void bind(ChangePwdVM changePwdVM) {
      injectChangePwdVM(changePwdVM);
    }

    @Override
    public void bind(DtuWifiVM dtuWifiVM) {
      injectDtuWifiVM(dtuWifiVM);
    }

    @Override
    public void bind(WifiVM wifiVM) {
      injectWifiVM(wifiVM);
    }

    @Override
    public void bind(Dtu4GVM dtu4GVM) {
      injectDtu4GVM(dtu4GVM);
    }

    /**
     * LoginVM receives the shared Application and UserBuz.
     */
    private LoginVM injectLoginVM(LoginVM instance) {
      LoginVM_MembersInjector.injectApplication(instance, provideAppProvider.get());
      LoginVM_MembersInjector.injectUserBuz(instance, userBuzProvider.get());
      return instance;
    }

    private DeviceBuz injectDeviceBuz(DeviceBuz instance) {
      DeviceBuz_MembersInjector.injectApplication(instance, provideAppProvider.get());
      DeviceBuz_MembersInjector.injectApiService(instance, provideApiServiceProvider.get());
      return instance;
    }

    /**
     * MainVM also receives a freshly built DeviceBuz, which is fully injected before it is handed
     * over.
     */
    private MainVM injectMainVM(MainVM instance) {
      MainVM_MembersInjector.injectApplication(instance, provideAppProvider.get());
      MainVM_MembersInjector.injectUserBuz(instance, userBuzProvider.get());
      MainVM_MembersInjector.injectDeviceBuz(instance, getDeviceBuz());
      return instance;
    }

    private ChangePwdVM injectChangePwdVM(ChangePwdVM instance) {
      ChangePwdVM_MembersInjector.injectApplication(instance, provideAppProvider.get());
      ChangePwdVM_MembersInjector.injectUserBuz(instance, userBuzProvider.get());
      return instance;
    }

    private DtuWifiVM injectDtuWifiVM(DtuWifiVM instance) {
      DtuWifiVM_MembersInjector.injectDeviceBuz(instance, getDeviceBuz());
      DtuWifiVM_MembersInjector.injectApplication(instance, provideAppProvider.get());
      return instance;
    }

    /**
     * WifiVM needs only the Application.
     */
    private WifiVM injectWifiVM(WifiVM instance) {
      WifiVM_MembersInjector.injectApplication(instance, provideAppProvider.get());
      return instance;
    }

    private Dtu4GVM injectDtu4GVM(Dtu4GVM instance) {
      Dtu4GVM_MembersInjector.injectDeviceBuz(instance, getDeviceBuz());
      Dtu4GVM_MembersInjector.injectApplication(instance, provideAppProvider.get());
      return instance;
    }
  }

  /**
   * Declares no members, so it injects nothing.
   */
  private final class VMFComponentImpl implements VMFComponent {}

  private final class BuzComponentImpl implements BuzComponent {}
}
