/*
 * Speaks text through the Android TextToSpeech engine, which is created with the Cocos2dx activity
 * context and shared through getInstance. speak starts engine setup on first use with the stored
 * language and country. While setup is still pending, speak calls itself again every 100 ms from a
 * one-shot Timer, until the onInit callback moves the status to inited or failed. Once the engine
 * is inited, speak picks the API 21 or the older speak overload, and both flush any queued speech.
 * The status field is the only link between the init callback and speak.
 */
package com.pridanex.tts;

import android.annotation.TargetApi;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.pridanex.AppHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;

public class TTSTool {

    private TextToSpeech tts;
    /**
     * Holds one of the four TTS_STATUS constants; 0 means no engine has been created yet.
     */
    private int ttsStatus = 0;
    public final int TTS_STATUS_NOT_INITED = 0;
    public final int TTS_STATUS_INITILZING = 1;
    public final int TTS_STATUS_INIT_FAILED = 2;
    public final int TTS_STATUS_INITED = 3;

    private String language = Locale.ENGLISH.getLanguage();
    private String local = Locale.US.getCountry();

    private static volatile TTSTool ttsTool;

    public static TTSTool getInstance() {
        if (ttsTool == null) {
            ttsTool = new TTSTool();
        }
        return ttsTool;
    }

    public TTSTool() {
    }

    /**
     * The language and country are kept in fields so the onInit callback and any later init use
     * them; the locale is applied only after onInit reports SUCCESS.
     */
    public void init(final String language, final String local) {
        this.language = language;
        this.local = local;
        final TTSTool self = this;
        // Mark as initializing so pending speak() calls wait instead of re-creating the engine
        setTTSStatus(TTS_STATUS_INITILZING);
        tts = new TextToSpeech(Cocos2dxActivity.getContext(), new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                Log.i(AppHelper.appTag, "tts init status:" + status);

                if (status == android.speech.tts.TextToSpeech.SUCCESS) {
                    self.setTTSStatus(TTS_STATUS_INITED);
                    self.setLanguage(self.language, self.local);
                } else {
                    self.setTTSStatus(TTS_STATUS_INIT_FAILED);
                }
            }
        });
    }

    public int getTTSStatus() {
        return ttsStatus;
    }

    public void setTTSStatus(int status) {
        this.ttsStatus = status;
    }

    /**
     * tts is null until init has run, so init must be called before this.
     */
    public void setLanguage(String language, String local) {
        tts.setLanguage(new Locale(language, local));
    }

    /**
     * Text passed after setup has failed is dropped. Example: the first call finds status 0 and
     * init moves it to 1; a retry then fires every 100 ms while the status stays 1, and the call
     * that finds 3 speaks.
     */
    public void speak(final String text) {
        if (ttsStatus == TTS_STATUS_INIT_FAILED) return;

        if (ttsStatus == TTS_STATUS_NOT_INITED) {
            this.init(language, local);
        }

        if (ttsStatus == TTS_STATUS_NOT_INITED || ttsStatus == TTS_STATUS_INITILZING) {
            final TTSTool self = this;
            // Each retry's timer ends once it has run, so its thread does not linger.
            final Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    self.speak(text);
                }
            };

            timer.schedule(timerTask, 100);
            return;
        }


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.speakLess21(text);
        } else {
            this.speak21(text);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void speak21(final String text) {
        // The utterance id is this instance's hash code, so every utterance from this tool carries
        // the same id.
        String id = this.hashCode() + "";
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, id);
    }

    @SuppressWarnings("deprecation")
    private void speakLess21(final String text) {
        String id = this.hashCode() + "";
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, id);
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
    }
}
