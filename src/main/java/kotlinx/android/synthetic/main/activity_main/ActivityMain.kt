// Replaces the synthetic view accessors that the old Kotlin Android Extensions plugin generated for activity_main.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelralia.lunarnewpad.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * Each getter calls findViewById on every access and caches nothing, so code that uses one often
 * repeats the lookup. These getters only find views after the activity has set a layout that holds
 * these ids.
 */
val Activity.srl_main: SmartRefreshLayout get() = findViewById<SmartRefreshLayout>(R.id.srl_main)
val Activity.iv_more_main: ImageView get() = findViewById<ImageView>(R.id.iv_more_main)
val Activity.rcv_main: RecyclerView get() = findViewById<RecyclerView>(R.id.rcv_main)
val Activity.tv_title_main: TextView get() = findViewById<TextView>(R.id.tv_title_main)
val Activity.tv_name_title: TextView get() = findViewById<TextView>(R.id.tv_name_title)
val Activity.iv_notask_main: ImageView get() = findViewById<ImageView>(R.id.iv_notask_main)
val Activity.tv_notask_main: TextView get() = findViewById<TextView>(R.id.tv_notask_main)
val Activity.tv_refreshhint_main: TextView get() = findViewById<TextView>(R.id.tv_refreshhint_main)
val Activity.iv_icon_main: ImageView get() = findViewById<ImageView>(R.id.iv_icon_main)
