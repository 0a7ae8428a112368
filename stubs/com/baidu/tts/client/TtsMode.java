/* Stand-in for the Baidu TTS SDK (see SpeechSynthesizer). */
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE, OFFLINE, MIX
}
