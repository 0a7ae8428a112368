/*
 * Stand-in for the Baidu TTS SDK (com.baidu.tts.client), which no registry serves. It synthesises
 * nothing: speak answers, on the main thread, with synthesis start and finish and speech start and
 * finish for its utterance id ("0", "1", ...), or with an error: -1 without app id and keys, -2 before
 * initTts, -3 for empty text.
 */
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {
    private static SpeechSynthesizer instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private SpeechSynthesizerListener listener;
    private String appId, apiKey;
    private boolean inited;
    private int utterances;

    public static SpeechSynthesizer getInstance() {
        if (instance == null) instance = new SpeechSynthesizer();
        return instance;
    }

    public void setContext(Context context) {}
    public void setAppId(String appId) { this.appId = appId; }
    public void setApiKey(String apiKey, String secretKey) { this.apiKey = apiKey; }
    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) { this.listener = listener; }
    public int setParam(String key, String value) { return 0; }
    public int setStereoVolume(float left, float right) { return 0; }
    public int setAudioStreamType(int type) { return 0; }
    public int loadModel(String textModel, String speechModel) { return inited ? 0 : -2; }

    private boolean authorised() {
        return appId != null && !appId.isEmpty() && apiKey != null && !apiKey.isEmpty();
    }

    public Object auth(TtsMode mode) {
        return authorised();
    }

    public int initTts(TtsMode mode) {
        inited = authorised();
        return inited ? 0 : -1;
    }

    public int speak(String text) {
        final String id = String.valueOf(utterances++);
        final SpeechSynthesizerListener l = listener;
        if (l == null) return -1;
        final int error = !authorised() ? -1 : !inited ? -2 : (text == null || text.isEmpty()) ? -3 : 0;
        main.post(() -> {
            if (error != 0) {
                l.onError(id, new SpeechError(error, "speak failed"));
                return;
            }
            l.onSynthesizeStart(id);
            l.onSynthesizeFinish(id);
            l.onSpeechStart(id);
            l.onSpeechFinish(id);
        });
        return error;
    }

    public int pause() { return 0; }
    public int resume() { return 0; }
    public int stop() { return 0; }
    public int release() {
        inited = false;
        return 0;
    }
}
