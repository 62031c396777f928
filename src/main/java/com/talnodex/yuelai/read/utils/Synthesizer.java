package com.talnodex.yuelai.read.utils;

import android.util.Pair;

import java.util.List;
import java.util.Map;

/**
 * A speech engine as ReadAloudService drives it. The int results are the engine's: 0 on success.
 */
public interface Synthesizer {
    int speak(String text);

    /**
     * Queues each text in order; Pair.first is the text and Pair.second its utterance id.
     */
    int batchSpeak(List<Pair<String, String>> texts);

    void setParams(Map<String, String> params);

    int stop();

    void release();
}
