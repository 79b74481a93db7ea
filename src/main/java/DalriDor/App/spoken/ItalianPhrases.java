package DalriDor.App.spoken;

import DalriDor.App.FormatStyle;
import java.util.Calendar;
import java.util.Locale;

//  Spoken Italian time in two styles:
//     Common idiom, e.g. 3:15 "le 3 e un quarto", 3:45 "le 4 meno un quarto", 0:30 "mezzanotte
//     e mezza"
//     Plain hours and minutes, e.g. 13:05 "l'una e 5" or "le 13 e 5"
//  Numbers stay digits, except 1, which is "l'una" (singular, so "È l'una" but "Sono le 2").
public class ItalianPhrases implements TimeFormatter {

	/**
	 * The hour with its article: "l'una", "le 3".
	 */
	private String hourWord(int clockHour) {
		return (clockHour == 1) ? "l'una" : "le " + clockHour;
	}

	/**
	 * HOUR runs 0 to 11: AM 0-5 is di notte, AM 6-11 di mattina, PM 0-5 del pomeriggio, PM 6-11
	 * di sera.
	 */
	private String partOfDay(Calendar calendarTime) {
		int clockHour = calendarTime.get(Calendar.HOUR);
		if (calendarTime.get(Calendar.AM_PM) == Calendar.PM) {
			return (clockHour >= 6) ? "di sera" : "del pomeriggio";
		}
		return (clockHour >= 6) ? "di mattina" : "di notte";
	}

	private String commonPhrase(Calendar calendarTime) {
		int minute = calendarTime.get(Calendar.MINUTE);
		// From minute 40 the time counts down to the next hour, "le 4 meno 20"; earlier it counts
		// up, "le 3 e 35".
		int hourOfDay = calendarTime.get(Calendar.HOUR_OF_DAY);
		if (minute >= 40) {
			hourOfDay = (hourOfDay + 1) % 24;
		}
		// Twelve is always named: "mezzogiorno e un quarto", "mezzanotte meno 10".
		String hour = (hourOfDay == 12) ? "mezzogiorno" :
			(hourOfDay == 0) ? "mezzanotte" :
			hourWord((hourOfDay > 12) ? hourOfDay - 12 : hourOfDay);

		if (minute == 0) {
			return hour;
		}
		else if (minute == 15) {
			return hour + " e un quarto";
		}
		else if (minute == 30) {
			return hour + " e mezza";
		}
		else if (minute == 45) {
			return hour + " meno un quarto";
		}
		else if (minute < 40) {
			return hour + " e " + minute;
		}
		return hour + " meno " + (60 - minute);
	}

	/**
	 * "le 13 e 5", "l'una e 5", "le 3"; hour 0 is 12 on the twelve-hour clock.
	 */
	private String plainPhrase(Calendar calendarTime, boolean use24Hour) {
		int clockHour = calendarTime.get(use24Hour ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
		if (!use24Hour && clockHour == 0) {
			clockHour = 12;
		}
		int minute = calendarTime.get(Calendar.MINUTE);
		return hourWord(clockHour) + ((minute == 0) ? "" : " e " + minute);
	}

	/*
	 * Entry point: the time as spoken Italian text
	 */
	@Override
	public String describe(Calendar calendarTime, boolean use24Hour,
			FormatStyle formatStyle, boolean suffixPartOfDay, boolean withPrefix) {

		String theTime;
		if (formatStyle == FormatStyle.COMMON) {
			theTime = commonPhrase(calendarTime);
			// "Mezzogiorno" and "mezzanotte" already name the part of day.
			if (suffixPartOfDay && !theTime.startsWith("mezz")) {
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
			// The verb agrees with the hour: plural "Sono le 3", singular "È l'una", "È mezzogiorno".
			theTime = (theTime.startsWith("le ") ? "Sono " : "È ") + theTime;
		}
		else if (theTime.length() > 0) { // Otherwise make sure it starts with upper case character
			theTime = theTime.substring(0, 1).toUpperCase(Locale.ITALIAN) + theTime.substring(1);
		}
		return theTime;
	}
}
