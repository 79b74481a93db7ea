package DalriDor.App.spoken;

import DalriDor.App.FormatStyle;
import java.util.Calendar;
import java.util.Locale;

//  Spoken Spanish (Spain) time in two styles:
//     Common idiom, e.g. 3:15 "las tres y cuarto", 3:45 "las cuatro menos cuarto"
//     Plain hours and minutes, on the twelve-hour or twenty-four hour clock
//  Part of day can be added, e.g. 15:15 "de la tarde". SpanishUsPhrases extends this class
//  and only changes how the minutes before the coming hour are said.
public class SpanishSpainPhrases implements TimeFormatter {
	// Hours agree with the feminine "hora": 1 is "una", 21 is "veintiuna"
	private static final String[] HOURS = { "cero", "una", "dos", "tres", "cuatro", "cinco",
		"seis", "siete", "ocho", "nueve", "diez", "once", "doce", "trece", "catorce", "quince",
		"dieciséis", "diecisiete", "dieciocho", "diecinueve", "veinte", "veintiuna", "veintidós",
		"veintitrés" };

	/**
	 * The hour 0-23 with its article: "la una" is singular, every other hour takes "las".
	 */
	protected String hourWithArticle(int hour) {
		return (hour == 1) ? "la una" : "las " + HOURS[hour];
	}

	/**
	 * Minutes stay digits, which a Spanish voice reads right; only one is spelled out, as a voice
	 * would read "1" as "uno".
	 */
	protected String minuteCount(int minute) {
		return (minute == 1) ? "un minuto" : String.valueOf(minute);
	}

	/**
	 * Spain counts down from the coming hour: 3:45 gives "las cuatro menos cuarto", 3:40 "las
	 * cuatro menos 20". nextHour runs 1-12.
	 */
	protected String toNextHour(int minutesTo, int nextHour) {
		return hourWithArticle(nextHour) + " menos " +
			((minutesTo == 15) ? "cuarto" : minuteCount(minutesTo));
	}

	/**
	 * HOUR_OF_DAY 0 is "de la noche", 1-5 "de la madrugada", 6-11 "de la mañana", 12-19 "de la
	 * tarde" and 20-23 "de la noche".
	 */
	private String partOfDay(Calendar calendarTime) {
		int hour = calendarTime.get(Calendar.HOUR_OF_DAY);
		if (hour >= 1 && hour <= 5) {
			return "de la madrugada";
		}
		else if (hour >= 6 && hour <= 11) {
			return "de la mañana";
		}
		return (hour >= 12 && hour <= 19) ? "de la tarde" : "de la noche";
	}

	private String commonPhrase(Calendar calendarTime) {
		String timePhrase;
		// HOUR runs 0-11, so HOUR + 1 is already the coming hour on the 1-12 clock face
		int hour = calendarTime.get(Calendar.HOUR);
		int clockHour = (hour == 0) ? 12 : hour;
		int minute = calendarTime.get(Calendar.MINUTE);

		if (minute == 0 && hour == 0) {
			timePhrase = (calendarTime.get(Calendar.AM_PM) == Calendar.PM) ? "mediodía" : "medianoche";
		}
		else if (minute == 0) {
			timePhrase = hourWithArticle(clockHour);
		}
		else if (minute == 15) {
			timePhrase = hourWithArticle(clockHour) + " y cuarto";
		}
		else if (minute == 30) {
			timePhrase = hourWithArticle(clockHour) + " y media";
		}
		else if (minute < 30) {
			timePhrase = hourWithArticle(clockHour) + " y " + minuteCount(minute);
		}
		else {
			// From minute 31 the phrase names the coming hour: 12:45 gives "la una menos cuarto"
			timePhrase = toNextHour(60 - minute, hour + 1);
		}
		return timePhrase;
	}

	/**
	 * Plain hours and minutes, e.g. 13:05 "las trece y 5 minutos" or "la una y 5 minutos".
	 */
	private String plainPhrase(Calendar calendarTime, boolean use24Hour) {
		int clockHour = calendarTime.get(use24Hour ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
		if (!use24Hour && clockHour == 0) {
			clockHour = 12;
		}
		int minute = calendarTime.get(Calendar.MINUTE);
		String timePhrase = hourWithArticle(clockHour);
		if (minute > 0) {
			timePhrase += " y " + ((minute == 1) ? "un minuto" : minute + " minutos");
		}
		return timePhrase;
	}

	/*
	 * Entry point: the time as spoken Spanish text
	 */
	@Override
	public String describe(Calendar calendarTime, boolean use24Hour,
			FormatStyle formatStyle, boolean suffixPartOfDay, boolean withPrefix) {

		String theTime;
		if (formatStyle == FormatStyle.COMMON) {
			theTime = commonPhrase(calendarTime);
			// "Mediodía" and "medianoche" already name the part of day
			if (suffixPartOfDay && !theTime.startsWith("medi")) {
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
			// The verb agrees with what comes first: "Es la una", "Es mediodía", "Es un cuarto
			// para las cuatro", but "Son las tres", "Son 20 para las cuatro"
			boolean singular = theTime.startsWith("la una") || theTime.startsWith("medi") ||
				theTime.startsWith("un ");
			theTime = (singular ? "Es " : "Son ") + theTime;
		}
		else if (theTime.length() > 0) { // Otherwise make sure it starts with upper case character
			theTime = theTime.substring(0, 1).toUpperCase(new Locale("es")) + theTime.substring(1);
		}
		return theTime;
	}
}
