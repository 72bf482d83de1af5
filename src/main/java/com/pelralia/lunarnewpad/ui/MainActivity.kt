/*
 * Shows the current production task on the main screen and opens the serial ports for it. Loading
 * starts from the pull-to-refresh layout, which onResume triggers through autoRefresh, or once
 * after the enter animation when no task is held yet. Both paths call vm.getTask, and the result
 * arrives through taskGetActionLiveData. The observer then switches between the empty-state views
 * and the task grid, using vm.taskGetVo as the single task shown. A menu behind the more icon
 * leads to password change, logout and Wi-Fi setup.
 */
package com.pelralia.lunarnewpad.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelralia.lunarnewpad.R
import com.pelralia.lunarnewpad.adapter.MainAdapter
import com.pelralia.lunarnewpad.app.LoginController
import com.pelralia.lunarnewpad.buz.serial.PtpSerialManager
import com.pelralia.lunarnewpad.vm.MainVM
import com.pelralia.lunarnewpad.widget.ListShowDialog
import com.pelralia.lunarnewpad.widget.LoginoutDialog
import com.cj.base.base.CBaseActivity
import com.cj.base.utils.toast
import com.cj.widgetlib.dialog.BottomListShowDialog
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_main.*

/**
 * 主界面
 */
class MainActivity : CBaseActivity() {

    // Built with NewInstanceFactory, so MainVM must have a no-argument constructor.
    // ViewModelProvider keeps the same instance across configuration changes, so taskGetVo
    // survives a rotation.
    val vm : MainVM by lazy {
        ViewModelProvider(this , ViewModelProvider.NewInstanceFactory()).get(MainVM::class.java)
    }

    private val adapter : MainAdapter by lazy {
        MainAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Starts in the empty state until the first task result arrives.
        showTaskList(false)

        // Only pull-to-refresh is used. Each refresh re-requests the task, and the observer below
        // ends the refresh animation.
        srl_main.setEnableLoadMore(false)
        srl_main.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                vm.getTask()
            }
        })

        iv_more_main.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showPersonDialog()
            }
        })

        rcv_main.adapter = adapter
        // Three columns laid out top to bottom. The observer below fills the list with the one
        // fetched task.
        rcv_main.layoutManager = GridLayoutManager(this , 3 , RecyclerView.VERTICAL , false)
        adapter.setMainAdapterListener(object : MainAdapter.MainAdapterListener{
            override fun clicked(pos: Int) {
                // Only rows with confirmType 0 open the DTU screen. Taps on other rows do nothing.
                if (adapter.data.get(pos).confirmType == 0){
                    DtuActivity.open(this@MainActivity , adapter.data.get(pos).communicationType)
                }
            }
        })

        // A null value is ignored. Any non-null value first closes the loading dialog and stops a
        // running refresh. false, or true with no task, shows the empty state.
        vm.taskGetActionLiveData.observe(this ,
            Observer { flag ->
                if (null != flag){
                    dismissDialog()
                    if (srl_main.isRefreshing){
                        srl_main.finishRefresh()
                    }
                    if (flag){
                        if (vm.taskGetVo == null){
                            showTaskList(false)
                        }else{
                            // A bandRate of -1 makes the task unusable. Returning here skips
                            // opening the serial ports and leaves the grid data untouched, though
                            // the grid is hidden.
                            if (vm.taskGetVo?.bandRate == -1){
                                toast("未获取到任务波特率信息，请重新创建任务")
                                showTaskList(false)
                                return@Observer
                            }else{
                                showTaskList(true)
                            }
                        }
                        vm.taskGetVo?.let {
                            // A failure to open the serial ports is logged and shown to the user; the
                            // title and task row below still update.
                            try {
                                // Runs on every successful fetch, including every pull-to-refresh,
                                // with the task's bandRate as the baud rate.
                                PtpSerialManager.createSerials(it.bandRate)
                            }catch (t : Throwable){
                                t.printStackTrace()
                                toast("串口打开失败：${t.message}")
                            }
                            tv_title_main.text = it.productionLineName
                            // Replaces the grid contents with just this task, so position 0 in the
                            // click handler is this task.
                            adapter.data.clear()
                            adapter.data.add(it)
                            adapter.notifyDataSetChanged()
                        }
                    }else{
                        showTaskList(false)
                    }
                }
            })

        tv_name_title.text = vm.getUserName()
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the screen becomes visible again, so the task is re-fetched on every
        // return.
        srl_main.autoRefresh()
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        // Only when no task is held in the view model does loading show the blocking dialog. The
        // observer dismisses it.
        if (vm.taskGetVo == null){
            showDialog()
            vm.getTask()
        }
    }

    // true shows the title, icon and task grid and hides the no-task image, text and refresh hint.
    // false does the reverse.
    private fun showTaskList(isShowTaskList : Boolean){
        if (isShowTaskList){
            iv_notask_main.visibility = View.GONE
            tv_notask_main.visibility = View.GONE
            tv_refreshhint_main.visibility = View.GONE

            tv_title_main.visibility = View.VISIBLE
            iv_icon_main.visibility = View.VISIBLE
            rcv_main.visibility = View.VISIBLE
        }else{
            iv_notask_main.visibility = View.VISIBLE
            tv_notask_main.visibility = View.VISIBLE
            tv_refreshhint_main.visibility = View.VISIBLE

            iv_icon_main.visibility = View.GONE
            tv_title_main.visibility = View.GONE
            rcv_main.visibility = View.GONE
        }
    }

    private fun showPersonDialog(){
        val personDialog = ListShowDialog(this)
        personDialog.listShowDialogListener = object : ListShowDialog.ListShowDialogListener{
            override fun clicked(pos: Int) {
                // Positions follow the order of the three entries added below, so reordering those
                // adds must be matched here.
                when(pos){
                    0->{//修改密码
                        ChangePwdActivity.open(this@MainActivity)
                    }
                    1->{//退出登录
                        showLoginoutDialog()
                    }
                    2->{
                        WifiSetActivity.open(this@MainActivity)
                    }
                }
            }
        }
        personDialog.positionView = iv_more_main
        personDialog.data.clear()
        personDialog.data.add(ListShowDialog.ListShowData(getString(R.string.change_pwd) , R.mipmap.personal_icon_password))
        personDialog.data.add(ListShowDialog.ListShowData(getString(R.string.loginout2) , R.mipmap.personal_icon_sign_out))
        personDialog.data.add(ListShowDialog.ListShowData("修改Wi-Fi" , R.mipmap.personal_icon_password))
        personDialog.show()
    }

    private fun showLoginoutDialog(){
        val loginoutDialog = LoginoutDialog(this)
        // Entry 0 is the logout option and entry 1 is cancel. Only position 0 is acted on, and any
        // other position does nothing here.
        loginoutDialog.data.clear()
        loginoutDialog.data.add(getString(R.string.loginout))
        loginoutDialog.data.add(getString(R.string.cancel))
        loginoutDialog.bottomListDialogListener = object : BottomListShowDialog.BottomListDialogListener{
            override fun clicked(pos: Int) {
                if (pos == 0){
                    // Clears the session through the view model, sets
                    // LoginController.toLoginLiveData, then opens the login screen. This activity
                    // is not finished here.
                    vm.loginout()
                    LoginController.toLoginLiveData.value = true
                    LoginActivity.open(this@MainActivity)
                }
            }
        }
        loginoutDialog.show()
    }

    companion object {
        @JvmStatic
        fun open(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            context.startActivity(intent)
        }
    }
}
