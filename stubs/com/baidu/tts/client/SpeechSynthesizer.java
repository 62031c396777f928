// Stand-in for com.baidu.tts.client.SpeechSynthesizer (Baidu TTS SDK, not served). A plain speech
// engine: it keeps the keys and parameters it is given, makes no sound and reaches no server. Each
// utterance is reported to the registered listener, in order, on the engine's own background
// thread: onSynthesizeStart, onSynthesizeDataArrived, onSynthesizeFinish, onSpeechStart,
// onSpeechProgressChanged, onSpeechFinish. Methods return 0 on success and a negative code on
// error, like the SDK's int results.
package com.baidu.tts.client;

import android.content.Context;
import android.util.Log;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";

    /** speak or batchSpeak before initTts, or after release. */
    private static final int ERROR_NOT_INITIALIZED = -1;
    /** A null text or list. */
    private static final int ERROR_TEXT_NULL = -2;

    private static final String TAG = "SpeechSynthesizer";
    private static SpeechSynthesizer instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "tts-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, String> params = new HashMap<>();
    private Context context;
    private SpeechSynthesizerListener listener;
    private String appId;
    private String apiKey;
    private String secretKey;
    private TtsMode mode;
    private boolean initialized;
    /** Raised by stop and release; utterances queued under an older value are dropped. */
    private volatile int generation;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public synchronized int setContext(Context context) {
        this.context = context;
        return 0;
    }

    public synchronized int setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
        return 0;
    }

    public synchronized int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    public synchronized int setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        return 0;
    }

    public synchronized int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public synchronized int initTts(TtsMode mode) {
        this.mode = mode;
        initialized = true;
        log("initTts " + mode + " appId " + appId + " params " + params);
        return 0;
    }

    public int speak(String text, String utteranceId) {
        SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
        bag.setText(text);
        bag.setUtteranceId(utteranceId);
        List<SpeechSynthesizeBag> bags = new ArrayList<>();
        bags.add(bag);
        return batchSpeak(bags);
    }

    public synchronized int batchSpeak(List<SpeechSynthesizeBag> bags) {
        if (!initialized) {
            return ERROR_NOT_INITIALIZED;
        }
        if (bags == null) {
            return ERROR_TEXT_NULL;
        }
        final int queuedIn = generation;
        final SpeechSynthesizerListener target = listener;
        for (SpeechSynthesizeBag bag : bags) {
            final String text = bag.getText() == null ? "" : bag.getText();
            final String id = bag.getUtteranceId();
            worker.execute(() -> report(queuedIn, target, id, text));
        }
        return 0;
    }

    public synchronized int stop() {
        generation++;
        return 0;
    }

    public synchronized int release() {
        generation++;
        initialized = false;
        listener = null;
        context = null;
        params.clear();
        return 0;
    }

    private void report(int queuedIn, SpeechSynthesizerListener target, String id, String text) {
        if (target == null || queuedIn != generation) {
            return;
        }
        log("utterance " + id + ": " + text.length() + " chars");
        target.onSynthesizeStart(id);
        target.onSynthesizeDataArrived(id, new byte[0], text.length());
        target.onSynthesizeFinish(id);
        if (queuedIn != generation) {
            return;
        }
        target.onSpeechStart(id);
        target.onSpeechProgressChanged(id, text.length());
        target.onSpeechFinish(id);
    }

    private void log(String message) {
        if (LoggerProxy.isPrintable()) {
            Log.d(TAG, message);
        }
    }
}
