// Stands in for the kotlin-android-extensions plugin (Gradle only, no Maven route): the synthetic
// view properties it generated for layout fragment_menu_record (Activity receiver),
// limited to the ones the app uses.
@file:Suppress("unused")

package kotlinx.android.synthetic.main.fragment_menu_record

import android.app.Activity
import android.widget.RadioGroup
import androidx.viewpager.widget.ViewPager
import com.talnodex.yuelai.R

val Activity.rg_class_view: RadioGroup
    get() = findViewById(R.id.rg_class_view)

val Activity.record_pager: ViewPager
    get() = findViewById(R.id.record_pager)
