package com.talratro.android.speech;

import android.app.Activity;

/***
 * Defines a listener interface that can be implemented by a client
 * in order to be informed about language availability issues
 */
public interface LanguageUnavailableListener {

    /**
     * Is called when the required Speech Service language
     * is not available on the device
     */
    public void onLanguageUnavailable(Language listeningLanguage, Activity activity);
}
