/*
 * Records microphone audio to an MP3 file through an Mp3Encoder and reports progress and the
 * result to a script function named by regCallback. record and stopRecord post their work to the
 * UI thread, and record first checks the microphone permission, showing a settings dialog when it
 * is missing. A single encoder is created on the first take and reused; its Handler turns encoder
 * messages into script calls, first volume updates and then one record_result with the output path
 * and a status code. The _recording flag blocks a second take until stopRecord or a result message
 * clears it, and setSettings values apply from the next record.
 */
package com.pridanex.audio;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pridanex.AppHelper;
import com.pridanex.CocosBaseActivity;
import com.pridanex.utils.PermissionsUtils;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class AudioRecorder
{
    public static int sampleRateInHz = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;

    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public static int bufferSizeInBytes = 0;

    public static int audioSource = MediaRecorder.AudioSource.MIC;


    /**
     * Defaults passed to the encoder until setSettings replaces them.
     */
    private int _quality = 50;
    private int _sampleRate = 44100;
    private int _channel  = 2;
    private int _bitDepth  = 16;
    private String _sourcePath = "";
    private String _outPath = "";
    private String _recordedFile = "";
    private String _filename = "";
    public boolean _recording = false;
    private String tempFilePrefix = "tempaudio_";
    /**
     * -1 means the target SDK version has not been looked up yet.
     */
    private int targetSdkVersion = -1;

    private String _callbackName;
    private Mp3Encoder _recorder;


    private File recAudioFileDir;
    private File recAudioFile;


    public static volatile AudioRecorder _instance = null;
    static public AudioRecorder getInstance() {
        if (_instance == null) {
            _instance = new AudioRecorder();
        }
        return _instance;
    }
    /**
     * Runs on the calling thread, unlike record and stopRecord.
     */
    static public void setSettings(int sampleRate, int channel, int bitDepth, int quality ){
        getInstance()._setSettings(sampleRate,channel,bitDepth,quality);
    }
    /**
     * Only checks the permission; unlike record it shows no dialog.
     */
    static public boolean isHasPermission(){

        final CocosBaseActivity activity = (CocosBaseActivity) Cocos2dxHelper.getActivity();
        Boolean pass = PermissionsUtils.checkPermissions(activity,Manifest.permission.RECORD_AUDIO);
        if (!pass) {
            Log.i("pridanex", "没有获取到权限啊");
            return false;
        }
        return true;
    }
    static public void record(final String path , final String filename)
    {
        ((Cocos2dxActivity) Cocos2dxHelper.getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final CocosBaseActivity activity = (CocosBaseActivity) Cocos2dxHelper.getActivity();
                Boolean pass = PermissionsUtils.checkPermissions(activity,Manifest.permission.RECORD_AUDIO);
                if (!pass) {
                    Log.i("pridanex", "没有获取到权限啊");
                    activity.showMissingPermissionDialog("请点击 \"设置\"-\"权限\" -\"录音\"");
                    return;
                }

                getInstance()._record(path, filename);
            }
        });

    }
    /**
     * Posted to the UI thread like record, so a stop issued after a record runs after it.
     */
    static public void stopRecord(final boolean bDirectSendResult)
    {
        ((Cocos2dxActivity) Cocos2dxHelper.getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance()._stopRecord(bDirectSendResult);
            }
        });

    }
    static public void regCallback(final String callback)
    {
        getInstance()._regCallback(callback);
    }


    public void _setSettings(int sampleRate, int channel, int bitDepth, int quality ){

        // The target SDK version is looked up once and cached
        if (targetSdkVersion < 0) {
            // If the package lookup throws NameNotFoundException, the value stays -1, and the
            // check below then forces 16000.
            try {
                final PackageInfo info = Cocos2dxHelper.getActivity().getPackageManager().getPackageInfo(
                Cocos2dxHelper.getActivity().getPackageName(), 0);
                targetSdkVersion= info.applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // A target SDK of 19, below LOLLIPOP (21), turns a requested 44100 into 16000; 21 or
        // higher keeps the requested rate.
        if (targetSdkVersion < Build.VERSION_CODES.LOLLIPOP) {
            sampleRate=16000;
            Log.d("pridanex","太低配的手机 就不要搞太高的采样率 不然可能录制的卡卡的,强制使用16000MHZ");
        }
        _sampleRate = sampleRate;
        _channel = channel;
        _bitDepth = bitDepth;
        _quality = quality;
    }
    public void _record(String path , String filename) {
        // A record call made while a take is running is ignored, and no callback is sent.
        if(_recording)
            return;
        _recordedFile = path;
        _filename = filename;
        // path and filename are joined directly, so "/sdcard/rec/" and "a" give
        // "/sdcard/rec/a.mp3"; path needs its trailing separator.
        _outPath = path + filename + ".mp3";
        _recording = true;
        // The encoder and its Handler are built only once. The Handler is created here on the UI
        // thread, so encoder messages are handled there.
        if (_recorder == null) {
        _recorder = new Mp3Encoder();

        _recorder.setHandle(new Handler() {

            @Override
            public void handleMessage(Message msg) {
              // Each message carries its own take's path, as a result may arrive after the next take began.
              _outPath = (String) msg.obj;
              // MSG_DONE is reported as success (code 0), the ERROR_ messages as failure (code 2),
              // and MSG_VOLUME as a volume update; the reported size is always 0.
              switch (msg.what) {
                case Mp3Encoder.MSG_DONE:
                  onRecordMsg(0, 0);
                  break;
              case Mp3Encoder.ERROR_AUDIO_RECORD:
              case Mp3Encoder.ERROR_START_RECORDING:
              case Mp3Encoder.ERROR_READ:
              case Mp3Encoder.ERROR_ENCODER:
              case Mp3Encoder.ERROR_FILE:
              case Mp3Encoder.ERROR_WRITE:
              case Mp3Encoder.ERROR_FINISH:
                  onRecordMsg(2, 0);
                  break;
               case Mp3Encoder.MSG_VOLUME:
                 // With callback "onRec" and a volume of 12, this builds
                 // if(onRec){onRec('record_working',12)}.
                 AppHelper.callJsFun(
                         "if(" + _callbackName + "){" +
                                 _callbackName +
                                 "('record_working'," +
                                 _recorder.getVolume() +
                                 ")}"
                 );
                 break;
                }
            }
        });

    }
    // Settings are applied on every take, so a setSettings call between takes affects the next
    // record.
    _recorder.setSettings(_sampleRate,_channel,_bitDepth,_quality);
    _recorder.start(path, filename);
}

  /**
   * Clears _recording first so the next record is accepted. With _outPath "/a/b.mp3" and code 0,
   * the call is if(onRec){onRec('record_result','/a/b.mp3',0,0)}; the path sits inside single
   * quotes.
   */
  public void onRecordMsg(int code, int size) {

    _recording = false;

    AppHelper.callJsFun(
        "if(" + _callbackName + "){" +
        _callbackName +
        "('record_result','" +
        _outPath +
        "',"+size+","+
        code +
        ")}"
    );

  }


    public void _stopRecord(boolean bDirectSendResult)
    {
        // If no take has ever started, there is no encoder, and the call only logs.
        if(_recorder == null) {
            Log.d("pridanex","_stopRecord null recorder.");
            return ;
        }
        Log.d("pridanex","_stopRecord stop recorder.");
        // The flag is cleared before the encoder reports, so a new record can start while the
        // previous result is still pending; that result then arrives with its own path in the
        // message.
        _recording = false;
        _recorder.stop();
    }

    public void _regCallback(final String callback)
    {
        // The field is read each time a message is handled, so a new name also applies to a take
        // already running.
        _callbackName = callback;
    }

}
