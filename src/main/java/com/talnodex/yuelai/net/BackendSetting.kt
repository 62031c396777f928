package com.talnodex.yuelai.net

/**
 * Base address of the app's backend. A setting: the Java system property "yuelai.backend", read when
 * the first Retrofit client is built; the default is the stand-in server on this machine.
 */
object BackendSetting {
    const val DEFAULT_BASE_URL = "http://127.0.0.1:18080/appv1/"

    val baseUrl: String
        get() = System.getProperty("yuelai.backend", DEFAULT_BASE_URL)
}
