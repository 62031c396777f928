package com.talnodex.yuelai.read.utils;

import com.baidu.tts.client.TtsMode;

/**
 * Speech engine constants shared by ReadAloudService and SpeechConfig.
 */
public interface TtsModeConstants {
    // 在线合成: only the app id and keys from init/index are needed, no offline voice files.
    TtsMode MODE = TtsMode.ONLINE;
    // Key under which SpeechConfig puts an utterance id into the engine parameters.
    String KEY_UTTERANCE_ID = "utterance_id";
}
