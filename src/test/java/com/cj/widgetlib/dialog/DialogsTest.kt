/*
 * Shows the widget library's BottomListShowDialog and ConfirmDialog on a Robolectric activity,
 * reads their texts through the library's view ids, and clicks their views. Both tests record
 * callback values in clicks and check that each click closes its dialog. idle runs the main looper
 * so that showing, layout and dismissing take effect.
 */
package com.cj.widgetlib.dialog

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cj.widgetlib.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val clicks = mutableListOf<Any>()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun bottomListShowsItemsAndReportsIndex() {
        val dialog = BottomListShowDialog(activity)
        dialog.data.addAll(listOf("修改密码", "退出登录", "WIFI设置"))
        dialog.bottomContent = "关闭"
        dialog.bottomListDialogListener = object : BottomListShowDialog.BottomListDialogListener {
            override fun clicked(pos: Int) { clicks += pos }
        }
        // Idling after show lets the RecyclerView lay out its rows before they are counted.
        dialog.show(); idle()
        val list = dialog.findViewById<RecyclerView>(R.id.rcv_bottomlist_dialog)
        assertEquals("关闭", dialog.findViewById<TextView>(R.id.tv_cancel_dialog_bottomlist_dialog).text)
        // Child 1 is the second row. Tapping it must report index 1 and close the dialog.
        val item = list.getChildAt(1) as TextView
        assertEquals(3 to "退出登录", list.childCount to item.text)
        item.performClick(); idle()
        assertEquals(listOf<Any>(1), clicks)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun confirmShowsTextsAndReportsSide() {
        val dialog = ConfirmDialog(activity)
        dialog.titleContent = "确定退出登录？"; dialog.leftContent = "退出"; dialog.rightContent = "取消"
        dialog.confirmListener = object : ConfirmDialog.ConfirmListener {
            override fun clicked(isLeft: Boolean) { clicks += isLeft }
        }
        // The same dialog is clicked on the right and then the left, shown again each time, and
        // its texts must still be in place.
        for (id in listOf(R.id.tv_right_confirmdialog, R.id.tv_left_confirmdialog)) {
            dialog.show(); idle()
            assertEquals(listOf("确定退出登录？", "退出", "取消"),
                listOf(R.id.tv_title_confirmdialog, R.id.tv_left_confirmdialog, R.id.tv_right_confirmdialog)
                    .map { dialog.findViewById<TextView>(it).text.toString() })
            dialog.findViewById<TextView>(id).performClick(); idle()
            assertFalse(dialog.isShowing)
        }
        // The right side reports false and the left side reports true.
        assertEquals(listOf<Any>(false, true), clicks)
    }
}
