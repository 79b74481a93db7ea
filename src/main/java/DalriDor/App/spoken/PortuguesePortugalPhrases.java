package DalriDor.App.spoken;

import DalriDor.App.FormatStyle;
import java.util.Calendar;
import java.util.Locale;

//  Spoken Portuguese (Portugal) time in two styles:
//     Common idiom, e.g. 3:15 "três e um quarto", 3:45 "um quarto para as quatro",
//     12:30 "meio-dia e meia"
//     Plain hours and minutes, on the twelve-hour or twenty-four hour clock
//  Part of day can be added, e.g. 15:15 "da tarde". PortugueseBrazilPhrases extends this class
//  and only changes the quarter and the spelling of a few hours.
public class PortuguesePortugalPhrases implements TimeFormatter {
	// Hours agree with the feminine "hora": "uma", "duas", "vinte e uma". Not static: a
	// subclass may respell some hours in its own copy.
	protected final String[] hours = { "zero", "uma", "duas", "três", "quatro", "cinco", "seis",
		"sete", "oito", "nove", "dez", "onze", "doze", "treze", "catorze", "quinze", "dezasseis",
		"dezassete", "dezoito", "dezanove", "vinte", "vinte e uma", "vinte e duas", "vinte e três" };

	/**
	 * The quarter after and before the hour: "três e um quarto", "um quarto para as quatro".
	 */
	protected String quarter() {
		return "um quarto";
	}

	/**
	 * Minutes stay digits, which a Portuguese voice reads right; one is spelled out.
	 */
	private String minuteCount(int minute) {
		return (minute == 1) ? "um minuto" : String.valueOf(minute);
	}

	/**
	 * HOUR_OF_DAY 0 is "da noite", 1-5 "da madrugada", 6-11 "da manhã", 12-18 "da tarde" and
	 * 19-23 "da noite".
	 */
	private String partOfDay(Calendar calendarTime) {
		int hour = calendarTime.get(Calendar.HOUR_OF_DAY);
		if (hour >= 1 && hour <= 5) {
			return "da madrugada";
		}
		else if (hour >= 6 && hour <= 11) {
			return "da manhã";
		}
		return (hour >= 12 && hour <= 18) ? "da tarde" : "da noite";
	}

	private String commonPhrase(Calendar calendarTime) {
		String timePhrase;
		int hour = calendarTime.get(Calendar.HOUR); // 0-11
		int minute = calendarTime.get(Calendar.MINUTE);
		boolean pm = calendarTime.get(Calendar.AM_PM) == Calendar.PM;
		// Twelve is named by the part of day: "meio-dia e meia", "meia-noite e um quarto"
		String hourName = (hour == 0) ? (pm ? "meio-dia" : "meia-noite") : hours[hour];

		if (minute == 0) {
			timePhrase = (hour == 0) ? hourName : hourName + ((hour == 1) ? " hora" : " horas");
		}
		else if (minute == 15) {
			timePhrase = hourName + " e " + quarter();
		}
		else if (minute == 30) {
			timePhrase = hourName + " e meia";
		}
		else if (minute < 30) {
			timePhrase = hourName + " e " + minuteCount(minute);
		}
		else {
			// Count down to the coming hour, HOUR + 1 on the 1-12 face. Twelve comes after 11
			// in the morning (noon) or in the evening (midnight).
			int nextHour = hour + 1;
			String nextName = (nextHour == 12) ? (pm ? "a meia-noite" : "o meio-dia") :
				(nextHour == 1) ? "a uma" : "as " + hours[nextHour];
			int minutesTo = 60 - minute;
			timePhrase = ((minutesTo == 15) ? quarter() : minuteCount(minutesTo)) + " para " + nextName;
		}
		return timePhrase;
	}

	/**
	 * Plain hours and minutes, e.g. 13:05 "treze horas e 5 minutos" or "uma hora e 5 minutos".
	 */
	private String plainPhrase(Calendar calendarTime, boolean use24Hour) {
		int clockHour = calendarTime.get(use24Hour ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
		if (!use24Hour && clockHour == 0) {
			clockHour = 12;
		}
		int minute = calendarTime.get(Calendar.MINUTE);
		String timePhrase = hours[clockHour] + ((clockHour == 1) ? " hora" : " horas");
		if (minute > 0) {
			timePhrase += " e " + ((minute == 1) ? "um minuto" : minute + " minutos");
		}
		return timePhrase;
	}

	/*
	 * Entry point: the time as spoken Portuguese text
	 */
	@Override
	public String describe(Calendar calendarTime, boolean use24Hour,
			FormatStyle formatStyle, boolean suffixPartOfDay, boolean withPrefix) {

		String theTime;
		if (formatStyle == FormatStyle.COMMON) {
			theTime = commonPhrase(calendarTime);
			// No part of day after "meio-dia" or "meia-noite"
			if (suffixPartOfDay && !theTime.contains("meio-dia") && !theTime.contains("meia-noite")) {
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
			// The verb agrees with what comes first: "É uma hora", "É meio-dia", "É um quarto
			// para as quatro", but "São três horas", "São quinze para as quatro"
			boolean singular = theTime.startsWith("uma") || theTime.startsWith("um ") ||
				theTime.startsWith("mei");
			theTime = (singular ? "É " : "São ") + theTime;
		}
		else if (theTime.length() > 0) { // Otherwise make sure it starts with upper case character
			theTime = theTime.substring(0, 1).toUpperCase(new Locale("pt")) + theTime.substring(1);
		}
		return theTime;
	}
}
