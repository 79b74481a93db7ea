package com.talratro.android.speech.engine;

/**
 * *
 * Called back by the text-to-speech engine
 */
public interface UtteranceCallback {

    /**
     * *
     *
     * Can be implemented to receive speech ready events
     */
    public void onReady();

    /**
     * *
     *
     * Can be implemented to receive utterance done events
     */
    public void onDone();


    /**
     * *
     *
     * Can be implemented to receive utterance error events
     */
    public void onError();


    /**
     * *
     *
     * Can be implemented to receive speech start events
     */
    public void onStart();
}
