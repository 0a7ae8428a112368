/*
 * Plays short sounds through one shared SoundPool set up for game sound effects with up to 32
 * streams. Each play call loads a sample from a file path or a resource, and the load-complete
 * listener starts it as soon as loading ends. Sound therefore begins asynchronously, and every
 * call loads a fresh sample. release drops the pool, and the next play builds a new one.
 */
package com.pridanex.utils;

import android.media.AudioAttributes;
import android.media.SoundPool;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 音频播放
 */
public class AudioKit {
    private SoundPool sdp;
    private static volatile AudioKit instance = null;

    public static AudioKit getInstance() {
        if (instance == null) {
            instance = new AudioKit();
        }
        return instance;
    }

    private AudioKit() {
        init();
    }

    protected void init() {
        AudioAttributes.Builder aab = new AudioAttributes.Builder();
        aab.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
        aab.setUsage(AudioAttributes.USAGE_GAME);
        AudioAttributes audioAttributes = aab.build();


        SoundPool.Builder b = new SoundPool.Builder();
        b.setAudioAttributes(audioAttributes);
        b.setMaxStreams(32);
        sdp = b.build();
        sdp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Plays once at normal rate (loop 0, rate 1) with priority 1.
                sdp.play(sampleId, 100, 100, 1, 0, 1);
            }
        });
    }

    public int play(String path) {
        if (sdp == null) this.init();
        return sdp.load(path, 1);
    }

    public int play(int resId) {
        if (sdp == null) this.init();
        int id = sdp.load(Cocos2dxActivity.getContext(), resId, 1);
        return id;
    }


    public void release() {
        sdp.release();
        sdp = null;
    }

    public void stop(int soundID) {
        if (sdp == null) {
            return;
        }
        sdp.stop(soundID);
    }
}
