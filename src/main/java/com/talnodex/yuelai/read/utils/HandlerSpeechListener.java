package com.talnodex.yuelai.read.utils;

import android.os.Handler;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;

/**
 * Passes the engine's events, which arrive on the engine's thread, to a Handler as messages whose
 * obj is the utterance id (the SpeechError for ERROR) and arg1 the progress.
 * ReadAloudService counts SPEECH_FINISH (what 0) as one spoken utterance.
 */
public class HandlerSpeechListener implements SpeechSynthesizerListener {
    public static final int SPEECH_FINISH = 0;
    public static final int SYNTHESIZE_START = 1;
    public static final int SYNTHESIZE_DATA = 2;
    public static final int SYNTHESIZE_FINISH = 3;
    public static final int SPEECH_START = 4;
    public static final int SPEECH_PROGRESS = 5;
    public static final int ERROR = 6;

    private final Handler handler;

    public HandlerSpeechListener(Handler handler) {
        this.handler = handler;
    }

    private void send(int what, int arg1, Object obj) {
        handler.sendMessage(handler.obtainMessage(what, arg1, 0, obj));
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {
        send(SYNTHESIZE_START, 0, utteranceId);
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {
        send(SYNTHESIZE_DATA, progress, utteranceId);
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
        send(SYNTHESIZE_FINISH, 0, utteranceId);
    }

    @Override
    public void onSpeechStart(String utteranceId) {
        send(SPEECH_START, 0, utteranceId);
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
        send(SPEECH_PROGRESS, progress, utteranceId);
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        send(SPEECH_FINISH, 0, utteranceId);
    }

    @Override
    public void onError(String utteranceId, SpeechError error) {
        send(ERROR, 0, error);
    }
}
