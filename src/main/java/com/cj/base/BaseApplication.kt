/*
 * Sets up shared services when the process starts. onCreate stores the instance, builds the Dagger
 * AppComponent from an AppModule over this application, and starts Hawk storage and the logger.
 * The companion exposes the instance and the component to code without a Context; reading either
 * before onCreate throws, since both are lateinit.
 */
package com.cj.base

import android.app.Application
import com.cj.base.di.AppComponent
import com.cj.base.di.AppModule
import com.cj.base.di.DaggerAppComponent
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger

open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        appComponent = DaggerAppComponent.builder().appModule(AppModule(this)).build()
        Hawk.init(this).build()
        // Logger's adapters are static: start from none, so a second start adds no duplicate.
        Logger.clearLogAdapters()
        Logger.addLogAdapter(AndroidLogAdapter())
    }

    companion object {
        private lateinit var instance: Application

        @JvmStatic
        lateinit var appComponent: AppComponent

        @JvmStatic
        fun getApplication(): Application = instance
    }
}
