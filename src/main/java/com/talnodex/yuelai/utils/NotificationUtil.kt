package com.talnodex.yuelai.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.talnodex.yuelai.R

object NotificationUtil {
    private const val CHANNEL_ID = "download"

    /**
     * Shows or updates the download notification. type 0 is the novel download and 1 the comic
     * download; each type keeps one notification that the next chapter replaces.
     */
    fun initNotificationManager(context: Context, title: String, text: String, type: Int) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW)
            )
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(text)
            .setOnlyAlertOnce(true)
            .build()
        manager.notify(1000 + type, notification)
    }
}
