/*
 * Receives each click result once its click sequence has ended.
 */
package com.talratro.android.mediabutton;

/**
 * Implemented by the caller and handed to every detector through MediaButtonReceiver.setListener.
 */
public interface MediaButtonListener {

    public void onMediaButtonEvent(MediaButtonEvent event);

}
