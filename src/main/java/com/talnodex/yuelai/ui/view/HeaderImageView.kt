/*
 * Displays a remote image, first through Glide and, when Glide fails, through an OkHttp download
 * that carries caller-supplied headers. Callers chain setUrl, setHeader, setError and
 * setPlaceholder before the view is attached, and attaching runs onLoad. onLoad tries the shared
 * bitmap cache, then Glide, then download when Glide fails. Download results arrive on OkHttp's
 * callback thread, are decoded into the cache and handed to Glide on the UI thread through post.
 * The url is stored both as a view tag and as the request tag so that stale responses can be
 * dropped.
 */
package com.talnodex.yuelai.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.talnodex.yuelai.utils.FileUtil

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * One cache is shared by every HeaderImageView in the process and is sized to an eighth of the
 * maximum heap; for example, a 256 MB limit gives about 32 MB of bitmaps, because HeaderLruCache
 * weighs entries by byteCount.
 */
private val lruCache by lazy {
    HeaderLruCache((Runtime.getRuntime().maxMemory() / 8f).toInt())
}
@SuppressLint("ViewConstructor,CheckResult")
class HeaderImageView(context: Context, attributeSet: AttributeSet? = null) : AppCompatImageView(context, attributeSet), Callback {
    private var url: String? = null
    private var headers: Map<String, String>? = null
    private var error: Int? = null
    private var placeholder: Int? = null
    private val client by lazy {
        OkHttpClient()
    }



    private var request: Call? = null
    fun setError(@DrawableRes error: Int): HeaderImageView {
        this.error = error
        return this
    }

    fun setHeader(headers: Map<String, String>?): HeaderImageView {
        this.headers = headers
        return this
    }

    fun setPlaceholder(@DrawableRes placeholder: Int): HeaderImageView {
        this.placeholder = placeholder
        return this
    }

    fun setUrl(url: String): HeaderImageView {
        this.url = url
        // onLoad compares this tag, keyed by the view id, against url before it trusts a cached
        // bitmap.
        setTag(this.id, url)
        return this
    }

    /**
     * setUrl must be called first, or url!! throws; the request tag set to url lets onResponse
     * tell whether the view has since been given another url.
     */
    fun download() {
        val builder = Request.Builder()
            .url(url!!)
            .tag(url)
            .get()
        headers?.forEach { entry ->
            builder.addHeader(entry.key, entry.value)
        }
        request = client.newCall(builder.build())
        request!!.enqueue(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Loading starts only on attach, so a url set while the view is already attached is shown
        // only when onLoad is called again.
        onLoad()
    }

    override fun onDetachedFromWindow() {
        // Any pending download is cancelled when the view leaves the window.
        if (request == null || !request!!.isCanceled()){
            request?.cancel()
        }
        super.onDetachedFromWindow()
    }

    /**
     * This runs on an OkHttp worker thread; unsuccessful responses are ignored, which leaves
     * whatever Glide has already set.
     */
    override fun onResponse(call: Call, response: Response) {
        if (response.isSuccessful) {
            var bytes = response.body!!.bytes()
            // Bytes from bcebos.com urls are passed through FileUtil.decodeImage before they are
            // decoded.
            if (url != null && url!!.contains("bcebos.com")){
                bytes = FileUtil.decodeImage(bytes)
            }
            if (isAttachedToWindow){
                // Skip if the view has been rebound to another url meanwhile
                if (url == null || url != call.request().tag())
                    return
                // A bitmap is cached only if the bytes decode, and the next onLoad for this url
                // then skips the network.
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                if (bitmap != null){
                    lruCache.put(url, bitmap)
                }
                // Glide has to be started on the main thread, hence post; the raw bytes are loaded
                // rather than the cached bitmap.
                this.post {
                    val builder = Glide.with(context).load(bytes)
                    error?.let {
                        builder.error(it)
                    }
                    placeholder?.let {
                        builder.placeholder(it)
                    }
                    builder.into(this)
                }
            }

        }

    }

    /**
     * After a network failure, Glide is retried with the bare url and no headers, so the error
     * drawable can still appear.
     */
    override fun onFailure(call: Call, e: IOException) {
        if (!isAttachedToWindow){
            return
        }
        this.post {
            val builder = Glide.with(context).load(url)
            error?.let {
                builder.error(it)
            }
            placeholder?.let {
                builder.placeholder(it)
            }
            builder.into(this)
        }
    }

    fun onLoad() {
        if (url == null)
            return
        val cached = lruCache.get(url)
        // A cache hit is used only while the view's tag still matches url.
        if (cached != null && getTag(id) == url) {
            Glide.with(this).load(cached).into(this)
            return
        }
        val builder = Glide.with(context).load(url)
        error?.let {
            builder.error(it)
        }
        placeholder?.let {
            builder.placeholder(it)
        }
        // On Glide failure fall back to an OkHttp download with the custom headers
        builder.listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                download()
                // Returning false lets Glide go on to show the error drawable while the download
                // runs.
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }
        }).into(this)
    }

    companion object {
        private const val TAG = "HeaderImageView"
    }

}
