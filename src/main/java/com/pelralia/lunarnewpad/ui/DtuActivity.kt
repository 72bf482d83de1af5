/*
 * Shows a four-slot DTU screen driven by one of two view models, picked by the "type" intent
 * extra: 0 uses DtuWifiVM and 1 uses Dtu4GVM. While a dialog is showing, the chosen view model is
 * asked for firmware. When its url result arrives as true, its listener is started. Each view
 * model exposes lists of LiveData for message beans and status codes, and the list index picks the
 * slot. Messages go to that slot's CmdView, and status codes recolour it and hide its placeholder
 * icon and label.
 */
package com.pelralia.lunarnewpad.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.pelralia.lunarnewpad.R
import com.pelralia.lunarnewpad.vm.Dtu4GVM
import com.pelralia.lunarnewpad.vm.DtuWifiVM
import com.pelralia.lunarnewpad.widget.CmdView
import com.cj.base.base.CBaseActivity

class DtuActivity : CBaseActivity() {

    /**
     * Placeholder icons per slot, in the same index order as tvs and cmds. They are lazy so
     * findViewById runs only after setContentView in onCreate.
     */
    private val ivs by lazy {
        arrayOf(
            findViewById<ImageView>(R.id.iv0_dtu),
            findViewById<ImageView>(R.id.iv1_dtu),
            findViewById<ImageView>(R.id.iv2_dtu),
            findViewById<ImageView>(R.id.iv3_dtu)
        )
    }
    private val tvs by lazy {
        arrayOf(
            findViewById<TextView>(R.id.tv0_dtu),
            findViewById<TextView>(R.id.tv1_dtu),
            findViewById<TextView>(R.id.tv2_dtu),
            findViewById<TextView>(R.id.tv3_dtu)
        )
    }
    /**
     * The index of each LiveData in msgBeans and statusBeans selects a view here, so those lists
     * may hold at most four entries.
     */
    private val cmds by lazy {
        arrayOf(
            findViewById<CmdView>(R.id.rcv_dtu_0),
            findViewById<CmdView>(R.id.rcv_dtu_1),
            findViewById<CmdView>(R.id.rcv_dtu_2),
            findViewById<CmdView>(R.id.rcv_dtu_3)
        )
    }

    /**
     * NewInstanceFactory builds the view model through its no-argument constructor.
     */
    private val wifiVM by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(
            DtuWifiVM::class.java
        )
    }
    private val m4gVM by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(
            Dtu4GVM::class.java
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dtu)

        findViewById<ImageView>(R.id.iv_back_dtu).setOnClickListener {
            finish()
        }

        // 0 = WiFi DTU, 1 = 4G DTU
        val type = intent.getIntExtra("type", 0)
        // Any other type value starts neither handler, so the slots get no data or colours.
        when (type) {
            0 -> {
                handleWifi()
            }
            1 -> {
                handle4G()
            }
        }

    }

    private fun handleWifi() {
        showDialog()
        wifiVM.requireFireware()

        // Observing after requireFireware still works because LiveData hands its latest value to a
        // newly active observer. The dialog closes on either result, and only true starts the
        // listener.
        wifiVM.urlActionLiveData.observe(this, androidx.lifecycle.Observer {
            dismissDialog()
            if (it) {
                wifiVM.startListener()
            }
        })

        // Download beans go to setLastData and every other bean to addData, in the slot matching
        // the list index.
        wifiVM.msgBeans.forEachIndexed { i, liveData ->
            liveData.observe(this, androidx.lifecycle.Observer { cmdBean ->
                if (cmdBean.isDownloadBean()) {
                    cmds[i].setLastData(cmdBean)
                } else {
                    cmds[i].addData(cmdBean)
                }
            })
        }

        wifiVM.statusBeans.forEachIndexed { i, liveData ->
            liveData.observe(this, androidx.lifecycle.Observer {
                changeUI(it, i)
            })
        }

    }

    /**
     * Same wiring as handleWifi, but against Dtu4GVM.
     */
    private fun handle4G() {
        showDialog()
        m4gVM.requireFireware()

        m4gVM.urlActionLiveData.observe(this, androidx.lifecycle.Observer {
            dismissDialog()
            if (it) {
                m4gVM.startListener()
            }
        })

        m4gVM.msgBeans.forEachIndexed { i, liveData ->
            liveData.observe(this, androidx.lifecycle.Observer { cmdBean ->
                if (cmdBean.isDownloadBean()) {
                    cmds[i].setLastData(cmdBean)
                } else {
                    cmds[i].addData(cmdBean)
                }
            })
        }

        m4gVM.statusBeans.forEachIndexed { i, liveData ->
            liveData.observe(this, androidx.lifecycle.Observer {
                changeUI(it, i)
            })
        }

    }

    /**
     * Maps a status code to a slot colour: -1 transparent, 0 red, 1 blue. Each of these also hides
     * the slot's icon and label, and any other code leaves the slot unchanged.
     */
    private fun changeUI(colorStatus: Int, pos: Int) {
        when (colorStatus) {
            -1 -> {
                hideDtuIcon(true, pos)
                cmds[pos].changeToTrans()
            }
            0 -> {
                hideDtuIcon(true, pos)
                cmds[pos].changeToRed()
            }
            1 -> {
                hideDtuIcon(true, pos)
                cmds[pos].changeToBlue()
            }
        }

    }

    /**
     * Every call shown passes true, so placeholders are only ever hidden here.
     */
    private fun hideDtuIcon(isHide: Boolean, pos: Int) {
        if (isHide) {
            ivs[pos].visibility= View.GONE
            tvs[pos].visibility= View.GONE
        } else if(!isHide) {
            ivs[pos].visibility= View.VISIBLE
            tvs[pos].visibility= View.VISIBLE
        }
    }

    /**
     * Callers pass 0 for WiFi or 1 for 4G, matching the check in onCreate.
     */
    companion object {
        @JvmStatic
        fun open(context: Context, type: Int) {
            val mIntent = Intent(context, DtuActivity::class.java)
            mIntent.putExtra("type", type)
            context.startActivity(mIntent)
        }
    }

}
