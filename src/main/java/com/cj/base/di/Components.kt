/*
 * Declares the Dagger subcomponents that AppComponent exposes. Four of them declare nothing.
 * VMAComponent has one bind overload per view model, and each view model calls bind(this) from its
 * init block to fill its @Inject fields.
 */
package com.cj.base.di

import com.pelralia.lunarnewpad.vm.ChangePwdVM
import com.pelralia.lunarnewpad.vm.Dtu4GVM
import com.pelralia.lunarnewpad.vm.DtuWifiVM
import com.pelralia.lunarnewpad.vm.LoginVM
import com.pelralia.lunarnewpad.vm.MainVM
import com.pelralia.lunarnewpad.vm.WifiVM
import dagger.Subcomponent

@Subcomponent
interface ActivityComponent

@Subcomponent
interface FragmentComponent

@Subcomponent
interface VMFComponent

@Subcomponent
interface BuzComponent

/**
 * Injects the view models, which build themselves through ViewModelProvider and bind here.
 */
@Subcomponent
interface VMAComponent {

    /**
     * The overload is chosen by the static type of the argument, so each view model's this selects
     * its own injection method.
     */
    fun bind(loginVM: LoginVM)

    fun bind(mainVM: MainVM)

    fun bind(changePwdVM: ChangePwdVM)

    fun bind(dtuWifiVM: DtuWifiVM)

    fun bind(wifiVM: WifiVM)

    fun bind(dtu4GVM: Dtu4GVM)
}
