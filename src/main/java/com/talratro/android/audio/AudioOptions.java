package com.talratro.android.audio;

/**
 * Receives the audio levels the AudioOutputController works with.
 */
public interface AudioOptions {

    /**
     * Reports the stream volume that was set before an announcement changed it.
     */
    public void setVolumeLevel(int volume);
}
