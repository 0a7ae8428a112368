/*
 * Tests AudioKit's sound playback against Robolectric's shadow SoundPool, for a file path and for
 * a raw resource. The private pool is read by reflection, and loads are marked complete by hand,
 * so the test can check that a sound plays once its load finishes.
 */
package com.pridanex.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import java.lang.reflect.Field;

import com.pridanex.Shell;
import com.pridanex.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class AudioKitTest {

    /**
     * Re-reads the field on each call, so the checks after release see whatever pool AudioKit
     * holds at that point.
     */
    private static ShadowSoundPool pool() throws Exception {
        Field f = AudioKit.class.getDeclaredField("sdp");
        f.setAccessible(true);
        return shadowOf((SoundPool) f.get(AudioKit.getInstance()));
    }

    @Test
    public void loadedSoundPlaysAndReleaseStartsOver() throws Exception {
        AudioKit kit = AudioKit.getInstance();
        // play already returns a positive id before loading finishes; the sound is only reported
        // played after notifyPathLoaded completes the load.
        assertTrue(kit.play("/sdcard/sfx/pop.mp3") > 0);
        pool().notifyPathLoaded("/sdcard/sfx/pop.mp3", true);
        assertTrue(pool().wasPathPlayed("/sdcard/sfx/pop.mp3"));

        // After release and a stop call, play must still load and play a new sound.
        kit.release();
        kit.stop(1);
        assertTrue(kit.play("/sdcard/sfx/ding.mp3") > 0);
        pool().notifyPathLoaded("/sdcard/sfx/ding.mp3", true);
        assertTrue(pool().wasPathPlayed("/sdcard/sfx/ding.mp3"));
    }

    @Test
    public void rawSoundOfTheCameraScreenPlaysOnceLoaded() throws Exception {
        Shell.launch();
        assertTrue(AudioKit.getInstance().play(R.raw.take_photo_sfx) > 0);
        pool().notifyResourceLoaded(R.raw.take_photo_sfx, true);
        assertTrue(pool().wasResourcePlayed(R.raw.take_photo_sfx));
    }
}
