/*
 * The app-wide Dagger component, built in BaseApplication from AppModule. It exposes the
 * Application and each subcomponent, and the subcomponents share its singletons, such as HttpProxy
 * and ApiService.
 */
package com.cj.base.di

import android.app.Application
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {

    fun getApplication(): Application

    fun getActivityComponent(): ActivityComponent

    fun getFragmentComponent(): FragmentComponent

    fun getVmaComponent(): VMAComponent

    fun getVmfComponent(): VMFComponent

    fun getBuzComponent(): BuzComponent
}
