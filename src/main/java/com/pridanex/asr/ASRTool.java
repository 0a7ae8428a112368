/*
 * Bridges script calls to a speech-recognition engine and a wake-word engine, each an
 * EventManager, and sends their events back to a script function whose name is stored as text.
 * initASR must run before any other call. It stores the callback name, creates both engines and
 * registers listeners that copy that name when they are created. Each static entry point gets the
 * lazily created shared instance and delegates to an underscore method, which sends a named
 * command, usually with JSON parameters, to one engine. Events return through AppHelper.callJsFun
 * as a script snippet that calls the callback only when it is defined.
 */
package com.pridanex.asr;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.pridanex.AppHelper;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;


public class ASRTool
{
    public String APP_ID      = null;
    public String API_KEY    = null;
    public String SECRET_KEY  = null;

    /**
     * The value is inserted as-is into generated script source, so it must be an expression the
     * script engine can evaluate, such as a global function name.
     */
    public String JS_CALLBACK_NAME  = null;

    /**
     * Both stay null until _initASR and _initWakeup run, and the command methods use them
     * directly, so no command may be sent before initASR.
     */
    protected EventManager asr;
    protected EventManager  wakeup;

    protected String grammer_data_path = null;
    protected String slot_data_str = null;
    protected String wakeup_file_path = null;

    /**
     * Becomes true as soon as _loadOfflineEngine has sent its load command; it records that the
     * command was sent, not that an asr.loaded event arrived.
     */
    protected boolean isOfflineEngineLoaded = false;


    protected boolean asr_prop_nlu = true;
    protected boolean asr_prop_punctuation = false;
    protected String asr_prop_in_file = null;

    protected String asr_prop_out_file = null;
    protected String asr_prop_vad = null;


    /**
     * Created by the first getInstance call and then reused by every static entry point.
     */
    public static volatile ASRTool _instance = null;
    static public ASRTool getInstance() {
        if (_instance == null) {
            _instance = new ASRTool();
        }
        return _instance;
    }
    /**
     * The callback name must be stored before the two init calls, because each listener copies the
     * field at the moment it is created.
     */
    public static void initASR(final String js_callback_name)
    {
        ASRTool instance = getInstance();

        instance.JS_CALLBACK_NAME = js_callback_name;
        instance._initASR();
        instance._initWakeup();
    }
    /**
     * Only the field changes; listeners already registered by initASR keep the name they copied,
     * so the new name reaches only engines created afterwards.
     */
    public static void setCallback(final String js_callback_name)
    {
        ASRTool instance = getInstance();
        instance.JS_CALLBACK_NAME = js_callback_name;
    }
    public static void setWakeUpFile(String file_path)
    {
        getInstance().wakeup_file_path = file_path;
    }

    /**
     * params must be JSON object text; it is passed through to the engine's asr.start command.
     */
    public static void recognize(final String params)
    {
        getInstance()._recognize(params);
    }
    public static void cancel()
    {   getInstance()._cancel();
    }
    /**
     * finish sends the engine's asr.stop command, while cancel sends asr.cancel.
     */
    public static void finish()
    {
        getInstance()._finish();
    }
    public static void startWakeup(final String params)
    {
        getInstance()._startWakeup(params);
    }
    public static void stopWakeup()
    {
        getInstance()._stopWakeup();
    }
    public static void loadOfflineEngine(final String params)
    {
        getInstance()._loadOfflineEngine(params);
    }
    public static void unLoadOfflineEngine()
    {
        getInstance()._unLoadOfflineEngine();
    }

    /**
     * Creates the recognizer with the Cocos2dx activity context under the "asr" name; calling it
     * again creates a new manager and replaces the field.
     */
    public void _initASR() {
        asr = EventManagerFactory.create(Cocos2dxActivity.getContext(), "asr");

        // The field is copied into a final local so the anonymous listener can capture it; later
        // changes to JS_CALLBACK_NAME do not reach this listener.
        final String callback_name = JS_CALLBACK_NAME;

        // Forwards the selected recognizer events to the JS callback
        EventListener asrListener = new EventListener()
        {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length)
            {
                // Any other event name is dropped, and the data, offset and length arguments are
                // never forwarded.
                if(
                        name.equals("asr.ready") ||
                        name.equals("asr.finish")||
                        name.equals("asr.partial")||
                        name.equals("asr.long-speech.finish") ||
                        name.equals("asr.exit") ||
                        name.equals("asr.loaded") ||
                        name.equals("asr.unloaded") ||
                        name.equals("asr.finish")
                        )
                {
                    // With callback "onAsr", name "asr.partial" and params {"x":1}, this builds
                    // if(onAsr){onAsr("asr.partial",{"x":1})}. params is inserted as raw text, so
                    // it must be a valid script value, and a null params becomes the literal null.
                    AppHelper.callJsFun(
                        "if(" + callback_name + "){" +
                            callback_name +
                            "(\"" +
                            name +
                            "\"," +
                            params +
                            ")}"
                        );
                }
            }
        };

        asr.registerListener(asrListener);
    }

    public void _initWakeup()
    {
        // The wake-word engine shares the recognizer's callback, so the script tells the two apart
        // by the event-name prefix.
        wakeup = EventManagerFactory.create(Cocos2dxActivity.getContext(), "wp");

        final String callback_name = JS_CALLBACK_NAME;
        EventListener wakeupListener = new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                // wp.data, wp.exit and wp.error are forwarded in the same format as recognizer
                // events; any other wake-up event is dropped.
                if (name.equals("wp.data"))
                {
                    AppHelper.callJsFun(
                        "if(" + callback_name + "){" +
                            callback_name +
                            "(\"" +
                            name +
                            "\"," +
                            params +
                            ")}"
                    );
                } else if (name.equals("wp.exit"))
                {
                    AppHelper.callJsFun(
                        "if(" + callback_name + "){" +
                            callback_name +
                            "(\"" +
                            name +
                            "\"," +
                            params +
                            ")}"
                    );
                }
                else if (name.equals("wp.data"))
                {
                    AppHelper.callJsFun(
                        "if(" + callback_name + "){" +
                            callback_name +
                            "(\"" +
                            name +
                            "\"," +
                            params +
                            ")}"
                    );
                }
                else if(name.equals("wp.error"))
                {
                    AppHelper.callJsFun(
                        "if(" + callback_name + "){" +
                            callback_name +
                            "(\"" +
                            name +
                            "\"," +
                            params +
                            ")}"
                    );
                }
            }
        };
        wakeup.registerListener(wakeupListener);

    }

    public void _recognize(final String params)
    {
        // Parsing happens outside the try, so an exception thrown while parsing params reaches the
        // caller; only failures on the send line are logged.
        JSONObject json = JSONObject.parseObject(params);

        try
        {
            asr.send("asr.start", json.toString(), null, 0, 0);
        }
        catch(Exception e)
        {
            Log.e(AppHelper.appTag, "启动语音识别失败", e);
        }
    }

    public void _cancel()
    {
        asr.send("asr.cancel", null, null, 0, 0);
    }
    public void _finish()
    {
        asr.send("asr.stop", null, null, 0, 0);
    }
    public void _startWakeup(final String params)
    {
        JSONObject json = JSONObject.parseObject(params);

        // The keyword file path is only logged, together with whether the file exists, and the
        // params are then sent unchanged. If kws-file is absent, getString gives null and the File
        // constructor throws NullPointerException before wp.start is sent.
        String kws_file = json.getString("kws-file");
        Log.d(AppHelper.appTag, "wakeup path:" + kws_file);
        File csvfile = new File(kws_file);
        Log.d(AppHelper.appTag, "is file exsit:" + csvfile.exists());

        wakeup.send("wp.start", json.toString(), null, 0, 0);
    }
    public void _stopWakeup()
    {
        wakeup.send("wp.stop", null, null, 0, 0);
    }

    public void _loadOfflineEngine(final String params)
    {
        JSONObject json = JSONObject.parseObject(params);
        // The params are re-serialized and sent unchanged, and the flag is set right after,
        // without waiting for an asr.loaded event.
        asr.send("asr.kws.load", json.toString(), null, 0, 0);
        isOfflineEngineLoaded = true;
    }

    public void _unLoadOfflineEngine()
    {
        asr.send("asr.kws.unload", null, null, 0, 0);
    }
}
