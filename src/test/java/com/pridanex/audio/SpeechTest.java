/*
 * Tests speech output and recognition through the scripts they send to JS. System TTS is driven
 * through ShadowTextToSpeech, and the test fires the init listener by hand to move AppHelper's
 * status. BDTTSTool and ASRTool are checked only by the events they forward to their registered
 * callbacks, including which ASR events are left out.
 */
package com.pridanex.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import com.pridanex.AppHelper;
import com.pridanex.Shell;
import com.pridanex.asr.ASRTool;
import com.pridanex.asr.BDTTSTool;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {

    /**
     * Looks only at the scripts already logged, without idling or waiting, which suits checks that
     * something was never forwarded.
     */
    private static boolean forwarded(String text) {
        return Shell.scripts().stream().anyMatch(s -> s.contains(text));
    }

    @Test
    public void systemTtsInitialisesWhenSpokenToAndSpeaks() throws Exception {
        Shell.launch();
        // The status codes seen here are 0 before any use, 1 while init is pending, 3 after a
        // successful init and 2 after a failed one.
        assertEquals(0, AppHelper.TTS_getStatus());
        AppHelper.TTS_speak("two plus two");
        assertEquals(1, AppHelper.TTS_getStatus());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Robolectric does not call onInit on its own here, so the test fires it to finish init
        // and let the queued text be spoken.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(3, AppHelper.TTS_getStatus());
        // The text is spoken after init and possibly off the test thread, so the test polls for up
        // to about two seconds.
        for (int i = 0; i < 100 && shadowOf(tts).getLastSpokenText() == null; i++) Thread.sleep(20);
        assertEquals("two plus two", shadowOf(tts).getLastSpokenText());
        // With no language given, the engine is set to Locale.US.
        assertEquals(Locale.US, shadowOf(tts).getCurrentLanguage());

        // TTS_init builds a new engine. An ERROR init leaves status 2, and a later speak reaches
        // nothing on that instance.
        AppHelper.TTS_init("zh", "CN");
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.ERROR);
        assertEquals(2, AppHelper.TTS_getStatus());
        AppHelper.TTS_speak("四");
        assertEquals(null, shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void baiduTtsEventsReachTheCallback() throws Exception {
        Shell.launch();
        BDTTSTool.regCallback("window.onTts");
        BDTTSTool.setConfig("app1", "key1", "secret1");
        // Speaking before initTTS must report the error "-2" to the callback.
        BDTTSTool.speek("too early");
        Shell.await("window.onTts(\"error\",\"-2\")");
        BDTTSTool.initTTS("");
        // Volume and stream type are passed as strings, and 0 means they were accepted.
        assertEquals(0, BDTTSTool.setVolume("0.5", "0.8"));
        assertEquals(0, BDTTSTool.setAudioStreamType("3"));
        BDTTSTool.speek("hello");
        Shell.await("window.onTts(\"start\",\"1\")");
        Shell.await("window.onTts(\"finish\",\"1\")");
        Shell.await("window.onTts(\"speech_finish\",\"1\")");
    }

    @Test
    public void asrAndWakeupEventsAreFilteredToTheCallback() throws Exception {
        Shell.launch();
        ASRTool.initASR("window.onAsr");
        ASRTool.recognize("{\"pid\":1537}");
        Shell.await("window.onAsr(\"asr.ready\",{})");
        Shell.await("window.onAsr(\"asr.finish\",{\"error\":7");
        Shell.await("window.onAsr(\"asr.exit\",{})");
        // asr.begin is filtered out, although the events around it reach the callback.
        assertFalse(forwarded("asr.begin"));
        ASRTool.loadOfflineEngine("{\"grammar\":\"g.bsg\"}");
        Shell.await("window.onAsr(\"asr.loaded\"");
        ASRTool.unLoadOfflineEngine();
        Shell.await("window.onAsr(\"asr.unloaded\"");
        // A keyword file that does not exist makes wakeup report wp.error, and stopping it still
        // reports wp.exit.
        ASRTool.startWakeup("{\"kws-file\":\"/nowhere/wakeup.bin\"}");
        Shell.await("window.onAsr(\"wp.error\"");
        ASRTool.stopWakeup();
        Shell.await("window.onAsr(\"wp.exit\"");
    }
}
