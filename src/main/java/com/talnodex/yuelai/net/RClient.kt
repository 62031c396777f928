/*
 * Builds two lazily created Retrofit instances and caches the service proxies made from each,
 * keyed by interface class name. getService uses BackendSetting.baseUrl with a client that also
 * rewrites the "data" field of successful JSON responses; getParseService uses
 * QUtils.mModuleSwitch.request_url, which must be set before its first call, and leaves responses
 * as received. Both clients bypass any system proxy, log JSON-looking bodies and add a Connection:
 * close header. getImpl and close manage one shared LoadingDialog.
 */
package com.talnodex.yuelai.net

import android.content.Context

import com.talnodex.yuelai.ui.view.LoadingDialog
import com.talnodex.yuelai.utils.JsonLog
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.QUtils

import java.io.IOException
import java.net.Proxy
import java.nio.charset.Charset
import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONObject

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RClient {
    companion object {

        private const val TAG = "okhttp"

        /**
         * Main-instance proxy cache; one entry per interface class name, filled by getService.
         */
        private val apiMap = HashMap<String, Any?>()

        /**
         * Parse-instance cache, kept separate so one interface gets a distinct proxy per base URL.
         */
        private val parseApiMap = HashMap<String, Any?>()

        /**
         * 读取超时
         */
        private const val READ_TIMEOUT: Long = 300000

        /**
         * 写入超时
         */
        private const val WRITE_TIMEOUT: Long = 300000

        /**
         * 连接超时
         */
        private const val CONNECT_TIMEOUT: Long = 60000

        /**
         * Only the latest dialog is tracked; getImpl replaces it and close dismisses it, but
         * neither clears the field.
         */
        private var customDialog: LoadingDialog? = null

        private var retrofit: Retrofit? = null

        /**
         * Built once, so a request_url that changes after the first getParseService call is not
         * picked up.
         */
        private var parseRetrofit: Retrofit? = null

        private fun getRetrofit(): Retrofit {
            if (retrofit == null) {
                // At BODY level the logger also emits headers and request lines; only lines that
                // start and end with matching braces or brackets, i.e. JSON bodies, are forwarded,
                // and any exception here is swallowed.
                val loggingInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
                    try {
                        if ((message.startsWith("{") && message.endsWith("}")) ||
                            (message.startsWith("[") && message.endsWith("]"))
                        ) {
                            // Bodies under 1000 characters go through JsonLog.d and then
                            // JsonLog.e; longer ones only through JsonLog.d.
                            if (message.length < 1000) {
                                JsonLog.e(JsonLog.d(message.toString()))
                            } else {
                                JsonLog.d(message.toString())
                            }
                        }
                    } catch (e: Exception) {
                    }
                })

                loggingInterceptor.level=HttpLoggingInterceptor.Level.BODY
                // Timeouts are 60000 ms (60 s) to connect and 300000 ms (5 min) per read or write.
                // The application logger sits before ResponseDecryptInterceptor and sees the
                // rewritten response; the network logger sits after RequestEncryptInterceptor and
                // sees the added header and raw body, so one JSON body may be logged twice.
                val okHttpClient = OkHttpClient.Builder()
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                    .proxy(Proxy.NO_PROXY)
                    .addInterceptor(loggingInterceptor)
                    .addInterceptor(ResponseDecryptInterceptor())
                    .addNetworkInterceptor(RequestEncryptInterceptor())
                    .addNetworkInterceptor(loggingInterceptor)
                    .build()
                retrofit = Retrofit.Builder().baseUrl(BackendSetting.baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .client(okHttpClient)
                    .build()
            }
            return retrofit!!
        }



        private fun getParseRetrofit(): Retrofit {
            if (parseRetrofit == null) {
               val loggingInterceptor= HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
                   try {
                       if ((message.startsWith("{") && message.endsWith("}")) ||
                           (message.startsWith("[") && message.endsWith("]"))
                       ) {
                           if (message.length < 1000) {
                               JsonLog.e(JsonLog.d(message.toString()))
                           } else {
                               JsonLog.d(message.toString())
                           }
                       }
                   } catch (e: Exception) {
                   }
               })

                loggingInterceptor.level=HttpLoggingInterceptor.Level.BODY
                // Unlike the main client, connection-failure retries are off and there is no
                // ResponseDecryptInterceptor, so bodies reach callers unrewritten.
                val okHttpClient = OkHttpClient.Builder()
                    .retryOnConnectionFailure(false)
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                    .proxy(Proxy.NO_PROXY)
                    .addInterceptor(loggingInterceptor)
                    .addNetworkInterceptor(RequestEncryptInterceptor())
                    .addNetworkInterceptor(loggingInterceptor)
                    .build()
                // The !! throws if mModuleSwitch is still null; the appended '/' supplies the
                // trailing slash Retrofit requires, e.g. request_url "x/api" becomes "x/api/".
                parseRetrofit = Retrofit.Builder().baseUrl("${QUtils.mModuleSwitch!!.request_url}/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .client(okHttpClient)
                    .build()
            }
            return parseRetrofit!!
        }

        fun close(){
            if (customDialog != null) {
                customDialog!!.dismiss()
            }
        }

        /**
         * 获取操作实体
         */
        @Synchronized
        fun getImpl(context: Context, isShowLoading: Boolean = true): ServiceImpl {
            // Dismissing the old dialog first keeps only one on screen before a new one is shown
            // on context; a fresh ServiceImpl is returned either way.
            if (isShowLoading) {
                if (customDialog != null) {
                    customDialog!!.dismiss()
                }
                customDialog = LoadingDialog(context).apply {
                    show()
                }
            }
            return ServiceImpl()
        }

        @Synchronized
        fun <T> getService(clazz: Class<T>): T? {
            // On a miss the proxy is created from the main Retrofit, building it if needed, and
            // stored, so later calls get the same object.
            var service = apiMap[clazz.name]
            if (service == null) {
                service = getRetrofit().create(clazz)
                apiMap[clazz.name] = service
            }
            service.toString()
            return service as T?
        }

        @Synchronized
        fun <T> getParseService(clazz: Class<T>): T? {
            var service = parseApiMap[clazz.name]
            if (service == null) {
                service = getParseRetrofit().create(clazz)
                parseApiMap[clazz.name] = service
            }
            service.toString()
            return service as T?
        }

        /**
         * Only touches successful responses that have a body; anything else is returned as
         * received.
         */
        class ResponseDecryptInterceptor : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                var originResponse = chain.proceed(chain.request())
                if (originResponse.isSuccessful) {
                    originResponse.body?.let { responseBody ->
                        val buffer = responseBody.source().apply {
                            // request(Long.MAX_VALUE) buffers the whole body, and reading from a
                            // clone leaves those bytes in place for the original body.
                            request(Long.MAX_VALUE)
                        }.buffer
                        var charset = Charset.forName("UTF-8")
                        responseBody.contentType()?.let {
                            charset = it.charset(charset)!!
                        }
                        val body = buffer.clone().readString(charset)
                        var data=""
                        var jsonParent:JSONObject?=null
                        try {
                            jsonParent =JSONObject(body)
                        } catch (e: java.lang.Exception) { }

                        // getString turns non-string values into text; a missing "data" key or a
                        // non-JSON body leaves data empty and only logs.
                        try {
                            jsonParent =JSONObject(body)
                            data = jsonParent.getString("data")
                        } catch (e: java.lang.Exception) {
                            LogUtils.verbose(TAG, "data 中无数据")
                        }

                        // Non-empty data is passed to DesCrypto.decryptDes and the result must
                        // parse as a JSON object, e.g. {"code":1,"data":"encrypted text"} becomes
                        // {"code":1,"data":{...}}; if either step throws, it is logged and the
                        // original response passes through.
                        if(data!=""){
                            try {
                                val decrypted = DesCrypto.decryptDes(data)
                                jsonParent!!.put("data",JSONObject(decrypted))
                                val newResponseBody: ResponseBody = ResponseBody.create(responseBody.contentType(), jsonParent.toString())
                                originResponse = originResponse.newBuilder().body(newResponseBody).build()
                            } catch (e: java.lang.Exception) {
                                LogUtils.verbose("RClient", "解密异常")
                            }

                        }else if(jsonParent!=null){
                            LogUtils.verbose(TAG, "拦截内容：$body")
                            // org.json's put with a null value removes the key, so
                            // {"code":1,"data":""} goes on as {"code":1}; a non-JSON body
                            // (jsonParent null) is left untouched.
                            jsonParent.put("data",null)
                            val newResponseBody: ResponseBody =
                                ResponseBody.create(responseBody.contentType(), jsonParent.toString())
                            originResponse = originResponse.newBuilder().body(newResponseBody).build()
                        }
                    }
                }
                return originResponse
            }
        }

        /**
         * Asks for the connection to be closed after this exchange and logs the final URL; as a
         * network interceptor it runs on each network attempt.
         */
        class RequestEncryptInterceptor : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request().newBuilder()
                    .addHeader("Connection", "close")
                    .build()
                LogUtils.verbose("okhttp_req", request.url.toString())
                return chain.proceed(request)
            }
        }
    }
}
