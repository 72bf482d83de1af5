/*
 * Login screen that copies the username and password fields into LoginVM as they change, enabling
 * the login button only while both are non-empty. At start, saved values under login_username and
 * login_pwd are loaded from Hawk into the fields. Pressing login shows a dialog and calls
 * vm.login(). The result returns through loginActionLiveData, where true opens MainActivity and
 * closes this screen.
 */
package com.pelralia.lunarnewpad.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.pelralia.lunarnewpad.R
import com.pelralia.lunarnewpad.vm.LoginVM
import com.cj.base.base.CBaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.orhanobut.hawk.Hawk

class LoginActivity : CBaseActivity() {

    val vm by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(
            LoginVM::class.java
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        ImmersionBar.with(this)
            .barEnable(true)
            .init()

        findViewById<EditText>(R.id.et_username_login).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                vm.name = s.toString()
                // Reads the other field directly, so for example name "a" with an empty password
                // keeps the button disabled.
                findViewById<TextView>(R.id.tv_login_login).isEnabled = s.toString().length > 0 && findViewById<EditText>(R.id.et_pwd_login).text.toString().length > 0
            }
        })

        findViewById<EditText>(R.id.et_pwd_login).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                vm.pwd = s.toString()
                findViewById<TextView>(R.id.tv_login_login).isEnabled = s.toString().length > 0 && findViewById<EditText>(R.id.et_username_login).text.toString().length > 0
            }
        })

        // Runs after both watchers are attached, so setText fires afterTextChanged and fills
        // vm.name, vm.pwd and the button state from the saved values. A stored null becomes an
        // empty string.
        if (Hawk.contains("login_username")) {
            findViewById<EditText>(R.id.et_username_login).setText(Hawk.get<CharSequence>("login_username") ?: "")
        }
        if (Hawk.contains("login_pwd")) {
            findViewById<EditText>(R.id.et_pwd_login).setText(Hawk.get<CharSequence>("login_pwd") ?: "")
        }

        findViewById<TextView>(R.id.tv_login_login).setOnClickListener {
            showDialog()
            vm.login()
        }

        // A null value is skipped and leaves the dialog showing. False only dismisses it, while
        // true also opens MainActivity and finishes so back does not return here.
        vm.loginActionLiveData.observe(this, Observer {
            it?.let {
                dismissDialog()
                if (it) {
                    MainActivity.open(this@LoginActivity)
                    finish()
                }
            }
        })
    }

    /**
     * Returns false to the base class hook, since ImmersionBar sets up the status bar in onCreate.
     */
    override fun needSetStatusBarColor(): Boolean {
        return false
    }

    /**
     * Starts the screen with no extras or flags.
     */
    companion object {
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }

}
