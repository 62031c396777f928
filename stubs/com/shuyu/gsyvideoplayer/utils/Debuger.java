// Stand-in for com.shuyu.gsyvideoplayer.utils.Debuger (GSYVideoPlayer, not served): a log line.
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {
    public static void printfLog(String message) {
        Log.i("GSYVideoPlayer", message);
    }
}
