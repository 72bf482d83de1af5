/*
 * Supplies AppComponent's root bindings: the Application passed to the constructor, and the
 * ApiService taken from HttpProxy, which Dagger builds through its injected constructor. Both are
 * kept one per component.
 */
package com.cj.base.di

import android.app.Application
import com.cj.base.http.HttpProxy
import com.pelralia.lunarnewpad.http.ApiService
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AppModule(private val application: Application) {

    @Provides
    @Singleton
    fun provideApp(): Application = application

    @Provides
    @Singleton
    fun provideApiService(httpProxy: HttpProxy): ApiService = httpProxy.apiService
}
