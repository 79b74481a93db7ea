package com.talratro.android.audio;

import android.content.Context;
import android.media.AudioManager;

import com.talratro.android.timer.Logger;

/**
 * Decides whether an announcement may be heard and adjusts the output for it. Output is allowed
 * only in the ringer modes that are selected with setRingerModes.
 */
public class AudioOutputController {

    private AudioManager audioManager = null;
    private AudioOptions options = null;
    private boolean allowSilent = false;
    private boolean allowVibrate = true;
    private boolean allowNormal = true;
    /**
     * The stream level before lowerVolume changed it; -1 while nothing is to be restored.
     */
    private int savedLevel = -1;

    /**
     * @return false when there is no context, no options or no audio service
     */
    public boolean init(Context context, AudioOptions audioOptions) {
        if (context == null || audioOptions == null) {
            return false;
        }
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        options = audioOptions;
        return audioManager != null;
    }

    /**
     * Selects the ringer modes in which output is allowed: silent, vibrate and normal.
     */
    public void setRingerModes(boolean silent, boolean vibrate, boolean normal) {
        allowSilent = silent;
        allowVibrate = vibrate;
        allowNormal = normal;
    }

    public void setBluetoothScoOn(boolean on) {
        audioManager.setBluetoothScoOn(on);
    }

    public boolean isOutputAllowed() {
        switch (audioManager.getRingerMode()) {
        case AudioManager.RINGER_MODE_SILENT:
            return allowSilent;
        case AudioManager.RINGER_MODE_VIBRATE:
            return allowVibrate;
        default:
            return allowNormal;
        }
    }

    /**
     * Sets the stream to the given percent of its maximum and keeps the level it had.
     */
    public void lowerVolume(int percent, int stream) {
        savedLevel = audioManager.getStreamVolume(stream);
        options.setVolumeLevel(savedLevel);
        int level = audioManager.getStreamMaxVolume(stream) * percent / 100;
        Logger.debug("AudioOutputController", "Volume " + savedLevel + " -> " + level);
        audioManager.setStreamVolume(stream, level, 0);
    }

    /**
     * Puts back the level that lowerVolume kept.
     */
    public void restoreVolume(int stream) {
        if (savedLevel >= 0) {
            audioManager.setStreamVolume(stream, savedLevel, 0);
            savedLevel = -1;
        }
    }
}
