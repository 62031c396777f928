package com.talnodex.yuelai.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talnodex.yuelai.bean.AppParamsBean
import com.talnodex.yuelai.bean.InitBean
import com.talnodex.yuelai.bean.User
import com.talnodex.yuelai.bean.WebsiteRuleBean

/**
 * What the app keeps between starts, in the preferences file "catch": the logged-in user, the
 * server config (InitBean), the site rules per type ("book", "comic", "video"), the app params,
 * the time an ad was last watched, the read mode and each user's avatar index. Objects are stored
 * as Gson JSON. init must run first (MyApplication does it).
 */
class CatchUtils {
    companion object {
        private lateinit var sp: SharedPreferences
        private val gson = Gson()

        fun init(context: Context) {
            sp = context.getSharedPreferences("catch", Context.MODE_PRIVATE)
        }

        private fun <T> read(key: String, clazz: Class<T>): T? {
            val json = sp.getString(key, null) ?: return null
            return try {
                gson.fromJson(json, clazz)
            } catch (e: Exception) {
                null
            }
        }

        private fun write(key: String, value: Any) {
            sp.edit().putString(key, gson.toJson(value)).apply()
        }

        /** The stored user, or an empty User (no token) when nobody is logged in. */
        fun getUser(): User {
            return read("user", User::class.java) ?: User()
        }

        fun login(user: User) {
            write("user", user)
        }

        fun logout() {
            sp.edit().remove("user").apply()
        }

        /** The last server config, or an empty InitBean before the first init reply. */
        fun getAppConfig(): InitBean {
            return read("config", InitBean::class.java) ?: InitBean()
        }

        fun setAppConfig(bean: InitBean) {
            write("config", bean)
        }

        /** The avatar index chosen for this user id; 0 when none was chosen. */
        fun getIconOfUser(id: Int): Int {
            return sp.getInt("icon_$id", 0)
        }

        fun setIconOfUser(id: Int, position: Int) {
            sp.edit().putInt("icon_$id", position).apply()
        }

        fun setAppRule(type: String, list: List<WebsiteRuleBean>) {
            write("rule_$type", list)
        }

        /** All rules stored for the type; empty when none. */
        fun getAllRule(type: String): List<WebsiteRuleBean> {
            val json = sp.getString("rule_$type", null) ?: return ArrayList()
            return try {
                gson.fromJson<List<WebsiteRuleBean>>(
                    json, object : TypeToken<List<WebsiteRuleBean>>() {}.type
                ) ?: ArrayList()
            } catch (e: Exception) {
                ArrayList()
            }
        }

        /** The rule of the site webId among the type's rules; an empty rule when it is unknown. */
        fun getOneRule(webId: Int, type: String): WebsiteRuleBean {
            for (rule in getAllRule(type)) {
                if (rule.id == webId) return rule
            }
            return WebsiteRuleBean()
        }

        fun getAppParams(): AppParamsBean {
            return read("app_params", AppParamsBean::class.java) ?: AppParamsBean()
        }

        /** Keeps the selected tab index (moduleSite); the other params stay as they were. */
        fun setAppParams(moduleSite: Int) {
            val params = getAppParams()
            params.moduleSite = moduleSite
            write("app_params", params)
        }

        /** When an ad was last watched, in seconds since the epoch; 0 when never. */
        fun getAdTime(): Long {
            return sp.getLong("ad_time", 0L)
        }

        fun lookAdTime(time: Long) {
            sp.edit().putLong("ad_time", time).apply()
        }

        /** The read mode switch of the Mine tab; false until it is set. */
        var readModel: Boolean
            get() = sp.getBoolean("read_model", false)
            set(value) {
                sp.edit().putBoolean("read_model", value).apply()
            }
    }
}
