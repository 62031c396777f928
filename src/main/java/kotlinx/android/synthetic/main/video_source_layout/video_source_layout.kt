// Stands in for the kotlin-android-extensions plugin (Gradle only, no Maven route): the synthetic
// view properties it generated for layout video_source_layout (Activity receiver),
// limited to the ones the app uses.
@file:Suppress("unused")

package kotlinx.android.synthetic.main.video_source_layout

import android.app.Activity
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.talnodex.yuelai.R
import com.talnodex.yuelai.ui.view.MyGridView

val Activity.root_layout: ConstraintLayout
    get() = findViewById(R.id.root_layout)

val Activity.tv_number: TextView
    get() = findViewById(R.id.tv_number)

val Activity.spi_source_list: Spinner
    get() = findViewById(R.id.spi_source_list)

val Activity.gr_episode: MyGridView
    get() = findViewById(R.id.gr_episode)
