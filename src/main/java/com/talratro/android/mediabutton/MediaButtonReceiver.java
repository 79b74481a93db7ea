/*
 * Receives media button broadcasts and routes each key event, by key code, to one of seven shared
 * click detectors. The detectors are static, so setListener and setKeyState configure the same
 * instances that onReceive feeds, whichever receiver instance the system creates. A key that is
 * handled aborts an ordered broadcast, so receivers later in the order do not also act on it. Each
 * detector then uses its own timer to report single, double or triple clicks to the listener.
 */
package com.talratro.android.mediabutton;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;

import com.talratro.android.timer.Logger;

/**
 * Media key handling implementation
 */

public class MediaButtonReceiver extends BroadcastReceiver {
    /**
     * There is one detector per supported key, and each keeps its own click count and timing, so
     * presses of different keys never merge into one sequence.
     */
    public static final ClickDetector headsetHook = new ClickDetector();
    public static final ClickDetector playPause = new ClickDetector();
    public static final ClickDetector stop = new ClickDetector();
    public static final ClickDetector next = new ClickDetector();
    public static final ClickDetector previous = new ClickDetector();
    public static final ClickDetector rewind = new ClickDetector();
    public static final ClickDetector fastForward = new ClickDetector();

    /**
     * Gives every detector the same listener. A null listener changes nothing and returns false,
     * so any earlier listener stays in place.
     */
    public static boolean setListener(MediaButtonListener listener) {
        boolean result = false;

        if (listener != null) {
            headsetHook.setListener(listener);
            playPause.setListener(listener);
            stop.setListener(listener);
            next.setListener(listener);
            previous.setListener(listener);
            rewind.setListener(listener);
            fastForward.setListener(listener);
            // True tells the caller that the listener was installed on all seven detectors.
            result = true;
        }

        return result;
    }

    /**
     * Records the enabled flag and timeout for one key's detector. Returns false for key codes
     * without a detector. MEDIA_PLAY and MEDIA_PAUSE are not accepted here, although onReceive
     * routes them to playPause.
     */
    public static boolean setKeyState(boolean enabled, int keyCode, long timeout) {
        // Only the default branch clears this, so every listed key code returns true.
        boolean result = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
                headsetHook.setEnabled(enabled);
                // The timeout is the click window in milliseconds. A press more than this long
                // after the last release starts a new sequence, and a result is reported once this
                // long passes without another release. For example, with 500, releases at 0 and
                // 300 followed by silence give a double click at 800.
                headsetHook.setTimeout(timeout);
                break;

            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                playPause.setEnabled(enabled);
                playPause.setTimeout(timeout);
                break;

            case KeyEvent.KEYCODE_MEDIA_STOP:
                stop.setEnabled(enabled);
                stop.setTimeout(timeout);
                break;

            case KeyEvent.KEYCODE_MEDIA_NEXT:
                next.setEnabled(enabled);
                next.setTimeout(timeout);
                break;

            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                previous.setEnabled(enabled);
                previous.setTimeout(timeout);
                break;

            case KeyEvent.KEYCODE_MEDIA_REWIND:
                rewind.setEnabled(enabled);
                rewind.setTimeout(timeout);
                break;

            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                fastForward.setEnabled(enabled);
                fastForward.setTimeout(timeout);
                break;

            default:
                result = false;
        }

        return result;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("MediaButtonService", "Media button pressed");
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        Logger.debug("MediaButtonService", keyEvent.toString());

        // Only ACTION_MEDIA_BUTTON intents are routed; any other action is only logged.
        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            // Unmatched key codes, and disabled keys below API 14, fall through every branch, so
            // the broadcast is neither aborted nor counted.
            final int keyCode = keyEvent.getKeyCode();

            // From API level 14 the enabled flag is ignored. Below that, a key is handled only
            // after setKeyState marked it enabled.
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK && headsetHook != null && (headsetHook.isEnabled() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
                Logger.debug("MediaButtonService", "MediaButtonEvent.KEYCODE_HEADSETHOOK");
                // Aborting only applies to ordered broadcasts, so the check skips it for normal
                // ones.
                if (isOrderedBroadcast()) {
                    abortBroadcast();
                }
                // Both down and up events are passed on; the detector counts a click only on
                // ACTION_UP and uses the gap since the last release to decide whether a press
                // continues the sequence.
                headsetHook.onKeyEvent(keyEvent);

            } else if ((keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) && playPause != null && (playPause.isEnabled() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
                // MEDIA_PLAY and MEDIA_PAUSE share this detector with PLAY_PAUSE, so a play press
                // then a pause press within the timeout count as one double click, reported with
                // the key code of the last event.
                Logger.debug("MediaButtonService", "MediaButtonEvent.KEYCODE_MEDIA_PLAY_PAUSE");
                if (isOrderedBroadcast()) {
                    abortBroadcast();
                }
                playPause.onKeyEvent(keyEvent);

            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP && stop != null && (stop.isEnabled() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
                Logger.debug("MediaButtonService", "MediaButtonEvent.KEYCODE_MEDIA_STOP");
                if (isOrderedBroadcast()) {
                    abortBroadcast();
                }
                // Like the other branches, this sends both down and up events into the detector's
                // own sequence.
                stop.onKeyEvent(keyEvent);

            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT && next != null && (next.isEnabled() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
                Logger.debug("MediaButtonService", "MediaButtonEvent.KEYCODE_MEDIA_NEXT");
                if (isOrderedBroadcast()) {
                    abortBroadcast();
                }
                next.onKeyEvent(keyEvent);

            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS && previous != null && (previous.isEnabled() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
                Logger.debug("MediaButtonService", "MediaButtonEvent.KEYCODE_MEDIA_PREVIOUS");
                if (isOrderedBroadcast()) {
                    abortBroadcast();
                }
                previous.onKeyEvent(keyEvent);

            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND && rewind != null && (rewind.isEnabled() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
                Logger.debug("MediaButtonService", "MediaButtonEvent.KEYCODE_MEDIA_REWIND");
                if (isOrderedBroadcast()) {
                    abortBroadcast();
                }
                rewind.onKeyEvent(keyEvent);

            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD && fastForward != null && (fastForward.isEnabled() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
                Logger.debug("MediaButtonService", "MediaButtonEvent.KEYCODE_MEDIA_FAST_FORWARD");
                if (isOrderedBroadcast()) {
                    abortBroadcast();
                }
                // Last branch; a fast-forward key that is disabled below API 14 leaves the
                // broadcast untouched.
                fastForward.onKeyEvent(keyEvent);
            }
        }
    }

}
