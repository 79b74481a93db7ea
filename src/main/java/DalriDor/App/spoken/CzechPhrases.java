package DalriDor.App.spoken;

import DalriDor.App.FormatStyle;
import java.util.Calendar;
import java.util.Locale;

//  Spoken Czech time in two styles:
//     Common idiom, e.g. 3:15 "čtvrt na čtyři", 3:30 "půl čtvrté", 3:45 "tři čtvrtě na čtyři"
//     Plain hours and minutes, on the twelve-hour or twenty-four hour clock
//  Part of day can be added, e.g. 15:15 "odpoledne"
public class CzechPhrases implements TimeFormatter {
	// Counts 1-12 in the feminine, agreeing with "hodina" and "minuta": "jedna", "dvě"
	private static final String[] COUNTS = { "", "jedna", "dvě", "tři", "čtyři", "pět", "šest",
		"sedm", "osm", "devět", "deset", "jedenáct", "dvanáct" };
	// Hours 1-12 after "půl" and "po": "půl čtvrté", "po třetí"; 12:30 is "půl jedné"
	private static final String[] HOURS_AFTER = { "", "jedné", "druhé", "třetí", "čtvrté", "páté",
		"šesté", "sedmé", "osmé", "deváté", "desáté", "jedenácté", "dvanácté" };

	/**
	 * Czech plural: 1 takes the singular, 2-4 the plural, 0 and 5 upwards the genitive plural
	 * (21 and 22 included: "22 minut").
	 */
	private String plural(int n, String one, String twoToFour, String many) {
		return (n == 1) ? one : (n >= 2 && n <= 4) ? twoToFour : many;
	}

	/**
	 * Words up to twelve, where the feminine "jedna" and "dvě" matter; digits above, which a
	 * Czech voice reads right.
	 */
	private String count(int n) {
		return (n >= 1 && n <= 12) ? COUNTS[n] : String.valueOf(n);
	}

	private String hours(int n) {
		return count(n) + " " + plural(n, "hodina", "hodiny", "hodin");
	}

	private String minutes(int n) {
		return count(n) + " " + plural(n, "minuta", "minuty", "minut");
	}

	/**
	 * HOUR_OF_DAY 0-3 and 23 is "v noci", 4-8 "ráno", 9-11 "dopoledne", 12-17 "odpoledne" and
	 * 18-22 "večer".
	 */
	private String partOfDay(Calendar calendarTime) {
		int hour = calendarTime.get(Calendar.HOUR_OF_DAY);
		if (hour >= 4 && hour <= 8) {
			return "ráno";
		}
		else if (hour >= 9 && hour <= 11) {
			return "dopoledne";
		}
		else if (hour >= 12 && hour <= 17) {
			return "odpoledne";
		}
		return (hour >= 18 && hour <= 22) ? "večer" : "v noci";
	}

	private String commonPhrase(Calendar calendarTime) {
		String timePhrase;
		// HOUR runs 0-11, so HOUR + 1 is already the coming hour on the 1-12 clock face
		int hour = calendarTime.get(Calendar.HOUR);
		int clockHour = (hour == 0) ? 12 : hour;
		int nextHour = hour + 1;
		int minute = calendarTime.get(Calendar.MINUTE);
		// "Na" takes the accusative, which differs only for one: "čtvrt na jednu"
		String onToNext = "na " + ((nextHour == 1) ? "jednu" : COUNTS[nextHour]);

		if (minute == 0 && hour == 0) {
			timePhrase = (calendarTime.get(Calendar.AM_PM) == Calendar.PM) ? "poledne" : "půlnoc";
		}
		else if (minute == 0) {
			timePhrase = hours(clockHour);
		}
		else if (minute == 15) {
			timePhrase = "čtvrt " + onToNext;
		}
		else if (minute == 30) {
			timePhrase = "půl " + HOURS_AFTER[nextHour];
		}
		else if (minute == 45) {
			timePhrase = "tři čtvrtě " + onToNext;
		}
		else if (minute < 30) {
			timePhrase = minutes(minute) + " po " + HOURS_AFTER[clockHour];
		}
		else if (minute < 45) {
			// Counts up from the half hour: 3:35 gives "pět minut po půl čtvrté"
			timePhrase = minutes(minute - 30) + " po půl " + HOURS_AFTER[nextHour];
		}
		else {
			// Counts down to the coming hour: 3:55 gives "za pět minut čtyři", 3:59 "za minutu
			// čtyři" (the accusative of "minuta")
			int minutesTo = 60 - minute;
			timePhrase = "za " + ((minutesTo == 1) ? "minutu" : minutes(minutesTo)) + " " +
				COUNTS[nextHour];
		}
		return timePhrase;
	}

	/**
	 * Plain hours and minutes, e.g. 13:05 "13 hodin pět minut" or "jedna hodina pět minut".
	 */
	private String plainPhrase(Calendar calendarTime, boolean use24Hour) {
		int clockHour = calendarTime.get(use24Hour ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
		if (!use24Hour && clockHour == 0) {
			clockHour = 12;
		}
		int minute = calendarTime.get(Calendar.MINUTE);
		return (minute == 0) ? hours(clockHour) : hours(clockHour) + " " + minutes(minute);
	}

	/*
	 * Entry point: the time as spoken Czech text
	 */
	@Override
	public String describe(Calendar calendarTime, boolean use24Hour,
			FormatStyle formatStyle, boolean suffixPartOfDay, boolean withPrefix) {

		String theTime;
		if (formatStyle == FormatStyle.COMMON) {
			theTime = commonPhrase(calendarTime);
			// "Poledne" and "půlnoc" already name the part of day
			if (suffixPartOfDay && !theTime.equals("poledne") && !theTime.equals("půlnoc")) {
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
			// The verb agrees with the leading count: "Jsou tři hodiny", "Jsou tři čtvrtě na
			// čtyři", "Jsou dvě minuty po třetí", but "Je jedna hodina", "Je pět hodin"
			boolean plural = theTime.startsWith("dvě ") || theTime.startsWith("tři ") ||
				theTime.startsWith("čtyři ");
			theTime = (plural ? "Jsou " : "Je ") + theTime;
		}
		else if (theTime.length() > 0) { // Otherwise make sure it starts with upper case character
			theTime = theTime.substring(0, 1).toUpperCase(new Locale("cs")) + theTime.substring(1);
		}
		return theTime;
	}
}
