/*
 * Wraps the engine object returned by SpeechSynthesizer.getInstance() behind the Synthesizer
 * interface, so callers never touch the Baidu classes. Every later call goes to that same engine,
 * configured once in the constructor. The integer results of speak, batchSpeak and stop are passed
 * through unchanged.
 */
package com.talnodex.yuelai.read.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Pair;

import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;
import com.talnodex.yuelai.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Synthesizer on the Baidu SpeechSynthesizer. The constructor hands the engine the keys, listener,
 * parameters and mode of the config and initialises it; the engine's events reach the config's
 * listener. The handler is not used: ReadAloudService passes null.
 */
public class BaiduSynthesizer implements Synthesizer {
    private static final String TAG = "BaiduSynthesizer";
    private final SpeechSynthesizer mSpeechSynthesizer;
    /**
     * Read once from the config, so every speak call tags its events with this same id; only
     * batchSpeak gives each text its own id.
     */
    private final String utteranceId;

    public BaiduSynthesizer(Context context, SpeechConfig config, Handler handler) {
        utteranceId = config.getUtteranceId();
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(context);
        mSpeechSynthesizer.setSpeechSynthesizerListener(config.getListener());
        mSpeechSynthesizer.setAppId(config.getAppId());
        mSpeechSynthesizer.setApiKey(config.getAppKey(), config.getSecretKey());
        // Parameters go in before initTts so the engine starts with them; setParams can still
        // change them later.
        setParams(config.getParams());
        int result = mSpeechSynthesizer.initTts(config.getMode());
        // The init result is only logged, not checked or thrown.
        LogUtils.info(TAG, "initTts " + result);
    }

    @Override
    public int speak(String text) {
        return mSpeechSynthesizer.speak(text, utteranceId);
    }

    @Override
    public int batchSpeak(List<Pair<String, String>> texts) {
        List<SpeechSynthesizeBag> bags = new ArrayList<>();
        // Each pair becomes one bag, in list order: first is the text, second the utterance id,
        // for example ("第一句", "0").
        for (Pair<String, String> pair : texts) {
            SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
            bag.setText(pair.first);
            bag.setUtteranceId(pair.second);
            bags.add(bag);
        }
        return mSpeechSynthesizer.batchSpeak(bags);
    }

    @Override
    public void setParams(Map<String, String> params) {
        // Each entry is one setParam call; an empty map changes nothing.
        for (Map.Entry<String, String> e : params.entrySet()) {
            mSpeechSynthesizer.setParam(e.getKey(), e.getValue());
        }
    }

    @Override
    public int stop() {
        return mSpeechSynthesizer.stop();
    }

    @Override
    public void release() {
        mSpeechSynthesizer.release();
    }
}
