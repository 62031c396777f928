/*
 * Holds the credentials, synthesis mode, parameter map and listener used to set up a speech
 * synthesizer. All of them are set at construction and exposed only through getters, with no
 * setters.
 */
package com.talnodex.yuelai.read.utils;

import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.util.Map;

public class SpeechConfig {
    private String appId;
    private String appKey;
    private String secretKey;
    private TtsMode mode;
    private Map<String, String> params;
    private SpeechSynthesizerListener listener;
    private String utteranceId;

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public SpeechSynthesizerListener getListener() {
        return listener;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getUtteranceId() {
        return utteranceId;
    }

    public TtsMode getMode() {
        return mode;
    }

    /**
     * Construction without arguments is blocked outside this class, so callers must use one of the
     * constructors below.
     */
    private SpeechConfig(){

    }


    public SpeechConfig(String appId, String appKey, String secretKey, TtsMode mode,
                        Map<String, String> params, SpeechSynthesizerListener listener) {
        this.appId = appId;
        this.appKey = appKey;
        this.secretKey = secretKey;
        this. mode = mode;
        this.params = params;
        this.listener = listener;
    }

    public SpeechConfig(String appId, String appKey, String secretKey, String utteranceId, TtsMode mode,
                        Map<String, String> params, SpeechSynthesizerListener listener) {
          // Delegates the shared fields first, then records the utterance ID.
          this(appId, appKey, secretKey, mode, params, listener);
          this.utteranceId = utteranceId;
          // A non-null utterance ID is also written into the passed params map under the utterance
          // ID key. The caller's map is therefore changed, and params must not be null in that
          // case.
          if (null != utteranceId){
              params.put(TtsModeConstants.KEY_UTTERANCE_ID, utteranceId);
          }
    }
}
