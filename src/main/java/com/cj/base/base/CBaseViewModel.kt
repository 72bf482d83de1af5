/*
 * A base view model that gives subclasses the VMAComponent from the application's AppComponent, so
 * their init blocks can inject themselves.
 */
package com.cj.base.base

import androidx.lifecycle.ViewModel
import com.cj.base.BaseApplication
import com.cj.base.di.VMAComponent

open class CBaseViewModel : ViewModel() {

    fun getVmaComponent(): VMAComponent = BaseApplication.appComponent.getVmaComponent()
}
