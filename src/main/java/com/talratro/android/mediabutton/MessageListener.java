/*
 * Callback that receives a single text message.
 */
package com.talratro.android.mediabutton;

public interface MessageListener {
    public void onMessage(String message);
}
