// Replaces the synthetic view accessors that the old Kotlin Android Extensions plugin generated for activity_wifi_set.
package kotlinx.android.synthetic.main.activity_wifi_set

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.pelralia.lunarnewpad.R

val Activity.iv_back_wifiset: ImageView get() = findViewById<ImageView>(R.id.iv_back_wifiset)
val Activity.et_wifipwd_wifiset: EditText get() = findViewById<EditText>(R.id.et_wifipwd_wifiset)
val Activity.tv_save_wifiset: TextView get() = findViewById<TextView>(R.id.tv_save_wifiset)
val Activity.spinner_wifiset: Spinner get() = findViewById<Spinner>(R.id.spinner_wifiset)
