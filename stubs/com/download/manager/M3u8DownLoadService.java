// Stand-in for com.download.manager.M3u8DownLoadService (an m3u8 download library, not served). A
// small working replacement: for the url in EXTRA_URL it fetches the m3u8 playlist with OkHttp
// (following a master playlist to its first variant), saves every segment it lists (and key or map
// files named in #EXT-X-KEY / #EXT-X-MAP) under files/m3u8/<md5 of url>/, writes a local playlist
// index.m3u8 that lists the local files, and reports to the listeners registered for that url in
// M3u8DownloadManager. Downloads run one after another on a background thread; the listeners are
// called on the main looper. The service stops itself when the last started download ends.
package com.download.manager;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.download.manager.listener.DownloadTaskListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * onStartCommand admits a url only when it is not already in active; a missing, empty or repeated
 * url just calls stopSelf with that start id. Each admitted url is downloaded on the single worker
 * thread, and the finally block frees the url and posts stopSelf(startId) even when the download
 * fails. Every event goes through report, which looks up the listeners only when the posted task
 * runs on the main looper, so a listener added during a download still gets the later events.
 */
public class M3u8DownLoadService extends Service {
    public static final String EXTRA_URL = "com.download.manager.EXTRA_URL";

    private static final String TAG = "M3u8DownLoadService";
    private static final Pattern URI_ATTRIBUTE = Pattern.compile("URI=\"([^\"]+)\"");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "m3u8-download");
        thread.setDaemon(true);
        return thread;
    });
    /** Urls started and not yet ended; starting one of them again is ignored. */
    private final Set<String> active = new HashSet<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent == null ? null : intent.getStringExtra(EXTRA_URL);
        synchronized (active) {
            if (TextUtils.isEmpty(url) || !active.add(url)) {
                stopSelf(startId);
                return START_NOT_STICKY;
            }
        }
        worker.execute(() -> {
            try {
                download(url);
            } finally {
                synchronized (active) {
                    active.remove(url);
                }
                mainHandler.post(() -> stopSelf(startId));
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    private void download(final String url) {
        final File dir = new File(new File(getFilesDir(), "m3u8"), md5(url));
        report(url, l -> l.onStartLoad(dir.getAbsolutePath(), url));
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            HttpUrl base = HttpUrl.parse(url);
            if (base == null) {
                throw new IOException("not an http(s) url: " + url);
            }
            String playlist = fetchText(base);
            for (int hop = 0; hop < 3 && playlist.contains("#EXT-X-STREAM-INF"); hop++) {
                base = resolve(base, firstUri(playlist));
                playlist = fetchText(base);
            }

            final List<HttpUrl> segments = new ArrayList<>();
            StringBuilder local = new StringBuilder();
            double seconds = 0;
            int extraFiles = 0;
            for (String raw : playlist.split("\r?\n")) {
                String line = raw.trim();
                if (line.isEmpty()) {
                    continue;
                }
                if (line.startsWith("#")) {
                    if (line.startsWith("#EXTINF:")) {
                        seconds += parseSeconds(line);
                    }
                    Matcher matcher = URI_ATTRIBUTE.matcher(line);
                    if ((line.startsWith("#EXT-X-KEY") || line.startsWith("#EXT-X-MAP")) && matcher.find()) {
                        File file = new File(dir, "extra" + extraFiles++);
                        save(resolve(base, matcher.group(1)), file);
                        line = line.substring(0, matcher.start(1)) + file.getAbsolutePath()
                                + line.substring(matcher.end(1));
                    }
                    local.append(line).append('\n');
                } else {
                    local.append(segmentFile(dir, segments.size()).getAbsolutePath()).append('\n');
                    segments.add(resolve(base, line));
                }
            }
            if (segments.isEmpty()) {
                throw new IOException("no segments in " + url);
            }

            final File m3u8 = new File(dir, "index.m3u8");
            try (OutputStream out = new FileOutputStream(m3u8)) {
                out.write(local.toString().getBytes(StandardCharsets.UTF_8));
            }
            final double totalSeconds = seconds;
            final int total = segments.size();
            report(url, l -> l.onM3u8SaveFile(url, url, m3u8.getAbsolutePath(), false));
            report(url, l -> l.onLoadTsDuration(url, url, total));
            report(url, l -> l.onDuration(url, url, totalSeconds));

            for (int i = 0; i < total; i++) {
                final File ts = segmentFile(dir, i);
                save(segments.get(i), ts);
                final int done = i + 1;
                final double percent = done * 100.0 / total;
                report(url, l -> l.onTSSaveFile(url, url, ts.getAbsolutePath()));
                report(url, l -> l.onLoadTsProgress(url, url, done, percent));
                report(url, l -> l.onLoadProgress(url, url, percent, percent));
            }
            report(url, l -> l.onDownLoadFinish(url, url, true));
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "download failed: " + url, e);
            report(url, l -> l.onDownLoadError(url, url, false));
        }
    }

    /** Calls every listener registered for url, on the main looper. */
    private void report(final String url, final Consumer<DownloadTaskListener> event) {
        mainHandler.post(() -> {
            for (DownloadTaskListener listener : M3u8DownloadManager.getInstance().listenersFor(url)) {
                event.accept(listener);
            }
        });
    }

    private static File segmentFile(File dir, int index) {
        return new File(dir, index + ".ts");
    }

    private static String fetchText(HttpUrl url) throws IOException {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            return body(url, response).string();
        }
    }

    private static void save(HttpUrl url, File file) throws IOException {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute();
             InputStream in = body(url, response).byteStream();
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    private static ResponseBody body(HttpUrl url, Response response) throws IOException {
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            throw new IOException("HTTP " + response.code() + " for " + url);
        }
        return body;
    }

    private static HttpUrl resolve(HttpUrl base, String reference) throws IOException {
        HttpUrl url = reference == null ? null : base.resolve(reference);
        if (url == null) {
            throw new IOException("bad link " + reference + " in " + base);
        }
        return url;
    }

    private static String firstUri(String playlist) {
        for (String raw : playlist.split("\r?\n")) {
            String line = raw.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                return line;
            }
        }
        return null;
    }

    /** "#EXTINF:9.97," or "#EXTINF:10,title" gives the seconds, 0 when unreadable. */
    private static double parseSeconds(String line) {
        String value = line.substring("#EXTINF:".length());
        int comma = value.indexOf(',');
        if (comma >= 0) {
            value = value.substring(0, comma);
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(text.hashCode());
        }
    }
}
