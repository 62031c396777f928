// Stands in for the kotlin-android-extensions plugin (Gradle only, no Maven route): the synthetic
// view properties it generated for layout fragment_find_book (Fragment receiver),
// limited to the ones the app uses.
@file:Suppress("unused")

package kotlinx.android.synthetic.main.fragment_find_book

import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.kyleduo.switchbutton.SwitchButton
import com.talnodex.yuelai.R

val Fragment.rg_source_view: RadioGroup
    get() = view!!.findViewById(R.id.rg_source_view)

val Fragment.sw_select_man: TextView
    get() = view!!.findViewById(R.id.sw_select_man)

val Fragment.sw_select_girl: TextView
    get() = view!!.findViewById(R.id.sw_select_girl)

val Fragment.sw_change: SwitchButton
    get() = view!!.findViewById(R.id.sw_change)
