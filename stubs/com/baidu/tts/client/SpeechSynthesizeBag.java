// Stand-in for com.baidu.tts.client.SpeechSynthesizeBag (Baidu TTS SDK, not served): one text and
// its utterance id for SpeechSynthesizer.batchSpeak.
package com.baidu.tts.client;

public class SpeechSynthesizeBag {
    private String text;
    private String utteranceId;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setUtteranceId(String utteranceId) {
        this.utteranceId = utteranceId;
    }

    public String getUtteranceId() {
        return utteranceId;
    }
}
