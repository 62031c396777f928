/*
 * Collects app-wide static helpers in a companion object. These cover shared state set up by init,
 * dp and sp conversions, Glide image loading, drawable and text styling, cache and path helpers,
 * click throttling, device identifier lookups and text line measurement. init must run before
 * verName, user or handlers are read, since they are lateinit. Image URLs containing ".html" are
 * downloaded as comma-separated base64 text by setHtmlImg, which uses the shared mOkHttpClient on
 * its own thread and posts results back to the view. The MAC lookup chains several fallbacks,
 * chosen by SDK level and by which source returns a non-empty value.
 */
package com.talnodex.yuelai.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.util.Base64
import android.util.TypedValue
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.InitBean
import com.talnodex.yuelai.bean.ModuleSwitchBean
import com.talnodex.yuelai.bean.User
import com.talnodex.yuelai.other.GlideRoundedCornersTransform
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.io.Reader
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Enumeration
import java.util.LinkedHashMap
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Has no instance members; everything is reached through the companion object.
 */
class QUtils {
    companion object {
        /**
         * Set from APKVersionCodeUtils in init; reading it before init throws
         * UninitializedPropertyAccessException.
         */
        lateinit var verName: String      //版本名字
        var app_state=false  //app_state状态
        var app_back_time = 0L;  //APP在后天时间
        var searchBool=true   //搜索是否出现
        /**
         * One client shared by every setHtmlImg download, created when the companion object is
         * first touched.
         */
        val mOkHttpClient=OkHttpClient()
        /**
         * Given an empty LinkedHashMap by init, so entries keep insertion order; it stays
         * uninitialized until init runs.
         */
        lateinit var handlers:MutableMap<String, Handler>
       lateinit var user:User
        /**
         * This and mModuleSwitch start as null and nothing here assigns them, so readers must
         * handle null.
         */
        var initBean:InitBean?=null //初始化接口数据
        var mModuleSwitch: ModuleSwitchBean?=null//模块开关
        /**
         * Must run before verName, user or handlers are used; calling it again replaces the user
         * and empties the handler map.
         */
        public fun init(context: Context){
            user= User()
            handlers=LinkedHashMap<String, Handler>()
            verName = APKVersionCodeUtils.getVerName(context)
        }

        /**
         * 判断字符串是否为空
         */
        public fun isEmpty(str: String?): Boolean {
            // Only null and the exact empty string count as empty; whitespace such as " " returns
            // false.
            if (str != null) {
                return str == ""
            } else {
                return true
            }
        }

        /**
         * 截取字符串
         */
        public fun subString(
            text: String,
            num: Int
        ): String {
            // Text longer than num keeps num - 1 characters plus "...", so "abcdefgh" with num 5
            // gives "abcd...". Text of length num or less comes back unchanged. num must be at
            // least 1 when text is longer, since substring(0, -1) throws.
            return if (text.length > num) {
                val subText = text.substring(
                    0,
                    num - 1
                )
                subText + "..."
            } else {
                text
            }
        }

        /***
         * dp转px***/
        fun dip2px(
            context: Context,
            dpValue: Float
        ): Int {
            // Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 10dp
            // at density 2.75 gives 27.5 + 0.5 = 28.
            val scale = context.resources.displayMetrics.density
            return (dpValue * scale + 0.5f).toInt()
        }
        /**
         * dp转px
         */
        public fun dip2px(
            activity: Activity,
            dpValue: Float
        ): Int {
            // Same rounding as the Context overload, reading density from the activity's
            // resources.
            val scale = activity.resources.displayMetrics.density;
            return (dpValue * scale + 0.5f).toInt()
        }


        /**
         * Any url whose string form contains ".html" is handed to setHtmlImg as base64 text. A
         * null url becomes "null" through toString and takes the Glide path.
         */
        fun loadImage(
            imageView: ImageView,
            url: Any?,
            transform: Transformation<Bitmap>,
            voice: Boolean=false
        ) {
            if(url.toString().indexOf(".html")!=-1){
                setHtmlImg(imageView, url, transform)
            }else{
                Glide.with(imageView.context).load(url).transform(transform).error(R.mipmap.load_error_bg)
                    .placeholder(R.mipmap.load_1_bg).into(imageView)
                // Only when voice is true, and only after the Glide request has been started, the
                // URL string is passed to SqlDataUtils.setComicImgState.
                if(voice)SqlDataUtils.setComicImgState(url.toString())
            }
        }

        fun loadImage(imageView: ImageView, url: Any?, transform: Transformation<Bitmap>,drawable:Int?
        ) {
            // Unlike the overload above, there is no placeholder and no ".html" check, so the url
            // always goes to Glide as is.
            Glide.with(imageView.context).load(url).transform(transform).error(R.mipmap.load_error_bg).into(imageView)
        }

        /**
         * Sizes the view to targetWidth while keeping the bitmap's aspect ratio, and records that
         * size through SqlDataUtils.setImgData. The view's layoutParams must be
         * ConstraintLayout.LayoutParams or the cast throws.
         */
        fun loadComicImage(imageView: ImageView, url: Any?, targetWidth:Int
        ) {
            if(url.toString().indexOf(".html")!=-1){
                 // The HTML path passes type 1, so setHtmlImg scales to the width
                 // ScreenUtils.getDmWidth() returns instead of targetWidth; the transform is built
                 // with a 0f radius.
                 setHtmlImg(imageView, url, GlideRoundedCornersTransform(imageView.context,0f,  GlideRoundedCornersTransform.CornerType.ALL),1)
            }else{
                // asBitmap with a SimpleTarget delivers the decoded bitmap to onResourceReady
                // instead of letting Glide fill the view, so the size can be computed from the
                // real pixels first.
                Glide.with(imageView.context).asBitmap().load(url).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        // Posting to the view runs the layout change and setImageBitmap through
                        // the view's UI thread queue.
                        imageView.post(object :Runnable{
                            override fun run() {
                                val params:ConstraintLayout.LayoutParams= imageView.layoutParams as ConstraintLayout.LayoutParams
                                // The image is scaled so its width equals targetWidth, and its aspect
                                // ratio is kept. For example, targetWidth 1080 with a 720x1280 bitmap
                                // gives scale 1.5 and 1080x1920.
                                val scale:Double=targetWidth.toDouble()/resource.width
                                val width = (resource.width *scale).toInt()
                                val height = (resource.height * scale).toInt()
                                println(""+width+"图片大小"+height)
                                params.width = width
                                params.height = height
                                SqlDataUtils.setImgData(url.toString(),width,height)
                                imageView.setImageBitmap(resource)
                                Thread {
                                }.start()
                            }

                        })

                    }
                })
            }
        }


        /***
         * 圆角背景
         **/
        fun getGradientDrawable(
            context: Context,
            raduisDp: Int,
            color: Int
        ): GradientDrawable {
            //自定义形状圆角
            val gradientDrawable = GradientDrawable()
            //颜色
            gradientDrawable.setColor(
                ResourcesCompat.getColor(
                    context.resources,
                    color,
                    null
                )
            )
            //圆角
            gradientDrawable.cornerRadius = dip2px(
                context,
                raduisDp.toFloat()
            ).toFloat()

            // color is a color resource id resolved through ResourcesCompat, and raduisDp is
            // converted to pixels with dip2px before it becomes cornerRadius.
            return gradientDrawable
        }
        /**
         * Same as the overload above but adds a stroke; color and strokeColor are color resource
         * ids, not color values, and stroke is in dp.
         */
        fun getGradientDrawable(
            context: Context,
            raduisDp: Int,
            color: Int,
            stroke:Int,
            strokeColor:Int,
        ): GradientDrawable {
            //自定义形状圆角
            val gradientDrawable = GradientDrawable()
            //颜色
            gradientDrawable.setColor(
                ResourcesCompat.getColor(
                    context.resources,
                    color,
                    null
                )
            )
            // A strokeColor of 0 draws no stroke and ignores stroke; any other value is resolved
            // as a resource id.
            if(strokeColor!=0){
                gradientDrawable.setStroke(dip2px(context,stroke.toFloat()),ResourcesCompat.getColor(
                    context.resources,
                    strokeColor,
                    null
                ))
            }

            //圆角
            gradientDrawable.cornerRadius = dip2px(
                context,
                raduisDp.toFloat()
            ).toFloat()

            return gradientDrawable
        }


        /**
         * 清除本应用内部缓存(/data/data/com.xxx.xxx/cache)
         * 清除外部cache下的内容(/mnt/sdcard/android/data/com.xxx.xxx/cache)
         */
        public fun clearAllCache(context: Context) {
             // The result of deleteDir is ignored, so a partly failed delete is not reported to
             // the caller.
             deleteDir(context.getCacheDir())
            // The external cache is only touched when external storage is mounted.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                deleteDir(context.getExternalCacheDir())
            }
        }
        /**
         * Deletes depth-first, removing every child before the directory itself, because
         * File.delete fails on a non-empty directory.
         */
        private fun deleteDir(dir: File?):Boolean {
            if (dir != null && dir.isDirectory()) {
                val children = dir.list()
                if (children != null) {
                    for (i in children.indices) {
                        val success = deleteDir(File(dir, children[i]))
                        // The first child that fails ends the walk with false, leaving the
                        // remaining siblings and the parent in place.
                        if (!success) {
                            return false
                        }
                    }
                }
            }
            // A null dir counts as success; a plain file skips the loop and is deleted directly.
            return dir?.delete()?:true
        }
        /**
         * 将数值按dp单位换算为像素
         */
        public fun px2dip(
            context: Context,
            pxValue: Int
        ): Int {
            // pxValue is treated as a dp amount and converted to pixels, truncated toward zero: 10
            // at density 2.0 gives 20.
            val metrics = context.resources.displayMetrics
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pxValue.toFloat(),
                metrics).toInt()
        }
         /**
          * Scales each axis on its own, so the result is w by h pixels and can be stretched; a
          * 200x100 bitmap with w 100 and h 100f gives scales 0.5 and 1.0. The source must have
          * non-zero width and height.
          */
         fun imageScale(drawable:BitmapDrawable,w:Int,h:Float): Bitmap {
            val bm:Bitmap = drawable.bitmap
            val oldbmWidth = bm.width //获得图片的宽高
            val oldbmHeight = bm.height
            val matrix = Matrix() //创建操作图片用的matrix对象
            val scaleWidth = w.toFloat() / oldbmWidth //计算缩放比例
            val scaleHeight = h / oldbmHeight
            matrix.postScale(scaleWidth, scaleHeight) //设置缩放比例
            return Bitmap.createBitmap(bm, 0, 0, oldbmWidth, oldbmHeight, matrix, true) //建立新的bitmap，其内容是对原bitmap的缩放后的图
        }
        /***
         * @Param 设置评分
         */
        public fun setScoreSize(textView: TextView, content: String,sp:Int = 12, lastChar:String="分"){
            // The suffix is appended and only the last character of the combined text gets the new
            // size, so "8.5" with "分" sizes just "分". A lastChar longer than one character has
            // only its final character resized.
            val tempString=SpannableString(content+lastChar)
            tempString.setSpan(AbsoluteSizeSpan(sp2px(textView.context,sp)),tempString.length-1,tempString.length,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            textView.text=tempString
        }
        /**
         * Unlike dip2px this truncates instead of rounding: at a scaled density of 2.5, 12sp gives
         * 30, and 11sp gives 27 from 27.5.
         */
        fun sp2px(context: Context, spValue: Int): Int {
            val metrics = context.resources.displayMetrics
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue.toFloat(), metrics).toInt()
        }
        public fun setScoreSize2(textView: TextView, content: String,sp:Int = 12, index:Int=1){
            var tempString=SpannableString(content)
            println(" 下标位置：  "+(tempString.length-index))
            // The span covers the last index characters, so "8.5分" with index 2 sizes "5分" (start
            // 2, end 4). An index larger than the text length makes start negative, and setSpan
            // throws.
            var start:Int=tempString.length-index;
            var end:Int=tempString.length

            tempString.setSpan(AbsoluteSizeSpan(sp2px(textView.context,sp)),start,end,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            textView.text=tempString
        }

        fun cutOutStringByRule(str:String,rule:String):String{
           // Returns everything before the first occurrence of rule, so "abc-def-g" with "-" gives
           // "abc"; text without rule comes back unchanged.
           return  if(str.contains(rule))str.substring(0 ,str.indexOf(rule))else str
        }

        /**
         * Removes every occurrence of each label in array, not only a leading one, then trims
         * surrounding whitespace.
         */
        fun removeStringByRule(str: String): String {
            val array= arrayListOf("影片名称:")
            var tempText=str
            for (i in array){
                tempText=tempText.replace(i,"")
            }
            return tempText.trim()
        }

        /**
         * Creates the path as a directory, including missing parents, and ignores whether mkdirs
         * succeeded.
         */
        public fun createFile(fileName:String){
            var file:File= File(fileName)
            if(!file.exists())file.mkdirs()
        }

        public fun getApkPath(context: Context):String{
            // getExternalFilesDir returns null when shared storage is not available, and the !!
            // then throws NullPointerException.
            return context.getExternalFilesDir(Environment.getDataDirectory().absolutePath)!!
                .absolutePath + "/install.apk"
        }
        public fun getVoicePath(context:Context,name: String):String{
            // The path is built as a string and no directory is created, unlike getVideoPath and
            // getFontPath.
            return "/data/data/" + context.packageName + "/files/"+ name +".m3u8"
        }
        public fun getVideoPath(context:Context,name: String):String{
            val base="/data/data/" + context.packageName + "/files/video"
            // The video directory is created on every call before the path is returned; the .m3u8
            // file itself is not created.
            createFile(base)
            return base+"/"+ name +".m3u8"
        }
        /**
         * Always returns a non-null path, even though the return type allows null.
         */
        public fun getFontPath(context: Context,name: String):String?{
            val base=context.filesDir.path + "/font"
            createFile(base)
            return base+"/"+ name +".ttf"
        }

        /**
         * Shared by every caller of isFastClick, so taps on different views throttle each other.
         */
        private var lastClickTime = 0L

        //一秒内只能点一次
        public fun isFastClick(): Boolean {
            // Returns true when at least MIN_CLICK_DELAY_TIME ms have passed since the previous
            // call; the first call is true because lastClickTime starts at 0. lastClickTime is
            // updated even when false is returned, so taps 600 ms apart keep returning false.
            val currentClickTime = System.currentTimeMillis()
            val flag =
                currentClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME
            lastClickTime = currentClickTime
            return flag
        }

        /**
         * Milliseconds, compared against the gap between successive isFastClick calls.
         */
        private val MIN_CLICK_DELAY_TIME = 1000

        /**
         * 设置Activity窗口亮度mAlpha[0,1]
         */
        fun setBackgroundAlpha(
            mAlpha: Float,
            activity: Activity
        ) {
            val windowMgr: Window = activity.getWindow()
            val params: WindowManager.LayoutParams = windowMgr.getAttributes()
            // The dim flag is set first, then the changed params object is assigned back to the
            // window so the new alpha takes effect.
            activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND
            )
            params.alpha = mAlpha
            activity.getWindow().attributes = params
        }

        // 获取设备唯一识别码
        @SuppressLint("HardwareIds")
        fun getIMEI(context: Context?): String { // 如果IMEI获取不到，就获取AndroidId
            var uniqueId = ""

            val tm = context!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // When the telephony id is null or refused (as it is to apps on Android 10 and later),
            // the value of Settings.Secure.ANDROID_ID is returned. context must not be null.
            val deviceId = try { tm.deviceId } catch (e: SecurityException) { null }
            uniqueId = if (deviceId != null) deviceId else Settings.Secure.getString(
                context.applicationContext.getContentResolver(),
                Settings.Secure.ANDROID_ID
            )

            return uniqueId
        }

        /**
         * Below M it uses the WifiManager info, and from M up to N the read in getMacAddress. From
         * N up it takes the first non-empty result of getMacAddress, then the network interface
         * scan, then the busybox command.
         */
        fun getMac(context: Context?): String? {
            var strMac: String? = null
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                strMac = getLocalMacAddressFromWifiInfo(context!!)
                return strMac
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                strMac = getMacAddress(context)
                return strMac
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!TextUtils.isEmpty(getMacAddress(context))) {
                    // getMacAddress runs again here, so its lookup is done twice on this branch.
                    strMac = getMacAddress(context)
                    return strMac
                } else if (!TextUtils.isEmpty(getMachineHardwareAddress())) {
                    strMac = getMachineHardwareAddress()
                    return strMac
                } else {
                    // Reached when both sources above return null or empty; its result is returned
                    // even if it is empty.
                    strMac = getLocalMacAddressFromBusybox()
                    return strMac
                }
            }
            return "02:00:00:00:00:00"
        }

        /**
         * 根据wifi信息获取本地mac
         */
        fun getLocalMacAddressFromWifiInfo(context: Context): String? {
            // Uses the context directly with no permission check, unlike getMacAddress0.
            val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val winfo = wifi.connectionInfo
            return winfo.macAddress
        }

        /**
         * 获取mac地址，读取wlan0网卡地址，失败时读取eth0网卡地址
         */
        fun getMacAddress(context: Context?): String? { // 如果是6.0以下，直接通过wifimanager获取
            // Below M the WifiManager address is tried first, and the shell read only runs when it
            // comes back empty.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                val macAddress0 = getMacAddress0(context!!)
                if (!TextUtils.isEmpty(macAddress0)) {
                    return macAddress0
                }
            }
            var str = ""
            var macSerial = ""
            try {
                // Only the first output line of the command is kept; any failure to run or read
                // leaves macSerial empty.
                val pp = Runtime.getRuntime()
                    .exec("cat /sys/class/net/wlan0/address")
                val ir = InputStreamReader(pp.inputStream)
                val input = LineNumberReader(ir)
                while (null != str) {
                    str = input.readLine()
                    if (str != null) {
                        // trim { it <= ' ' } strips every character at or below the space code,
                        // including newlines and tabs.
                        macSerial = str.trim { it <= ' ' } // 去空格
                        break
                    }
                }
            } catch (ex: Exception) {
                // 赋予默认值
            }
            // When wlan0 gave nothing, the eth0 file is read, upper-cased and cut to 17
            // characters. A missing file or shorter content throws, is printed, and leaves the
            // empty string as the result.
            if (macSerial == "") {
                try {
                    return loadFileAsString("/sys/class/net/eth0/address")!!.toUpperCase()
                        .substring(0, 17)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            return macSerial
        }

        /**
         * 遍历网络接口获取MAC地址
         */
        @RequiresApi(Build.VERSION_CODES.GINGERBREAD)
        fun getMachineHardwareAddress(): String? {
            // Returns the first interface whose hardware address is non-null and non-empty, in
            // enumeration order. It returns null when the interface list can't be read or no
            // interface has an address.
            var interfaces: Enumeration<NetworkInterface>? = null
            var hardWareAddress: String? = null
            var iF: NetworkInterface? = null
            try {
                interfaces = NetworkInterface.getNetworkInterfaces()
            } catch (e: SocketException) {
                e.printStackTrace()
            }
            if (interfaces == null) {
                return null
            }
            while (interfaces.hasMoreElements()) {
                iF = interfaces.nextElement()
                try {
                    // An interface whose hardwareAddress throws SocketException is skipped, and
                    // the loop moves to the next one.
                    hardWareAddress = bytesToString(iF!!.hardwareAddress)
                    if (hardWareAddress != null) break
                } catch (e: SocketException) {
                    e.printStackTrace()
                }
            }
            return hardWareAddress
        }

        /***
         * 字节数组解析成16进制字符串
         */
        private fun bytesToString(bytes: ByteArray?): String? {
            // Null or empty input returns null, which getMachineHardwareAddress treats as a reason
            // to keep searching.
            if (bytes == null || bytes.isEmpty()) {
                return null
            }
            val buf = StringBuilder()
            for (b in bytes) {
                // Each byte becomes two upper-case hex digits and a colon, and the trailing colon
                // is then removed: bytes 0x0A and 0xFF give "0A:FF".
                buf.append(String.format("%02X:", b))
            }
            if (buf.length > 0) {
                buf.deleteCharAt(buf.length - 1)
            }
            return buf.toString()
        }

        /**
         * android 7.0及以上 获取mac地址
         */
        fun getLocalMacAddressFromBusybox(): String? {
            var result: String? = ""
            var Mac: String? = ""
            // callCmd gives the first output line containing "HWaddr", null when the output has
            // none, or "" when the command can't run.
            result = callCmd("busybox ifconfig", "HWaddr")

            // 如果返回的result == null，则说明网络不可取
            if (result == null) {
                // A null result returns this fixed text instead of an address.
                return "网络异常"
            }

            // 对该行数据进行解析
            // 例如：eth0      Link encap:Ethernet  HWaddr 00:16:E8:3E:DF:67
            if (result.length > 0 && result.contains("HWaddr") == true) {
                // Keeps the text after "HWaddr" up to, but not including, the line's last
                // character; the space following the label stays in the result.
                Mac = result.substring(result.indexOf("HWaddr") + 6, result.length - 1)
                result = Mac
            }
            return result
        }

        private fun callCmd(cmd: String, filter: String): String? {
            var result: String? = ""
            var line: String? = null
            try {
                val proc = Runtime.getRuntime()
                    .exec(cmd)
                val br = BufferedReader(
                    InputStreamReader(
                        proc.inputStream
                    )
                )
                // Lines without filter are appended to result, but result is then overwritten with
                // line. So only the first matching line, or null when the stream ends, is
                // returned. If exec or a read throws, result keeps what it held at that point,
                // starting from the empty string.
                while (br.readLine().also { line = it } != null && line!!.contains(filter) == false) {
                    result += line
                }
                result = line
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return result
        }

        /**
         * 获取6.0以下手机的mac
         */
        private fun getMacAddress0(context: Context): String {
            // Without ACCESS_WIFI_STATE, or when reading connectionInfo throws, the empty string
            // is returned so getMacAddress moves on to the shell read.
            if (isAccessWifiStateAuthorized(context)) {
                val wifiMgr = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                try {
                    val wifiInfo = wifiMgr.connectionInfo
                    return wifiInfo.macAddress
                } catch (e: Exception) {
                }
            }
            return ""
        }

        /**
         * 检查是否有Wifi状态权限
         */
        private fun isAccessWifiStateAuthorized(context: Context): Boolean {
            // checkCallingOrSelfPermission checks both the calling process of an IPC and this app,
            // so either one holding the permission passes.
            if (PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(
                    "android.permission.ACCESS_WIFI_STATE"
                )
            ) {
                return true
            }
            return false
        }

        /**
         * 将不可读文件中的内容转换成String字符串
         */
        @Throws(Exception::class)
        private fun loadFileAsString(fileName: String): String? {
            val reader = FileReader(fileName)
            val text = loadReaderAsString(reader)
            reader.close()
            return text
        }

        /**
         * 将不可读文件中的内容转换成String字符串
         */
        @Throws(IOException::class)
        private fun loadReaderAsString(reader: Reader): String {
            val builder = StringBuilder()
            val buffer = CharArray(4096)
            // Reads in 4096-character chunks until read returns -1, appending only the characters
            // actually read each time.
            var readLength = reader.read(buffer)
            while (readLength >= 0) {
                builder.append(buffer, 0, readLength)
                readLength = reader.read(buffer)
            }
            return builder.toString()
        }


        public fun setHtmlImg(
            imageView: ImageView,
            url: Any?,
            transform: Transformation<Bitmap>,
            type: Int = 0
        ) { // 新建一个线程，下载图片
            // The download runs on a new thread because OkHttp's execute blocks; the view is only
            // touched inside runnables posted back to it.
            val runnable = Runnable {
                try { // 构造Request对象！
                    val request =
                        Request.Builder().url(url.toString()).build()
                    // 发出请求并获得Response对象
                    val response = mOkHttpClient.newCall(
                        request
                    ).execute()
                    val responseBody =
                        response.body

                    // The body is read as text of the form prefix,payload, and the piece after the
                    // first comma is base64-decoded into image bytes. A body without a comma
                    // throws and takes the placeholder path below.
                    val src = responseBody!!.string()
                    val split = src.split(",".toRegex()).toTypedArray()
                    // 解析出图片资源
                    val imgInBytes = Base64.decode(split[1], Base64.DEFAULT)
                    val bitmap = BitmapFactory.decodeByteArray(
                        imgInBytes,
                        0,
                        imgInBytes.size
                    )
                    val runnable = Runnable {
                        // type 1 sizes the view to the width ScreenUtils.getDmWidth() returns,
                        // keeping the aspect ratio, and stores the size through
                        // SqlDataUtils.setImgData. The layoutParams cast requires a
                        // ConstraintLayout parent.
                        if (type == 1) {
                            val layoutParams =
                                imageView.layoutParams as ConstraintLayout.LayoutParams
                            val scale =
                                ScreenUtils.getDmWidth().toDouble() / bitmap.width
                            val width =
                                (bitmap.width * scale).toInt()
                            val height =
                                (bitmap.height * scale).toInt()

                            layoutParams.width = width
                            layoutParams.height = height

                            SqlDataUtils.setImgData(
                                url.toString(),
                                width,
                                height
                            )
                            // Glide still loads the already decoded bitmap so the transform,
                            // placeholder and error images apply.
                            Glide.with(imageView.context)
                                .load(bitmap).transform(transform)
                                .error(R.mipmap.load_error_bg)
                                .placeholder(R.mipmap.load_1_bg)
                                .into(imageView)
                        } else {
                            Glide.with(imageView.context).load(bitmap).transform(transform)
                                .error(R.mipmap.load_error_bg)
                                .placeholder(R.mipmap.load_1_bg)
                                .into(imageView)
                        }
                    }
                    imageView.post(runnable) // 运行runnable所定义的动作
                } catch (e: java.lang.Exception) {
                    // Any exception in the request, split or decode lands here and loads the
                    // placeholder resource through the same transform, so the view does not stay
                    // empty.
                    val runnable = Runnable {
                        //图片出现问题
                        Glide.with(imageView.context).load(R.mipmap.load_1_bg)
                            .transform(transform)
                            .error(R.mipmap.load_error_bg)
                            .placeholder(R.mipmap.load_1_bg)
                            .into(imageView)
                    }
                    imageView.post(runnable) // 运行runnable所定义的动作
                }
            }
            Thread(runnable).start()

        }

        @JvmStatic
        fun loadImage(imageView: ImageView, url: String?) {
            Glide.with(imageView.context).load(url).into(imageView)
        }

        /**
         * Used below M; the last argument is ellipsizedWidth, so ellipsizing uses the same width
         * as line breaking.
         */
        private fun getStaticLayout(textView: TextView, maxWidth: Int): StaticLayout {
            return StaticLayout(
                textView.text,
                0,
                textView.text.length,
                textView.paint,
                maxWidth,
                Layout.Alignment.ALIGN_NORMAL,
                textView.lineSpacingMultiplier,
                textView.lineSpacingExtra,
                textView.includeFontPadding,
                textView.ellipsize,
                maxWidth
            )
        }


        @RequiresApi(api = Build.VERSION_CODES.M)
        private fun getStaticLayout23(textView: TextView, maxWidth: Int): StaticLayout {
            val layoutBuilder = StaticLayout.Builder.obtain(
                textView.text, 0, textView.text.length, textView.paint, maxWidth
            )
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
                .setLineSpacing(textView.lineSpacingExtra, textView.lineSpacingMultiplier)
                .setIncludePad(textView.includeFontPadding)
                .setBreakStrategy(textView.breakStrategy)
                .setHyphenationFrequency(textView.hyphenationFrequency)
                .setMaxLines(if (textView.maxLines == -1) Int.MAX_VALUE else textView.maxLines)
            // Justification exists only from API 26, so older devices keep the builder's default.
            if (Build.VERSION.SDK_INT >= 26) {
                layoutBuilder.setJustificationMode(textView.justificationMode)
            }
            // Ellipsizing is applied only when the view has no key listener, as with a plain
            // TextView.
            if (textView.ellipsize != null && textView.keyListener == null) {
                layoutBuilder.setEllipsize(textView.ellipsize)
                    .setEllipsizedWidth(maxWidth)
            }
            return layoutBuilder.build()
        }

        /**
         * Subtracts the compound paddings, builds the layout with the API-specific helper, and
         * caps the line count at maxLines; text wrapping to 5 lines with maxLines 3 returns 3.
         */
        fun getTextViewLines(textView: TextView, textViewWidth: Int): Int {
            var textViewWidth = textViewWidth
            textViewWidth = textViewWidth - textView.compoundPaddingLeft - textView.compoundPaddingRight
            val result: StaticLayout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getStaticLayout23(textView, textViewWidth)
            } else {
                getStaticLayout(textView, textViewWidth)
            }
            val textLineCount = result.lineCount
            val settingLineCount = textView.maxLines
            return if (settingLineCount <= textLineCount) settingLineCount else textLineCount
        }

        /**
         * @param score 显示分数
         */
        public fun setStar(context: Context, stars: MutableList<ImageView>, score: String){
            // The score is parsed as a float and truncated, so "7.8" becomes 7; text that fails to
            // parse leaves 0 and every star empty.
            var scoreValue =0
            try {
                scoreValue=score.toFloat().toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val starOne=ResourcesCompat.getDrawable(context.resources, R.mipmap.whole_star, null)
            val starHalf=ResourcesCompat.getDrawable(context.resources, R.mipmap.half_star, null)
            val starZero=ResourcesCompat.getDrawable(context.resources, R.mipmap.star_no_click, null)
            // Each star stands for two points: star i is full at 2i or more and half at 2i - 1, so
            // 7 gives three full, one half and one empty star. stars must hold at least five
            // views, and the drawable is set as background, not as the image.
            for (i in 1..5) {
                if (scoreValue >= i * 2) {
                    stars[i - 1].background=starOne
                } else if (scoreValue >= i * 2 - 1) {
                    stars[i - 1].background=starHalf
                } else {
                    stars[i - 1].background=starZero

                }
            }
        }


    }
}
