package DalriDor.App.spoken;

import DalriDor.App.FormatStyle;
import java.util.Calendar;
import java.util.Locale;

//  Spoken Turkish time in two styles:
//     Common idiom, e.g. 3:15 "3'ü çeyrek geçiyor", 3:30 "3 buçuk", 3:40 "4'e 20 var"
//     Plain hours and minutes, e.g. 13:05 "1 sıfır 5" or "13 sıfır 5"
//  The part of day goes before the time: "akşam 7 buçuk".
public class TurkishPhrases implements TimeFormatter {

	/**
	 * Accusative ending after the hours 1-12 as digits, by vowel harmony of the spoken number:
	 * biri, ikiyi, üçü, dördü, beşi, altıyı, yediyi, sekizi, dokuzu, onu, on biri, on ikiyi.
	 */
	private static final String[] ACCUSATIVE = { "", "'i", "'yi", "'ü", "'ü", "'i", "'yı",
		"'yi", "'i", "'u", "'u", "'i", "'yi" };

	/**
	 * Dative ending after the hours 1-12: bire, ikiye, üçe, dörde, beşe, altıya, yediye, sekize,
	 * dokuza, ona, on bire, on ikiye.
	 */
	private static final String[] DATIVE = { "", "'e", "'ye", "'e", "'e", "'e", "'ya",
		"'ye", "'e", "'a", "'a", "'e", "'ye" };

	/**
	 * HOUR runs 0 to 11: AM 0-5 is gece, AM 6-11 sabah, PM 0-5 öğleden sonra, PM 6-11 akşam.
	 */
	private String partOfDay(Calendar calendarTime) {
		int clockHour = calendarTime.get(Calendar.HOUR);
		if (calendarTime.get(Calendar.AM_PM) == Calendar.PM) {
			return (clockHour >= 6) ? "akşam" : "öğleden sonra";
		}
		return (clockHour >= 6) ? "sabah" : "gece";
	}

	private String commonPhrase(Calendar calendarTime) {
		int clockHour = calendarTime.get(Calendar.HOUR);
		int minute = calendarTime.get(Calendar.MINUTE);
		// "geçiyor" takes the current hour in the accusative (0 becomes 12), "var" the next hour
		// in the dative.
		int hourNow = (clockHour == 0) ? 12 : clockHour;
		int hourNext = clockHour + 1;

		if (minute == 0 && clockHour == 0) {
			return (calendarTime.get(Calendar.AM_PM) == Calendar.PM) ? "öğlen 12" : "gece yarısı 12";
		}
		else if (minute == 0) {
			return "" + hourNow;
		}
		else if (minute == 15) {
			return hourNow + ACCUSATIVE[hourNow] + " çeyrek geçiyor";
		}
		else if (minute == 30) {
			// Half past twelve has its own word, "yarım"; other hours take "buçuk".
			return (hourNow == 12) ? "yarım" : hourNow + " buçuk";
		}
		else if (minute == 45) {
			return hourNext + DATIVE[hourNext] + " çeyrek var";
		}
		else if (minute < 30) {
			return hourNow + ACCUSATIVE[hourNow] + " " + minute + " geçiyor";
		}
		// From minute 31 the time counts down: 3:40 gives 60 - 40 = 20, "4'e 20 var".
		return hourNext + DATIVE[hourNext] + " " + (60 - minute) + " var";
	}

	/**
	 * "13 sıfır 5", "15 15", "3"; hour 0 is 12 on the twelve-hour clock.
	 */
	private String plainPhrase(Calendar calendarTime, boolean use24Hour) {
		int clockHour = calendarTime.get(use24Hour ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
		if (!use24Hour && clockHour == 0) {
			clockHour = 12;
		}
		int minute = calendarTime.get(Calendar.MINUTE);
		if (minute == 0) {
			return "" + clockHour;
		}
		// Minutes below ten are said with a leading "sıfır", as in "on üç sıfır beş".
		return clockHour + ((minute < 10) ? " sıfır " : " ") + minute;
	}

	/*
	 * Entry point: the time as spoken Turkish text
	 */
	@Override
	public String describe(Calendar calendarTime, boolean use24Hour,
			FormatStyle formatStyle, boolean suffixPartOfDay, boolean withPrefix) {

		String theTime;
		if (formatStyle == FormatStyle.COMMON) {
			theTime = commonPhrase(calendarTime);
			// "Öğlen" and "gece yarısı" already name the part of day.
			if (suffixPartOfDay && !theTime.startsWith("öğlen")
					&& !theTime.startsWith("gece yarısı")) {
				theTime = partOfDay(calendarTime) + " " + theTime;
			}
		}
		else {
			// The plain style; the 24-hour clock already tells morning from evening.
			theTime = plainPhrase(calendarTime, use24Hour);
			if (suffixPartOfDay && !use24Hour) {
				theTime = partOfDay(calendarTime) + " " + theTime;
			}
		}

		if (withPrefix) {
			theTime = "Saat " + theTime;
		}
		else if (theTime.length() > 0) { // Otherwise make sure it starts with upper case character
			// The Turkish locale matters: a leading "i" must become "İ".
			theTime = theTime.substring(0, 1).toUpperCase(new Locale("tr")) + theTime.substring(1);
		}
		return theTime;
	}
}
