package com.talratro.android.speech;

/**
 * Languages supported by the speech service.
 */
public enum Language {
    /**
     * system stands for the device's default locale; SpeechService resolves it through the
     * engine's fromLocale before speaking.
     */
    system,
    de_DE,  // German
    en_GB,  // UK English
    en_US,  // US English
    fr_FR,  // French
    es_ES,  // Spanish
    it_IT,  // Italian
    cs_CZ,  // Czech
    pl_PL,  // Polish
    tr_TR,  // Turkish
    pt_PT,  // Portuguese (PT)
    nl_NL,  // Dutch
    ru_RU,  // Russian
    zh_CN,  // Chinese Simplified
    zh_ZH,  // Chinese Traditional
    en_IN,  // English (India)
    es_US,   // Spanish (U.S. spanish)
    pt_BR   //Portuguese (Brazil)
}
