package DalriDor.App.spoken;

import DalriDor.App.FormatStyle;
import java.util.Calendar;
import java.util.Locale;

//  Spoken German time in two styles:
//     Common idiom, e.g. 3:15 "Viertel nach 3", 3:30 "halb 4", 3:35 "5 nach halb 4"
//     Plain hours and minutes, e.g. 13:05 "ein Uhr 5" or "13 Uhr 5"
//  Numbers stay digits, except 1: "ein Uhr" before Uhr, "eins" standing alone.
public class GermanPhrases implements TimeFormatter {

	/**
	 * The hour standing alone, as after "nach", "vor" and "halb": 1 is "eins".
	 */
	private String hourWord(int clockHour) {
		return (clockHour == 1) ? "eins" : "" + clockHour;
	}

	/**
	 * The hour before "Uhr": 1 is "ein Uhr", never "eins Uhr".
	 */
	private String hourUhr(int clockHour) {
		return ((clockHour == 1) ? "ein" : "" + clockHour) + " Uhr";
	}

	/**
	 * Multiples of five are said bare ("10 nach 3"); other counts name the unit
	 * ("eine Minute vor 4", "7 Minuten nach 3").
	 */
	private String minuteCount(int minutes) {
		if (minutes % 5 == 0) {
			return "" + minutes;
		}
		return (minutes == 1) ? "eine Minute" : minutes + " Minuten";
	}

	/**
	 * HOUR runs 0 to 11: AM 0-5 is nachts, AM 6-11 morgens, PM 0-5 nachmittags, PM 6-11 abends.
	 */
	private String partOfDay(Calendar calendarTime) {
		int clockHour = calendarTime.get(Calendar.HOUR);
		if (calendarTime.get(Calendar.AM_PM) == Calendar.PM) {
			return (clockHour >= 6) ? "abends" : "nachmittags";
		}
		return (clockHour >= 6) ? "morgens" : "nachts";
	}

	private String commonPhrase(Calendar calendarTime) {
		int clockHour = calendarTime.get(Calendar.HOUR);
		int minute = calendarTime.get(Calendar.MINUTE);
		// "nach" names the current hour (0 becomes 12); "halb" and "vor" name the next one.
		int hourNow = (clockHour == 0) ? 12 : clockHour;
		String next = hourWord(clockHour + 1);

		if (minute == 0 && clockHour == 0) {
			return (calendarTime.get(Calendar.AM_PM) == Calendar.PM) ? "Mittag" : "Mitternacht";
		}
		else if (minute == 0) {
			return hourUhr(hourNow);
		}
		else if (minute == 15) {
			return "Viertel nach " + hourWord(hourNow);
		}
		else if (minute == 30) {
			return "halb " + next;
		}
		else if (minute == 45) {
			return "Viertel vor " + next;
		}
		else if (minute <= 20) {
			return minuteCount(minute) + " nach " + hourWord(hourNow);
		}
		else if (minute < 30) {
			// Counts down to the half hour: 3:25 gives "5 vor halb 4".
			return minuteCount(30 - minute) + " vor halb " + next;
		}
		else if (minute < 40) {
			// Counts up from the half hour: 3:35 gives "5 nach halb 4".
			return minuteCount(minute - 30) + " nach halb " + next;
		}
		// Counts down to the next hour: 3:40 gives "20 vor 4".
		return minuteCount(60 - minute) + " vor " + next;
	}

	/**
	 * "13 Uhr 5", "ein Uhr 5", "3 Uhr"; hour 0 is 12 on the twelve-hour clock.
	 */
	private String plainPhrase(Calendar calendarTime, boolean use24Hour) {
		int clockHour = calendarTime.get(use24Hour ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
		if (!use24Hour && clockHour == 0) {
			clockHour = 12;
		}
		int minute = calendarTime.get(Calendar.MINUTE);
		return hourUhr(clockHour) + ((minute == 0) ? "" : " " + minute);
	}

	/*
	 * Entry point: the time as spoken German text
	 */
	@Override
	public String describe(Calendar calendarTime, boolean use24Hour,
			FormatStyle formatStyle, boolean suffixPartOfDay, boolean withPrefix) {

		String theTime;
		if (formatStyle == FormatStyle.COMMON) {
			theTime = commonPhrase(calendarTime);
			// "Mittag" and "Mitternacht" already name the part of day.
			if (suffixPartOfDay && !theTime.equals("Mittag") && !theTime.equals("Mitternacht")) {
				theTime += " " + partOfDay(calendarTime);
			}
		}
		else {
			// The plain style; the 24-hour clock already tells morning from evening.
			theTime = plainPhrase(calendarTime, use24Hour);
			if (suffixPartOfDay && !use24Hour) {
				theTime += " " + partOfDay(calendarTime);
			}
		}

		if (withPrefix) {
			theTime = "Es ist " + theTime;
		}
		else if (theTime.length() > 0) { // Otherwise make sure it starts with upper case character
			theTime = theTime.substring(0, 1).toUpperCase(Locale.GERMAN) + theTime.substring(1);
		}
		return theTime;
	}
}
