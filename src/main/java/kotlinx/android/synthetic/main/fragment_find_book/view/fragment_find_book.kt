// Stands in for the kotlin-android-extensions plugin (Gradle only, no Maven route): the synthetic
// view properties it generated for layout fragment_find_book (View receiver, the .view package),
// limited to the ones the app uses.
@file:Suppress("unused")

package kotlinx.android.synthetic.main.fragment_find_book.view

import android.view.View
import android.widget.RadioGroup
import androidx.viewpager.widget.ViewPager
import com.kyleduo.switchbutton.SwitchButton
import com.talnodex.yuelai.R

val View.rg_source_view: RadioGroup
    get() = findViewById(R.id.rg_source_view)

val View.sw_change: SwitchButton
    get() = findViewById(R.id.sw_change)

val View.vp_pager: ViewPager
    get() = findViewById(R.id.vp_pager)
