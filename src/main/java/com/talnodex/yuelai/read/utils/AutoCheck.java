package com.talnodex.yuelai.read.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.talnodex.yuelai.utils.LogUtils;

/**
 * Checks a speech config before use. init keeps the config and sends the handler message 100
 * with this AutoCheck as obj; check then logs each missing key, mode or permission.
 */
public class AutoCheck {
    private static final String TAG = "AutoCheck";
    private static AutoCheck instance;
    private final Context context;
    private SpeechConfig config;

    private AutoCheck(Context context) {
        this.context = context;
    }

    public static synchronized AutoCheck getInstance(Context context) {
        if (instance == null) {
            instance = new AutoCheck(context.getApplicationContext());
        }
        return instance;
    }

    public void init(SpeechConfig config, Handler handler) {
        this.config = config;
        handler.sendMessage(handler.obtainMessage(100, this));
    }

    /**
     * @return true when nothing is missing
     */
    public boolean check() {
        boolean ok = true;
        if (TextUtils.isEmpty(config.getAppId())) {
            LogUtils.error(TAG, "appId 为空");
            ok = false;
        }
        if (TextUtils.isEmpty(config.getAppKey()) || TextUtils.isEmpty(config.getSecretKey())) {
            LogUtils.error(TAG, "appKey 或 secretKey 为空");
            ok = false;
        }
        if (config.getMode() == null) {
            LogUtils.error(TAG, "TtsMode 为空");
            ok = false;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
            LogUtils.error(TAG, "缺少网络权限");
            ok = false;
        }
        LogUtils.info(TAG, "check " + (ok ? "通过" : "未通过"));
        return ok;
    }
}
