/*
 * Wraps the platform TextToSpeech for the speech service. create builds a TextToSpeech instance,
 * takes a wake lock and sets ready; the platform later calls onInit, which registers this object
 * as progress listener and calls the callback's onReady, where the caller picks a language and
 * calls speak. speak queues an optional intro silence, the text and a tagged 300 ms tail silence,
 * and the progress methods react only to that tail tag before forwarding to the UtteranceCallback.
 * shutdown releases the wake lock, disposes of the instance and resets ready, speaking and
 * listenerState so create can run again. fromLocale and toLocale translate between Locale and
 * Language.
 */
package com.talratro.android.speech.engine;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.talratro.android.speech.Language;
import com.talratro.android.timer.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * *
 *
 * Text-to-speech engine for API level 15 and above
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class TextToSpeechEngine extends UtteranceProgressListener implements
        TextToSpeech.OnInitListener, TtsEngine {


    /**
     * Null until create, and set back to null by shutdown.
     */
    private TextToSpeech tts = null;
    /**
     * Holds the result of setOnUtteranceProgressListener from onInit, and -1 before that or after
     * shutdown; the speech service only speaks when it equals TextToSpeech.SUCCESS.
     */
    private int listenerState = -1;
    /**
     * True from a successful create until shutdown. It guards every use of tts, so before create
     * or after shutdown the methods return defaults such as -1, en_US or false.
     */
    private boolean ready = false;
    private UtteranceCallback callback = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Stays 0 until setInitStatus is called; create proceeds only when isInitOk accepts it.
     */
    private int initStatus = 0;
    /**
     * Set by speak and cleared when the tail utterance finishes or fails, or by shutdown; while it
     * is true, create will not replace tts.
     */
    private boolean speaking = false;

    private boolean isInitOk() {

        return (initStatus == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS
                || initStatus == TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA);
    }

    @Override
    public int setLanguage(Language lang) {

        // -1 is the result when not ready; it equals TextToSpeech.LANG_MISSING_DATA, so a caller
        // checking for missing data handles a not-ready engine the same way.
        int result = -1;

        if (ready) {
            Locale loc = toLocale(lang);
            result = tts.setLanguage(loc);
        }
        return result;
    }

    @Override
    public Language fromLocale(Locale loc) {

        // A null locale or a failed ISO3 language lookup yields en_US.
        Language lang = Language.en_US;
        if (loc != null) {

            String language = "";
            String country = "";

            try {
                language = loc.getISO3Language();
            } catch (MissingResourceException e) {
                Logger.error("TextToSpeech",
                        "getISO3Language " + e.toString());
                return lang;
            }
            // A failed country lookup leaves country empty, so country-specific variants fall back to
            // the base language, e.g. English becomes en_US.
            try {
                country = loc.getISO3Country();
            } catch (MissingResourceException e) {
                Logger.error("TextToSpeech",
                        "getISO3Country" + e.toString());
            }


            // Country-specific checks come before the language-only ones. For example,
            // Locale("pt","BR") gives "por" and "BRA", hence pt_BR, while "por" with any other
            // country gives pt_PT. English maps only GBR and IND specially, and every other
            // English locale or unlisted language reaches the final en_US. For "zho", CHN gives
            // zh_CN and any other country, including an empty one, gives zh_ZH.
            if (language.compareTo("deu") == 0) {
                lang = Language.de_DE;
            } else if (language.compareTo("eng") == 0 && country.compareTo("GBR") == 0) {
                lang = Language.en_GB;
            } else if (language.compareTo("eng") == 0 && country.compareTo("IND") == 0) {
                lang = Language.en_IN;
            } else if (language.compareTo("fra") == 0) {
                lang = Language.fr_FR;
            } else if (language.compareTo("spa") == 0 && country.compareTo("USA") == 0) {
                lang = Language.es_US;
            } else if (language.compareTo("spa") == 0) {
                lang = Language.es_ES;
            } else if (language.compareTo("ita") == 0) {
                lang = Language.it_IT;
            } else if (language.compareTo("ces") == 0) {
                lang = Language.cs_CZ;
            } else if (language.compareTo("pol") == 0) {
                lang = Language.pl_PL;
            } else if (language.compareTo("tur") == 0) {
                lang = Language.tr_TR;
            } else if (language.compareTo("por") == 0 && country.compareTo("BRA") == 0) {
                lang = Language.pt_BR;
            } else if (language.compareTo("por") == 0) {
                lang = Language.pt_PT;
            } else if (language.compareTo("nld") == 0) {
                lang = Language.nl_NL;
            } else if (language.compareTo("rus") == 0) {
                lang = Language.ru_RU;
            } else if (language.compareTo("zho") == 0 && country.compareTo("CHN") == 0) {
                lang = Language.zh_CN;
            } else if (language.compareTo("zho") == 0 && country.compareTo("CHN") != 0) {
                lang = Language.zh_ZH;
            } else {
                lang = Language.en_US;
            }
        }
        return lang;
    }


    /**
     * Sets the init status; creation is only allowed for status 1 or -2
     *
     * @param stat
     */
    @Override
    public void setInitStatus(int stat) {
        initStatus = stat;
    }

    @Override
    public boolean hasEnforcedDefaults() {
        boolean enforced = false;
        if (ready) {
            enforced = (tts.areDefaultsEnforced());

        }
        return enforced;
    }

    @Override
    public boolean create(Context context, UtteranceCallback theCb) {
        boolean success = false;


        if (isInitOk() && context != null && theCb != null) {
            Logger.debug("TextToSpeech", "call: create");
            callback = theCb;

            // The callback is already replaced before this check, so a create refused because of
            // ongoing speech still changes where the events go.
            if (tts == null || !speaking) {
                // An engine left from an earlier create is shut down and its wake lock released.
                if (tts != null) {
                    shutdown();
                }
                // The TextToSpeech constructor binds asynchronously and onInit arrives later.
                // ready is set in this branch first, because onInit only registers the listener
                // when ready is true.
                tts = new TextToSpeech(context, this);
                if (tts != null) {
                    PowerManager powerManager = (PowerManager)
                            context.getSystemService(Context.POWER_SERVICE);
                    // The wake lock is held across the whole utterance and released by onDone or
                    // onError for the tail tag, or by shutdown.
                    wakeLock = powerManager.newWakeLock(
                            PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, "TextToSpeechWrapper");
                    wakeLock.acquire();
                    success = true;
                    ready = true;
                } else {
                    Logger.error("TextToSpeech",
                            "TextToSpeech is null");
                }
            } else {
                Logger.warn("TextToSpeech",
                        "TTS is currently speaking");
            }
        } else {
            Logger.warn("TextToSpeech",
                    "TTS could not be created");
        }
        return success;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean speak(String theText, int introDelay) {

        boolean success = false;

        // A call while not ready or while already speaking takes the final else branch and shuts
        // the engine down, which also stops any utterance in progress.
        if (ready && !speaking) {
            speaking = true;
            HashMap<String, String> map = new HashMap<String, String>();

            map.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
            // The intro silence and the text both carry this id, which the progress methods
            // ignore. Only the tail silence in map2, tagged EndOfSpeaking, reports start, done and
            // error.
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "EndOfSilence");

            HashMap<String, String> map2 = new HashMap<String, String>();
            map2.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
            map2.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "EndOfSpeaking");

            // introDelay is in milliseconds. For example, an intro of 1200 ms queues 1200 ms of
            // silence, so the text starts after the intro sound; 0 or less queues nothing. A
            // failed queue shuts down and returns false.
            if (introDelay > 0) {
                if (tts.playSilence(introDelay, TextToSpeech.QUEUE_ADD, map) != TextToSpeech.SUCCESS) {
                    shutdown();
                    return success;
                }
            }

            // QUEUE_ADD keeps the order intro silence, text, 300 ms tail. Completion is reported
            // only after the tail, and any failure to queue shuts the engine down.
            if (tts.speak(theText, TextToSpeech.QUEUE_ADD, map) == TextToSpeech.SUCCESS) {
                if (tts.playSilence(300, TextToSpeech.QUEUE_ADD, map2) == TextToSpeech.SUCCESS) {
                    success = true;
                } else {
                    shutdown();
                }
            } else {
                shutdown();
            }
        } else {
            shutdown();
        }


        return success;
    }

    @Override
    public Language getLanguage() {

        // Falls back to en_US when not ready; otherwise the engine's current locale goes through
        // fromLocale.
        Language lang = Language.en_US;

        if (ready) {
            Locale loc = tts.getLanguage();
            lang = fromLocale(loc);
        }
        return lang;

    }

    /**
     * Languages without a country variant map to language-only locales. system, and any value not
     * listed, map to Locale.US, so a caller must resolve system itself first.
     */
    public Locale toLocale(Language lang) {
        Locale loc = Locale.US;

        switch (lang) {
            case de_DE:
                loc = new Locale("de");
                break;
            case en_GB:
                loc = Locale.UK;
                break;
            case en_US:
                loc = Locale.US;
                break;
            case fr_FR:
                loc = new Locale("fr");
                break;
            case es_ES:
                loc = new Locale("es");
                break;
            case it_IT:
                loc = new Locale("it");
                break;
            case cs_CZ:
                loc = new Locale("cs");
                break;
            case pl_PL:
                loc = new Locale("pl");
                break;
            case tr_TR:
                loc = new Locale("tr");
                break;
            case pt_PT:
                loc = new Locale("pt");
                break;
            case nl_NL:
                loc = new Locale("nl");
                break;
            case ru_RU:
                loc = new Locale("ru");
                break;
            case zh_CN:
                loc = Locale.SIMPLIFIED_CHINESE;
                break;
            case zh_ZH:
                loc = Locale.TRADITIONAL_CHINESE;
                break;
            case system:
                loc = Locale.US;
                break;
            case en_IN:
                loc = new Locale("en", "IN");
                break;
            case es_US:
                loc = new Locale("es", "US");
                break;
            case pt_BR:
                loc = new Locale("pt", "BR");
                break;

            default:
                loc = Locale.US;
        }
        return loc;
    }

    @Override
    public int getListenerState() {
        return listenerState;
    }

    @Override
    public boolean shutdown() {
        boolean success = false;
        Logger.debug("TextToSpeech", "call: shutdown");
        if (ready) {
            // The lock may already be released by onDone or onError, so it is checked first.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            // stop and shutdown each have their own try, so an exception in either still lets the
            // state reset below run.
            try {
                tts.stop();
            } catch (Exception e) {
                Logger.error("TextToSpeech", e.getMessage());
            }
            try {
                tts.shutdown();
            } catch (Exception e) {
                Logger.error("TextToSpeech", e.getMessage());
            }

            // Resetting these fields lets the next create build a fresh instance. A listenerState
            // of -1 makes a later onReady in the caller do nothing.
            tts = null;
            speaking = false;
            ready = false;
            listenerState = -1;
            Logger.debug("TextToSpeech", "return true: shutdown");
            success = true;
        } else {
            Logger.warn("TextToSpeech",
                    "TTS shutdown not needed");
        }
        return success;
    }

    @Override
    public void onDone(String utteranceId) {
        Logger.debug("TextToSpeech",
                "call: onUtteranceCompleted");
        // Events arriving after shutdown are ignored, since ready is false then.
        if (ready) {
            // Only the end marker reports completion; the wake lock is released and speaking is
            // cleared before the callback, so the callback may start the next utterance.
            if (utteranceId.equals("EndOfSpeaking")) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                speaking = false;
                callback.onDone();
            }
        }
        Logger.debug("TextToSpeech",
                "return: onUtteranceCompleted");
    }

    @Override
    public void onError(String utteranceId) {
        if (ready) {
            // The callback runs before the wake lock is released and speaking is cleared, so
            // speaking is still true during callback.onError.
            if (utteranceId.equals("EndOfSpeaking")) {
                callback.onError();
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                speaking = false;
            }
        }
    }

    @Override
    public void onInit(int status) {
        // If registering the listener returns ERROR, the engine shuts down without calling
        // onReady.
        if (ready && status == TextToSpeech.SUCCESS) {
            listenerState = tts.setOnUtteranceProgressListener(this);
            if (listenerState == TextToSpeech.ERROR) {
                shutdown();
            } else {
                callback.onReady();
            }
        } else {
            // On failure, or when init arrives after shutdown, onReady is still called with
            // listenerState -1, so the caller's state check skips speaking; shutdown then runs
            // only if ready is still true.
            listenerState = -1;
            callback.onReady();
            shutdown();
        }
    }

    @Override
    public void onStart(String utteranceId) {
        if (ready) {
            // Because only the tail id is passed on, onStart reaches the callback when the 300 ms
            // tail begins, after the text has been spoken.
            if (utteranceId.equals("EndOfSpeaking")) {
                callback.onStart();
            }
        }
    }
}
