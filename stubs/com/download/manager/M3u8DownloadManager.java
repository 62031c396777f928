// Stand-in for com.download.manager.M3u8DownloadManager (an m3u8 download library, not served): keeps
// the listeners registered per url, for M3u8DownLoadService to report to.
package com.download.manager;

import com.download.manager.listener.DownloadTaskListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class M3u8DownloadManager {
    private static M3u8DownloadManager instance;
    private final Map<String, List<DownloadTaskListener>> listeners = new HashMap<>();

    public static synchronized M3u8DownloadManager getInstance() {
        if (instance == null) {
            instance = new M3u8DownloadManager();
        }
        return instance;
    }

    /** Adds listener for downloads of url; adding the same listener again changes nothing. */
    public synchronized void addTaskListener(String url, DownloadTaskListener listener) {
        List<DownloadTaskListener> list = listeners.get(url);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(url, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    synchronized List<DownloadTaskListener> listenersFor(String url) {
        List<DownloadTaskListener> list = listeners.get(url);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }
}
