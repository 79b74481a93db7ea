package DalriDor.App.spoken;

import DalriDor.App.FormatStyle;
import java.util.Calendar;
import java.util.Locale;

//  Spoken Polish time in two styles:
//     Common idiom, e.g. 3:15 "kwadrans po trzeciej", 3:30 "wpół do czwartej",
//     3:45 "za kwadrans czwarta"
//     Plain hours and minutes, e.g. "godzina piętnasta i piętnaście minut"
//  Part of day can be added, e.g. 15:15 "po południu"
public class PolishPhrases implements TimeFormatter {
	// Hours 0-23 as feminine ordinals, agreeing with "godzina"; hour 0 is read "zero"
	private static final String[] HOURS = { "zero", "pierwsza", "druga", "trzecia", "czwarta",
		"piąta", "szósta", "siódma", "ósma", "dziewiąta", "dziesiąta", "jedenasta", "dwunasta",
		"trzynasta", "czternasta", "piętnasta", "szesnasta", "siedemnasta", "osiemnasta",
		"dziewiętnasta", "dwudziesta", "dwudziesta pierwsza", "dwudziesta druga",
		"dwudziesta trzecia" };
	// Hours 1-12 after "po" and "wpół do": "po trzeciej", "wpół do czwartej"
	private static final String[] HOURS_AFTER = { "", "pierwszej", "drugiej", "trzeciej",
		"czwartej", "piątej", "szóstej", "siódmej", "ósmej", "dziewiątej", "dziesiątej",
		"jedenastej", "dwunastej" };
	// Minute counts in words, feminine to agree with "minuta": "jedna", "dwie"
	private static final String[] UNITS = { "", "jedna", "dwie", "trzy", "cztery", "pięć",
		"sześć", "siedem", "osiem", "dziewięć" };
	private static final String[] TEENS = { "dziesięć", "jedenaście", "dwanaście", "trzynaście",
		"czternaście", "piętnaście", "szesnaście", "siedemnaście", "osiemnaście", "dziewiętnaście" };
	private static final String[] TENS = { "", "", "dwadzieścia", "trzydzieści", "czterdzieści",
		"pięćdziesiąt" };

	/**
	 * 1-59 in words. In a compound a final one stays "jeden": "dwadzieścia jeden minut".
	 */
	private String number(int n) {
		if (n < 10) {
			return UNITS[n];
		}
		else if (n < 20) {
			return TEENS[n - 10];
		}
		int unit = n % 10;
		return TENS[n / 10] + ((unit == 0) ? "" : (unit == 1) ? " jeden" : " " + UNITS[unit]);
	}

	/**
	 * Polish plural: 1 "minuta"; a last digit 2-4 "minuty", except 12-14; all else "minut"
	 * (5-21, 25-31...).
	 */
	private String minutes(int n) {
		int unit = n % 10;
		int tens = (n % 100) / 10;
		String word = (n == 1) ? "minuta" :
			(unit >= 2 && unit <= 4 && tens != 1) ? "minuty" : "minut";
		return number(n) + " " + word;
	}

	/**
	 * HOUR_OF_DAY 0-3 and 22-23 is "w nocy", 4-11 "rano", 12-17 "po południu" and 18-21
	 * "wieczorem".
	 */
	private String partOfDay(Calendar calendarTime) {
		int hour = calendarTime.get(Calendar.HOUR_OF_DAY);
		if (hour >= 4 && hour <= 11) {
			return "rano";
		}
		else if (hour >= 12 && hour <= 17) {
			return "po południu";
		}
		return (hour >= 18 && hour <= 21) ? "wieczorem" : "w nocy";
	}

	private String commonPhrase(Calendar calendarTime) {
		String timePhrase;
		// HOUR runs 0-11, so HOUR + 1 is already the coming hour on the 1-12 clock face
		int hour = calendarTime.get(Calendar.HOUR);
		int clockHour = (hour == 0) ? 12 : hour;
		int nextHour = hour + 1;
		int minute = calendarTime.get(Calendar.MINUTE);

		if (minute == 0 && hour == 0) {
			timePhrase = (calendarTime.get(Calendar.AM_PM) == Calendar.PM) ? "południe" : "północ";
		}
		else if (minute == 0) {
			timePhrase = HOURS[clockHour];
		}
		else if (minute == 15) {
			timePhrase = "kwadrans po " + HOURS_AFTER[clockHour];
		}
		else if (minute == 30) {
			timePhrase = "wpół do " + HOURS_AFTER[nextHour];
		}
		else if (minute == 45) {
			timePhrase = "za kwadrans " + HOURS[nextHour];
		}
		else if (minute < 30) {
			timePhrase = minutes(minute) + " po " + HOURS_AFTER[clockHour];
		}
		else if (minute < 45) {
			// Counts up from the half hour: 3:35 gives "pięć minut po wpół do czwartej"
			timePhrase = minutes(minute - 30) + " po wpół do " + HOURS_AFTER[nextHour];
		}
		else {
			// Counts down to the coming hour: 3:55 gives "za pięć minut czwarta", 3:59 "za
			// minutę czwarta" (the accusative of "minuta")
			int minutesTo = 60 - minute;
			timePhrase = "za " + ((minutesTo == 1) ? "minutę" : minutes(minutesTo)) + " " +
				HOURS[nextHour];
		}
		return timePhrase;
	}

	/**
	 * Plain hours and minutes, e.g. 13:05 "godzina trzynasta i pięć minut" or "godzina pierwsza
	 * i pięć minut".
	 */
	private String plainPhrase(Calendar calendarTime, boolean use24Hour) {
		int clockHour = calendarTime.get(use24Hour ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
		if (!use24Hour && clockHour == 0) {
			clockHour = 12;
		}
		int minute = calendarTime.get(Calendar.MINUTE);
		String timePhrase = "godzina " + HOURS[clockHour];
		if (minute > 0) {
			timePhrase += " i " + minutes(minute);
		}
		return timePhrase;
	}

	/*
	 * Entry point: the time as spoken Polish text
	 */
	@Override
	public String describe(Calendar calendarTime, boolean use24Hour,
			FormatStyle formatStyle, boolean suffixPartOfDay, boolean withPrefix) {

		String theTime;
		if (formatStyle == FormatStyle.COMMON) {
			theTime = commonPhrase(calendarTime);
			// "Południe" and "północ" already name the part of day
			if (suffixPartOfDay && !theTime.equals("południe") && !theTime.equals("północ")) {
				theTime += " " + partOfDay(calendarTime);
			}
		}
		else {
			theTime = plainPhrase(calendarTime, use24Hour);
			// The 24-hour clock already tells morning from evening
			if (suffixPartOfDay && !use24Hour) {
				theTime += " " + partOfDay(calendarTime);
			}
		}

		if (withPrefix) {
			theTime = "Jest " + theTime;
		}
		else if (theTime.length() > 0) { // Otherwise make sure it starts with upper case character
			theTime = theTime.substring(0, 1).toUpperCase(new Locale("pl")) + theTime.substring(1);
		}
		return theTime;
	}
}
