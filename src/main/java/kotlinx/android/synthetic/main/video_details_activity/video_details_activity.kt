// Stands in for the kotlin-android-extensions plugin (Gradle only, no Maven route): the synthetic
// view properties it generated for layout video_details_activity (Activity receiver),
// limited to the ones the app uses.
@file:Suppress("unused")

package kotlinx.android.synthetic.main.video_details_activity

import android.app.Activity
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.talnodex.yuelai.R
import com.talnodex.yuelai.ui.view.AutoTextView
import com.talnodex.yuelai.ui.view.MyGridView

/**
 * Each property here looks up its view by id in the activity's current content view again on every
 * read, so nothing is cached. The found view is cast to the declared type.
 */
val Activity.detail_player: StandardGSYVideoPlayer
    get() = findViewById(R.id.detail_player)

/**
 * iv_return and iv_share are typed TextView despite their prefix. The views with these ids in the
 * layout must therefore be TextView or a subclass, or the read throws ClassCastException.
 */
val Activity.iv_return: TextView
    get() = findViewById(R.id.iv_return)

val Activity.iv_share: TextView
    get() = findViewById(R.id.iv_share)

/**
 * These reads find their views only while video_details_activity is the content view. With another
 * layout set, findViewById has no view with this id.
 */
val Activity.tv_video_change_source: TextView
    get() = findViewById(R.id.tv_video_change_source)

val Activity.tv_video_name: TextView
    get() = findViewById(R.id.tv_video_name)

val Activity.tv_type: TextView
    get() = findViewById(R.id.tv_type)

val Activity.tv_source_hint: TextView
    get() = findViewById(R.id.tv_source_hint)

val Activity.tv_source: TextView
    get() = findViewById(R.id.tv_source)

val Activity.add_shelf: TextView
    get() = findViewById(R.id.add_shelf)

val Activity.bt_download: TextView
    get() = findViewById(R.id.bt_download)

/**
 * AutoTextView and MyGridView are app view classes, so tv_content and gr_layout must be declared
 * with those classes in the layout.
 */
val Activity.tv_content: AutoTextView
    get() = findViewById(R.id.tv_content)

val Activity.iv_contentMore: ImageView
    get() = findViewById(R.id.iv_contentMore)

val Activity.tv_episode_hint: TextView
    get() = findViewById(R.id.tv_episode_hint)

val Activity.tv_episode_num: TextView
    get() = findViewById(R.id.tv_episode_num)

val Activity.rg_episode_view: RadioGroup
    get() = findViewById(R.id.rg_episode_view)

val Activity.no_video_data: TextView
    get() = findViewById(R.id.no_video_data)

val Activity.tv_pushing_hint: TextView
    get() = findViewById(R.id.tv_pushing_hint)

val Activity.gr_layout: MyGridView
    get() = findViewById(R.id.gr_layout)

val Activity.no_message: TextView
    get() = findViewById(R.id.no_message)
