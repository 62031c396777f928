// Stands in for the kotlin-android-extensions plugin (Gradle only, no Maven route): the synthetic
// view properties it generated for layout common_activity_reccycler (Activity receiver),
// limited to the ones the app uses.
@file:Suppress("unused")

package kotlinx.android.synthetic.main.common_activity_reccycler

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.talnodex.yuelai.R
import com.talnodex.yuelai.ui.view.screcyclerview.SCRecyclerView

val Activity.top_view_state: View
    get() = findViewById(R.id.top_view_state)

val Activity.top_back: TextView
    get() = findViewById(R.id.top_back)

val Activity.top_title: TextView
    get() = findViewById(R.id.top_title)

val Activity.top_menu_view: View
    get() = findViewById(R.id.top_menu_view)

val Activity.root_layout: ConstraintLayout
    get() = findViewById(R.id.root_layout)

val Activity.recyclerview: SCRecyclerView
    get() = findViewById(R.id.recyclerview)
