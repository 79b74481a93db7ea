package DalriDor.App.spoken;

import DalriDor.App.FormatStyle;
import java.util.Calendar;
import java.util.Locale;

//  Spoken English time (en_US, en_GB, en_IN) in two styles:
//     Common idiom, e.g. 3:15 "quarter past 3", 3:35 "25 to 4", 12:00 "noon"
//     Plain hours and minutes, e.g. 13:05 "1 oh 5" or "13 oh 5"
//  Numbers stay digits; English speech engines read "25 to 4" as words.
public class EnglishPhrases implements TimeFormatter {

	/**
	 * Multiples of five are said bare ("10 past 3"); other counts name the unit, with the
	 * singular only for 1 ("1 minute to 4", "7 minutes past 3").
	 */
	private String minuteCount(int minutes) {
		if (minutes % 5 == 0) {
			return "" + minutes;
		}
		return minutes + ((minutes == 1) ? " minute" : " minutes");
	}

	/**
	 * HOUR runs 0 to 11: AM 0-5 is night, AM 6-11 morning, PM 0-5 afternoon, PM 6-11 evening.
	 */
	private String partOfDay(Calendar calendarTime) {
		int clockHour = calendarTime.get(Calendar.HOUR);
		if (calendarTime.get(Calendar.AM_PM) == Calendar.PM) {
			return (clockHour >= 6) ? "in the evening" : "in the afternoon";
		}
		return (clockHour >= 6) ? "in the morning" : "at night";
	}

	private String commonPhrase(Calendar calendarTime) {
		int clockHour = calendarTime.get(Calendar.HOUR);
		int minute = calendarTime.get(Calendar.MINUTE);
		// The hour spoken before "past" (0 becomes 12) and the one after "to" (11 wraps to 12,
		// 12 to 1).
		int hourNow = (clockHour == 0) ? 12 : clockHour;
		int hourNext = clockHour + 1;

		if (minute == 0 && clockHour == 0) {
			return (calendarTime.get(Calendar.AM_PM) == Calendar.PM) ? "noon" : "midnight";
		}
		else if (minute == 0) {
			return hourNow + " o'clock";
		}
		else if (minute == 15) {
			return "quarter past " + hourNow;
		}
		else if (minute == 30) {
			return "half past " + hourNow;
		}
		else if (minute == 45) {
			return "quarter to " + hourNext;
		}
		else if (minute < 30) {
			return minuteCount(minute) + " past " + hourNow;
		}
		// From minute 31 the time counts down: 3:40 gives 60 - 40 = 20, "20 to 4".
		return minuteCount(60 - minute) + " to " + hourNext;
	}

	/**
	 * "1 oh 5", "3 45"; the full hour is "3 o'clock" on the twelve-hour clock and "15 hundred"
	 * on the twenty-four hour clock.
	 */
	private String plainPhrase(Calendar calendarTime, boolean use24Hour) {
		int clockHour = calendarTime.get(use24Hour ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
		if (!use24Hour && clockHour == 0) {
			clockHour = 12;
		}
		int minute = calendarTime.get(Calendar.MINUTE);
		if (minute == 0) {
			return clockHour + (use24Hour ? " hundred" : " o'clock");
		}
		// A bare "05" may be read as "five"; "oh 5" is how the minutes are said.
		return clockHour + ((minute < 10) ? " oh " : " ") + minute;
	}

	/*
	 * Entry point: the time as spoken English text
	 */
	@Override
	public String describe(Calendar calendarTime, boolean use24Hour,
			FormatStyle formatStyle, boolean suffixPartOfDay, boolean withPrefix) {

		String theTime;
		if (formatStyle == FormatStyle.COMMON) {
			theTime = commonPhrase(calendarTime);
			// "Noon" and "midnight" already name the part of day.
			if (suffixPartOfDay && !theTime.equals("noon") && !theTime.equals("midnight")) {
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
			theTime = "It is " + theTime;
		}
		else if (theTime.length() > 0) { // Otherwise make sure it starts with upper case character
			theTime = theTime.substring(0, 1).toUpperCase(Locale.ENGLISH) + theTime.substring(1);
		}
		return theTime;
	}
}
