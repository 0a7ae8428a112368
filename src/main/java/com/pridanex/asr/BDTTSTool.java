/*
 * Wraps the shared SpeechSynthesizer for script code through static entry points that get a lazily
 * created instance and pass text or parameters to the synthesizer. Calls must come in order:
 * regCallback, then setConfig, then initTTS, then speech calls. setConfig both obtains the
 * synthesizer and registers a listener that copies the callback name at that moment. Synthesis and
 * playback events go back to the script through AppHelper.callJsFun as a two-argument call to the
 * named function, guarded so nothing runs if that function is undefined. Numeric settings arrive
 * as strings and are parsed before they reach the synthesizer.
 */
package com.pridanex.asr;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.pridanex.AppHelper;
import com.pridanex.CocosBaseActivity;

import org.cocos2dx.lib.Cocos2dxHelper;

public class BDTTSTool
{
    public String APP_ID      = null;
    public String API_KEY    = null;
    public String SECRET_KEY  = null;

    /**
     * Read once, by _setConfig; a name registered after setConfig never reaches the listener.
     */
    public String JS_CALLBACK_NAME  = null;

    /**
     * Null until _setConfig runs. pause, resume, stop, release, loadModel and the setters use it
     * directly, so calling any of them first throws NullPointerException.
     */
    protected SpeechSynthesizer mSpeechSynthesizer = null;

    public static volatile BDTTSTool _instance = null;
    static public BDTTSTool getInstance() {
        if (_instance == null) {
            _instance = new BDTTSTool();
        }
        return _instance;
    }

    public static void regCallback(final String js_callback_name)
    {
        BDTTSTool instance = getInstance();

        instance.JS_CALLBACK_NAME = js_callback_name;

    }
    public static void setConfig(final String appId, final String apiKey, final String secretKey)
    {
        BDTTSTool instance = getInstance();

        instance._setConfig(appId, apiKey, secretKey);
    }
    /**
     * Delegates to _initTTS, which always uses online mode whatever value holds.
     */
    public static void initTTS(String value)
    {
        BDTTSTool instance = getInstance();

        instance._initTTS();
    }
    /**
     * key and value go to the synthesizer's setParam as given.
     */
    public static void setParam(final String key , final String value)
    {
        BDTTSTool instance = getInstance();

        instance._setParam(key, value);
    }
    public static void pause()
    {
        getInstance().mSpeechSynthesizer.pause();
    }
    public static void resume()
    {
        getInstance().mSpeechSynthesizer.resume();
    }
    public static void stop()
    {
        getInstance().mSpeechSynthesizer.stop();
    }
    public static void release()
    {
        getInstance().mSpeechSynthesizer.release();
    }
    public static void speek(final String text)
    {
        BDTTSTool instance = getInstance();
        instance._speek(text);
    }
    /**
     * The synthesizer's int result is returned to the caller unchanged.
     */
    public static int loadModel(final String text , final String text2)
    {
        int ret = getInstance().mSpeechSynthesizer.loadModel(text,text2);
        return ret;
    }
    /**
     * Both arguments are parsed with Float.parseFloat, so "0.5" and "1" work. A null throws
     * NullPointerException and non-numeric text throws NumberFormatException, before the
     * synthesizer is called.
     */
    public static int setVolume(final String left , final String right)
    {
        int ret = getInstance().mSpeechSynthesizer.setStereoVolume(
            Float.parseFloat(left), Float.parseFloat(right)
        );
        return ret;
    }

    /**
     * Integer.parseInt turns "3" into 3, while "3.0", empty text or null throw
     * NumberFormatException.
     */
    public static int setAudioStreamType(final String text)
    {
        int ret = getInstance().mSpeechSynthesizer.setAudioStreamType(
             Integer.parseInt(text)
        );
        return ret;
    }

    /**
     * The parameter names shadow the instance fields, so the credentials go only to the
     * synthesizer and the APP_ID, API_KEY and SECRET_KEY fields keep their values. The current
     * activity is cast to CocosBaseActivity, which throws ClassCastException if it is another
     * type.
     */
    public void _setConfig(final String APP_ID, final String API_KEY, final String SECRET_KEY) {
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        CocosBaseActivity activity = (CocosBaseActivity)Cocos2dxHelper.getActivity();
        mSpeechSynthesizer.setContext(activity);
        mSpeechSynthesizer.setAppId(APP_ID);
        mSpeechSynthesizer.setApiKey(API_KEY, SECRET_KEY);


        // Copying the field here fixes the callback name for every event this listener reports.
        final String callback_name = JS_CALLBACK_NAME;
        SpeechSynthesizerListener listener = new SpeechSynthesizerListener()
        {
            // The synthesis-start, data-arrival and progress callbacks are empty, so the script
            // sees only start, the two finish events and errors.
            @Override
            public void onSynthesizeStart(String utteranceId)
            {
            }

            @Override
            public void onSynthesizeDataArrived(String utteranceId, byte[] bytes, int progress, int engineType)
            {
            }

            @Override
            public void onSynthesizeFinish(String utteranceId)
            {
                // With callback "onTts" and utterance "u1", this builds
                // if(onTts){onTts("finish","u1")}. The utterance ID is wrapped in double quotes as
                // a script string literal.
                AppHelper.callJsFun(
                    "if(" + callback_name + "){" +
                        callback_name +
                        "(\"" +
                        "finish" +
                        "\"," +
                        "\"" +
                        utteranceId +
                        "\"" +
                        ")}"
                );

            }

            @Override
            public void onSpeechStart(String utteranceId)
            {
                AppHelper.callJsFun(
                    "if(" + callback_name + "){" +
                        callback_name +
                        "(\"" +
                        "start" +
                        "\"," +
                        "\"" +
                        utteranceId +
                        "\"" +
                        ")}"
                );
            }

            @Override
            public void onSpeechProgressChanged(String utteranceId, int progress)
            {
            }

            @Override
            public void onSpeechFinish(String utteranceId)
            {
                AppHelper.callJsFun(
                    "if(" + callback_name + "){" +
                        callback_name +
                        "(\"" +
                        "speech_finish" +
                        "\"," +
                        "\"" +
                        utteranceId +
                        "\"" +
                        ")}"
                );
            }

            @Override
            public void onError(String utteranceId, SpeechError speechError)
            {
                // The error's code is sent rather than its message, quoted as a string, so a code
                // 5 arrives as "5".
                AppHelper.callJsFun(
                    "if(" + callback_name + "){" +
                        callback_name +
                        "(\"" +
                        "error" +
                        "\"," +
                        "\"" +
                        speechError.code +
                        "\"" +
                        ")}"
                );
            }
        };
        mSpeechSynthesizer.setSpeechSynthesizerListener(listener);

    }

    public void _initTTS()
    {
        // auth is called before initTts, both in online mode.
        mSpeechSynthesizer.auth(TtsMode.ONLINE);
        mSpeechSynthesizer.initTts(TtsMode.ONLINE);
    }

    public void _setParam(final String key , final String value)
    {
        mSpeechSynthesizer.setParam(key, value);
    }
    public void _speek(final String params)
    {
        // The text is passed on as given; the utterance IDs later reported to the callbacks come
        // from the synthesizer.
        mSpeechSynthesizer.speak(params);
    }

}
