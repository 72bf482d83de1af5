/*
 * Screen for changing the password. Each of the three text fields copies its text into ChangePwdVM
 * as it changes, and the save button is enabled only while all three are non-empty. Saving shows a
 * dialog and starts vm.changePwd. The activity then watches changeActionLiveData, closes the
 * dialog on any non-null value, and on true shows a success toast, sets
 * LoginController.toLoginLiveData to true and opens LoginActivity.
 */
package com.pelralia.lunarnewpad.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.pelralia.lunarnewpad.R
import com.pelralia.lunarnewpad.app.LoginController
import com.pelralia.lunarnewpad.vm.ChangePwdVM
import com.cj.base.base.CBaseActivity
import com.cj.base.utils.toast

class ChangePwdActivity : CBaseActivity() {

    companion object {

        @JvmStatic
        fun open(context: Context) {
            val intent = Intent(context, ChangePwdActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Created on first access. NewInstanceFactory builds ChangePwdVM through its no-argument
     * constructor, and the provider keeps that same instance across configuration changes.
     */
    val vm: ChangePwdVM by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(ChangePwdVM::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_pwd)
        findViewById<ImageView>(R.id.iv_back_changepwd).setOnClickListener {
            finish()
        }
        findViewById<EditText>(R.id.et_oldpwd_changepwd).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Every watcher stores its own field in the VM and recomputes the button from all
            // three fields, so an edit in any one field can enable or disable save. For example,
            // with old and new filled but confirm empty, save stays disabled.
            override fun afterTextChanged(s: Editable) {
                vm.oldPwd = s.toString()
                findViewById<TextView>(R.id.tv_save_changepwd).isEnabled =
                    s.toString().isNotEmpty() && findViewById<EditText>(R.id.et_newpwd_changepwd).text.toString()
                        .isNotEmpty() && findViewById<EditText>(R.id.et_confirmpwd_changepwd).text.toString().isNotEmpty()
            }
        })
        findViewById<EditText>(R.id.et_newpwd_changepwd).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Same rule as the old-password watcher, with this field's text taken from the edit
            // event instead of read back from the view.
            override fun afterTextChanged(s: Editable) {
                vm.newPwd = s.toString()
                findViewById<TextView>(R.id.tv_save_changepwd).isEnabled =
                    s.toString().isNotEmpty() && findViewById<EditText>(R.id.et_oldpwd_changepwd).text.toString()
                        .isNotEmpty() && findViewById<EditText>(R.id.et_confirmpwd_changepwd).text.toString().isNotEmpty()
            }
        })
        findViewById<EditText>(R.id.et_confirmpwd_changepwd).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                vm.confirmPwd = s.toString()
                findViewById<TextView>(R.id.tv_save_changepwd).isEnabled =
                    s.toString().isNotEmpty() && findViewById<EditText>(R.id.et_newpwd_changepwd).text.toString()
                        .isNotEmpty() && findViewById<EditText>(R.id.et_oldpwd_changepwd).text.toString().isNotEmpty()
            }
        })
        findViewById<TextView>(R.id.tv_save_changepwd).setOnClickListener {
            // The dialog opens before the request starts, and only a non-null value from
            // changeActionLiveData dismisses it.
            showDialog()
            vm.changePwd()
        }

        // With the activity as owner, results arrive only while it is at least started, and
        // observation ends on destroy. A false value only closes the dialog and leaves the fields
        // as typed.
        vm.changeActionLiveData.observe(this) {
            if (it != null) {
                dismissDialog()
                if (it) {
                    toast(getString(R.string.changepwd_success))
                    // Observer callbacks run on the main thread, which LiveData.setValue requires.
                    LoginController.toLoginLiveData.value = true
                    LoginActivity.open(this)
                }
            }
        }
    }
}
