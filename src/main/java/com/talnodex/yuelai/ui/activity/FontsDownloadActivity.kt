/*
 * Lists fonts from the server in a grid, lets the user pick one as the reading typeface, or
 * downloads a font's file to the path QUtils.getFontPath gives for its name. initView builds the
 * adapter over mList and binds it to the grid before initData sends the request, so the success
 * callback can refill it through setList. Picking stores the font's name in ReadConfig and returns
 * RESULT_OK to the caller. A download runs on its own thread, writes the file, posts progress to
 * the UI thread and then redraws the grid.
 */
package com.talnodex.yuelai.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.BaseBean
import com.talnodex.yuelai.bean.FontsBean
import com.talnodex.yuelai.inf.OnRecyclerViewIndexClick
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.read.bean.ReadConfig
import com.talnodex.yuelai.ui.adapter.CommonGridViewAdapter
import com.talnodex.yuelai.ui.base.BaseActivity
import com.talnodex.yuelai.ui.view.MyGridView
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.QUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

class FontsDownloadActivity : BaseActivity() {
    /**
     * Starts empty so the adapter has a list before data arrives; success swaps in a new list.
     */
    var mList:MutableList<FontsBean>?= arrayListOf()

    var mAdapter:CommonGridViewAdapter?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_activity_gridview)
        initView()
        initData()
    }

    private fun initData(){
        val map= hashMapOf<String,Any>()
        // The request sends an empty parameter map.
        RClient.getImpl(mActivity,false).getBookFonts(map,object : ResponseCallBack<BaseBean<FontsBean>>{
            override fun fail(msg: String?) {
                LogUtils.log("bookDetailsActivity","获取数据异常：$msg")
                findViewById<ConstraintLayout>(R.id.no_message).visibility=View.VISIBLE
            }

            override fun success(resultBean: BaseBean<FontsBean>?) {
                LogUtils.log("bookDetailsActivity","推荐数据：$resultBean")
                // toMutableList gives a list that the system-font entry can be inserted into
                // below.
                mList=resultBean!!.list?.toMutableList()
                // An empty reply shows no_message and leaves the grid as it was; the system-font
                // entry is added only when the server sends at least one font.
                if (mList!!.size==0) {
                    findViewById<ConstraintLayout>(R.id.no_message).visibility=View.VISIBLE
                }else{
                    findViewById<ConstraintLayout>(R.id.no_message).visibility=View.GONE
                    // The local system-font entry goes to position 0, ahead of every server font,
                    // and has no download url set; a reply of 3 fonts gives 4 grid items, with the
                    // first server font at position 1.
                    val bean=FontsBean()
                    bean.name="系统字体"
                    bean.size="默认"
                    mList!!.add(0,bean)
                    mAdapter!!.setList(mList!!)
                }
            }
        })
    }

    private fun initView(){
        findViewById<TextView>(R.id.top_title).text="字体设置"
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<ConstraintLayout>(R.id.root_layout).setBackgroundColor(getColor(R.color.color_f6f))
        // index tells which part of an item was tapped: 1 selects the font, 2 starts its download.
        mAdapter= CommonGridViewAdapter(mActivity,mList,R.layout.fonts_item,object : OnRecyclerViewIndexClick {
            override fun click(index: Int, position: Int) {
                if (index==1){
                    // ReadConfig keeps the font by name; at position 0 that is the system-font
                    // entry.
                    ReadConfig.setTypeface(mList!![position].name)
                    setResult(Activity.RESULT_OK)
                    finish()
                }else if (index==2){
                    // The button and bar are taken from the grid's child at position.
                    val button=findViewById<MyGridView>(R.id.gr_layout).getChildAt(position).findViewById<View>(com.sjm.baozi.R.id.bt_download) as TextView
                    val progressBar=findViewById<MyGridView>(R.id.gr_layout).getChildAt(position).findViewById<View>(R.id.font_download) as ProgressBar
                    button.text="下载中"
                    // Clearing the listener keeps a second tap from starting another download of
                    // the same font.
                    button.setOnClickListener (null)
                    downLoadFont(mList!![position].name,mList!![position].downurl,progressBar)
                }
            }

        })
        findViewById<MyGridView>(R.id.gr_layout).adapter=mAdapter
    }

    private fun downLoadFont(name:String,url:String,progressBar: ProgressBar){
        //字体名只作为单个文件名使用，不能包含目录
        if (File(name).name != name || name == "." || name == "..") {
            LogUtils.log("fontsDownload","字体名无效：$name")
            return
        }
        //异步下载，通过runOnUiThread更新主线程ui
        Thread {
            try {
                var client = OkHttpClient.Builder().build()
                var request = Request.Builder().url(url).get().build()
                val response: okhttp3.Response = client.newCall(request).execute()
                // An error answer is no font: nothing of it is written.
                if (!response.isSuccessful) throw IOException("下载失败："+response.code)
                val inputStream= response.body!!.byteStream()
                val total: Long= response.body!!.contentLength()
                LogUtils.log("fontsDownload","文件大小："+total)
                val file= File(QUtils.getFontPath(mActivity,name))
                // Opening the stream creates the file at the font's path, or truncates one already
                // there.
                val fs= FileOutputStream(file)
                var buf = ByteArray(1024)
                var sum:Int=0
                var len: Int
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                while (inputStream.read(buf).also { len = it } != -1) {
                    fs.write(buf, 0, len)
                    sum += len
                    // Percent of contentLength read so far: 512000 of 1024000 bytes gives 50.0, so
                    // the bar is set to 50.
                    val progress= sum.toDouble() / total * 100
                    // One Runnable per chunk, since the bar may only be changed on the main
                    // thread.
                    mActivity.runOnUiThread(Runnable {
                        progressBar.progress=progress.toInt()
                        LogUtils.log("fragmentMine","下载进度："+progress+"%")
                    })
                }
                fs.flush()
                inputStream.close()
                fs.close()
                // Once both streams are closed the grid is redrawn so its items can show the new
                // file, and the bar is reset.
                runOnUiThread(Runnable {
                    mAdapter!!.notifyDataSetChanged()
                    progressBar.progress=0
                })
                LogUtils.log("fragmentMine","下载完成*******************************************************")
            } catch (e: Exception) {
                // A failed download leaves no file behind, so the grid offers the download again.
                File(QUtils.getFontPath(mActivity,name)).delete()
                LogUtils.log("fontsDownload","下载失败：$e")
                // The same reset as on success, so the grid is redrawn and the bar cleared after a
                // failed download too.
                runOnUiThread(Runnable {
                    mAdapter!!.notifyDataSetChanged()
                    progressBar.progress=0
                })
            }
        }.start()

    }

    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }

    override fun click(v: View?, arg: Int) {
        when(v!!.id){
            com.sjm.baozi.R.id.top_back -> finish()
        }
    }
}
