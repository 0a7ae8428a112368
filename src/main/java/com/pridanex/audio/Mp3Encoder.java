/*
 * Records the microphone on a background thread, one take at a time, and streams the samples
 * through a LAME encoder into an MP3 file, posting progress and the outcome to the handler given
 * to setHandle. start stops any running take, gives the new take its own AtomicBoolean, and
 * launches a thread running record. record opens the AudioRecord and hands it to encode, which
 * reads buffers, measures loudness and writes encoded frames until that flag is cleared, then
 * flushes the encoder. The recording thread reads the settings fields, so setSettings belongs
 * before start.
 */
package com.pridanex.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Records the microphone on a thread of its own and encodes it to MP3 (LAME, by jump3r). The handler
 * gets MSG_VOLUME while recording, MSG_DONE once the file is complete, or one of the ERROR_ codes.
 */
public class Mp3Encoder {
    public static final int MSG_DONE = 2;
    public static final int MSG_VOLUME = 5;
    public static final int ERROR_AUDIO_RECORD = -1;
    public static final int ERROR_START_RECORDING = -2;
    public static final int ERROR_READ = -3;
    public static final int ERROR_ENCODER = -4;
    public static final int ERROR_FILE = -5;
    public static final int ERROR_WRITE = -6;
    public static final int ERROR_FINISH = -7;

    private Handler handler;
    private int sampleRate = 44100;
    private int channels = 2;
    private int bitDepth = 16;
    private int quality = 50;
    /**
     * Points at the current take's flag only; each recording thread holds its own reference, so
     * replacing this field never revives an older take.
     */
    private volatile AtomicBoolean recording = new AtomicBoolean(false);
    private volatile int volume = 0;

    public void setHandle(Handler handler) {
        this.handler = handler;
    }

    /**
     * quality runs from 0 (smallest file) to 100 (best sound).
     */
    public void setSettings(int sampleRate, int channels, int bitDepth, int quality) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitDepth = bitDepth;
        this.quality = quality;
    }

    /** The loudness of the last samples read, in dB (0 for silence, about 90 at full scale). */
    public int getVolume() {
        return volume;
    }

    /** Each take has a stop flag of its own: stop() clears the current take's, and the next take cannot set it again. */
    public void start(final String path, final String filename) {
        stop();
        // The old take was stopped on the line above, so its thread sees false and ends while this
        // take runs on a fresh flag.
        final AtomicBoolean take = recording = new AtomicBoolean(true);
        new Thread(() -> record(path + filename + ".mp3", take), "Mp3Encoder").start();
    }

    public void stop() {
        recording.set(false);
    }

    /** Each message carries the path of the take it is about. */
    private void send(int what, String outPath) {
        if (handler != null) handler.obtainMessage(what, outPath).sendToTarget();
    }

    private void record(String outPath, AtomicBoolean take) {
        int channelConfig = channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        int encoding = bitDepth == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        AudioRecord audioRecord;
        try {
            int minBuffer = AudioRecord.getMinBufferSize(sampleRate, channelConfig, encoding);
            // The buffer is at least 8192 bytes and doubled, so short delays in reading do not
            // overrun it.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, encoding, Math.max(minBuffer, 8192) * 2);
        } catch (Exception e) {
            Log.e("Mp3Encoder", "AudioRecord", e);
            send(ERROR_AUDIO_RECORD, outPath);
            return;
        }
        // A constructor that does not throw can still leave the recorder uninitialized; this
        // catches that case.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            send(ERROR_AUDIO_RECORD, outPath);
            return;
        }
        int error = encode(audioRecord, outPath, take);
        audioRecord.release();
        // Clears the flag even when encode ended on an error, so a later stop() has nothing left
        // to stop.
        take.set(false);
        // The ERROR_ codes are negative and never 0, so they cannot be confused with MSG_DONE or
        // MSG_VOLUME.
        send(error == 0 ? MSG_DONE : error, outPath);
    }

    private int encode(AudioRecord audioRecord, String outPath, AtomicBoolean take) {
        LameEncoder encoder;
        try {
            // Maps 0..100 onto LAME's 9..0 scale, clamped: quality 50 gives 9 - 450/100 = 5, 100
            // gives 0, and 150 gives -4, which becomes 0.
            int lameQuality = Math.max(0, Math.min(9, 9 - quality * 9 / 100));
            // 8-bit PCM from AudioRecord is unsigned and 16-bit is signed, both little-endian, so
            // signedness follows the bit depth.
            encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(sampleRate, bitDepth, channels, bitDepth != 8, false),
                    LameEncoder.BITRATE_AUTO, channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                    lameQuality, false);
        } catch (Exception e) {
            Log.e("Mp3Encoder", "encoder", e);
            return ERROR_ENCODER;
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(outPath);
        } catch (IOException e) {
            encoder.close();
            return ERROR_FILE;
        }
        try {
            audioRecord.startRecording();
        } catch (Exception e) {
            Log.e("Mp3Encoder", "startRecording", e);
        }
        // Exceptions from startRecording are only logged; this state check is what decides whether
        // the take can go on.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            close(out, encoder);
            return ERROR_START_RECORDING;
        }
        // a tenth of a second of whole frames at most, so that a stop ends the take at once and the volume follows the voice
        int frame = channels * (bitDepth / 8);
        // Division comes before multiplication, so whole frames fit: at 44100 Hz stereo 16-bit
        // this is 4410 * 4 = 17640 bytes, unless the encoder's PCM buffer is smaller.
        byte[] pcm = new byte[Math.min(encoder.getPCMBufferSize(), sampleRate / 10 * frame)];
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        while (take.get()) {
            int read = audioRecord.read(pcm, 0, pcm.length);
            if (read < 0) {
                audioRecord.stop();
                close(out, encoder);
                return ERROR_READ;
            }
            // volume is volatile, so a getVolume call on the handler's thread sees the latest
            // value after MSG_VOLUME arrives.
            volume = loudness(pcm, read);
            send(MSG_VOLUME, outPath);
            try {
                out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
            } catch (Exception e) {
                audioRecord.stop();
                close(out, encoder);
                return ERROR_WRITE;
            }
        }
        audioRecord.stop();
        try {
            // encodeFinish flushes the frames LAME still holds; without it the end of the
            // recording would be lost.
            out.write(mp3, 0, encoder.encodeFinish(mp3));
            out.close();
        } catch (Exception e) {
            close(out, encoder);
            return ERROR_FINISH;
        }
        encoder.close();
        return 0;
    }

    /**
     * Best-effort cleanup on error paths: a failing stream close is ignored so the encoder is
     * always closed.
     */
    private static void close(FileOutputStream out, LameEncoder encoder) {
        try {
            out.close();
        } catch (IOException e) {
        }
        encoder.close();
    }

    private int loudness(byte[] pcm, int length) {
        double sum = 0;
        int samples = 0;
        if (bitDepth == 8) {
            for (int i = 0; i < length; i++, samples++) {
                // Centres the unsigned byte on 0 and scales it to 16-bit range, so both depths
                // share one dB scale.
                int s = ((pcm[i] & 0xff) - 128) << 8;
                sum += (double) s * s;
            }
        } else {
            for (int i = 0; i + 1 < length; i += 2, samples++) {
                // Little-endian sample; the cast restores the sign. Interleaved channels are
                // counted as separate samples.
                int s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
                sum += (double) s * s;
            }
        }
        if (samples == 0 || sum == 0) return 0;
        // This is the mean-square power in dB: full scale 32767 gives about 10*log10(1.07e9), or
        // about 90.
        return (int) Math.max(0, 10 * Math.log10(sum / samples));
    }
}
