// Stand-in for com.download.manager.listener.DownloadTaskListener (an m3u8 download library, not
// served): the events of one download. initialUrl and key are both the url the download was
// started with. M3u8DownLoadService reports them, on the main looper, in this order:
// onStartLoad, onM3u8SaveFile, onLoadTsDuration, onDuration, then per segment onTSSaveFile,
// onLoadTsProgress and onLoadProgress, and last onDownLoadFinish, or onDownLoadError on a failure.
// onPauseDownLoad and onCanPlayProgress are never reported: there is no pausing and no playing
// while loading.
package com.download.manager.listener;

public interface DownloadTaskListener {
    void onDownLoadError(String initialUrl, String key, boolean success);

    void onDownLoadFinish(String initialUrl, String key, boolean success);

    void onPauseDownLoad(String initialUrl, String key);

    /** duration: the number of segments (ts files) the playlist lists. */
    void onLoadTsDuration(String initialUrl, String key, int duration);

    void onCanPlayProgress(String initialUrl, String key, double progress);

    /** progress: segments saved so far; secondaryProgress: the same in percent. */
    void onLoadTsProgress(String initialUrl, String key, int progress, double secondaryProgress);

    /** duration: the playlist's length in seconds (the sum of its #EXTINF values). */
    void onDuration(String initialUrl, String key, double duration);

    /** progress and secProgress: percent of the segments saved. */
    void onLoadProgress(String initialUrl, String key, double progress, double secProgress);

    void onTSSaveFile(String initialUrl, String key, String filePath);

    /** filePath: the local playlist, which lists the local segment files. */
    void onM3u8SaveFile(String initialUrl, String key, String filePath, boolean hasError);

    /** path: the folder the download is saved in. */
    void onStartLoad(String path, String key);
}
