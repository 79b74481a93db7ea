/*
 * Turns a Calendar's hour and minute into spoken Dutch text. The entry point describe chooses
 * between two builders. In the common style, minutePhrase names the time relative to the quarter
 * and half hours, always on the twelve-hour clock and naming the coming hour from minute 16 on. In
 * the plain style, hourPhrase reads out the hour and minutes on either clock. Both use numberWord
 * for the words for 0 to 59, and partOfDay may add a part-of-day phrase taken from the calendar's
 * actual hour before describe adds "Het is" or upper-cases the first letter.
 */
package DalriDor.App.spoken;

import DalriDor.App.FormatStyle;
import java.util.Calendar;
import java.util.Locale;

//  Spoken Dutch time in two styles:
//     Common idiom, e.g. 3:30 "half vier", 5:25 "vijf voor half zes"
//     Plain hours and minutes, on the twelve-hour or twenty-four hour clock
//  Part of day can be added, e.g. 11:30 "'s morgens"
public class DutchTimeText implements TimeFormatter {
	/**
	 * Singular only for exactly one minute: 1 gives "minuut", while 0 or 2 to 59 give "minuten".
	 */
	private String minuteWord(int minute) {
		return (minute == 1) ? "minuut" : "minuten";
	}

	/**
	 * Combines the twelve-hour HOUR field (0 to 11) with AM_PM to split the day into four parts:
	 * 00:00–05:59 nachts, 06:00–11:59 morgens, 12:00–17:59 namiddag and 18:00–23:59 avonds. For
	 * example, 19:10 has HOUR 7 and PM, so it yields "'s avonds".
	 */
	private String partOfDay(Calendar calendarTime) {
		String partDay = "";
		int clockHour = calendarTime.get(Calendar.HOUR);
		if (calendarTime.get(Calendar.AM_PM) == Calendar.PM) { 
			if (clockHour >= 6 && clockHour <= 11) {
				partDay += "'s avonds";
			}
			else {
				partDay += "'s namiddag";
			}
		}
		else { 
			if ((clockHour >=0) && (clockHour < 6)) {
				partDay += "'s nachts";
			}
			else {
				partDay += "'s morgens";
			}
		}
		return partDay;
	}

	/**
	 * Builds "<hour> uur" or "<hour> uur en <minutes> minuut/minuten". For example, 14:05 gives
	 * "veertien uur en vijf minuten" with twentyFour set and "twee uur en vijf minuten" without
	 * it.
	 */
	private String hourPhrase(Calendar calendarTime, boolean twentyFour) {
		String timePhrase = "";

		int clockHour;
		if (twentyFour) {
			clockHour = calendarTime.get(Calendar.HOUR_OF_DAY);
		} else {
			clockHour = calendarTime.get(Calendar.HOUR);
			// HOUR reports noon and midnight as 0, which the twelve-hour clock speaks as twaalf.
			if (clockHour == 0) {
				clockHour = 12;
			}
		}
		int minute = calendarTime.get(Calendar.MINUTE);
		if (minute == 0) {
			timePhrase += numberWord(clockHour) + " uur";
		}
		else if ((minute >= 1) && (minute <= 59)){
			timePhrase += numberWord(clockHour) + " uur en ";
			timePhrase += numberWord(minute) + " " + minuteWord(minute);
		}
		return timePhrase;
	}

	/**
	 * Maps 0 to 59 to Dutch number words, joining units and tens with "en" (written "ën" after a
	 * vowel, as in tweëntwintig). Any other value yields an empty string. Callers pass hours up to
	 * 23 and minutes up to 59, so every call stays in range.
	 */
	private String numberWord(int aNumber) {
		String theWrittenNumber = "";
		switch (aNumber) {
		case 0:
			theWrittenNumber = "nul";
			break;
		case 1:
			theWrittenNumber = "een";
			break;
		case 2:
			theWrittenNumber = "twee";
			break;
		case 3:
			theWrittenNumber = "drie";
			break;
		case 4:
			theWrittenNumber = "vier";
			break;
		case 5:
			theWrittenNumber = "vijf";
			break;
		case 6:
			theWrittenNumber = "zes";
			break;
		case 7:
			theWrittenNumber = "zeven";
			break;
		case 8:
			theWrittenNumber = "acht";
			break;
		case 9:
			theWrittenNumber = "negen";
			break;             
		case 10:
			theWrittenNumber = "tien";
			break;
		case 11:
			theWrittenNumber = "elf";
			break;
		case 12:
			theWrittenNumber = "twaalf";
			break;
		case 13:
			theWrittenNumber = "dertien";
			break;
		case 14:
			theWrittenNumber = "veertien";
			break;
		case 15:
			theWrittenNumber = "vijftien";
			break;
		case 16:
			theWrittenNumber = "zestien";
			break;
		case 17:
			theWrittenNumber = "zeventien";
			break;
		case 18:
			theWrittenNumber = "achttien";
			break;
		case 19:
			theWrittenNumber = "negentien";
			break;
		case 20:
			theWrittenNumber = "twintig";
			break;
		case 21:
			theWrittenNumber = "eenentwintig";
			break;
		case 22:
			theWrittenNumber = "tweëntwintig";
			break;
		case 23:
			theWrittenNumber = "drieëntwintig";
			break;
		case 24:
			theWrittenNumber = "vierentwintig";
			break;
		case 25:
			theWrittenNumber = "vijfentwintig";
			break;
		case 26:
			theWrittenNumber = "zesentwintig";
			break;
		case 27:
			theWrittenNumber = "zevenentwintig";
			break;
		case 28:
			theWrittenNumber = "achtentwintig";
			break;
		case 29:
			theWrittenNumber = "negenentwintig";
			break;	
		case 30:
			theWrittenNumber = "dertig";
			break;
		case 31:
			theWrittenNumber = "eenendertig";
			break;
		case 32:
			theWrittenNumber = "tweëndertig";
			break;
		case 33:
			theWrittenNumber = "drieëndertig";
			break;
		case 34:
			theWrittenNumber = "vierendertig";
			break;
		case 35:
			theWrittenNumber = "vijfendertig";
			break;
		case 36:
			theWrittenNumber = "zesendertig";
			break;
		case 37:
			theWrittenNumber = "zevenendertig";
			break;
		case 38:
			theWrittenNumber = "achtendertig";
			break;
		case 39:
			theWrittenNumber = "negenendertig";
			break;	
		case 40:
			theWrittenNumber = "veertig";
			break;
		case 41:
			theWrittenNumber = "eenenveertig";
			break;
		case 42:
			theWrittenNumber = "tweënveertig";
			break;
		case 43:
			theWrittenNumber = "drieënveertig";
			break;
		case 44:
			theWrittenNumber = "vierenveertig";
			break;
		case 45:
			theWrittenNumber = "vijfenveertig";
			break;
		case 46:
			theWrittenNumber = "zesenveertig";
			break;
		case 47:
			theWrittenNumber = "zevenenveertig";
			break;
		case 48:
			theWrittenNumber = "achtenveertig";
			break;
		case 49:
			theWrittenNumber = "negenenveertig";
			break;	
			
		case 50:
			theWrittenNumber = "vijftig";
			break;
		case 51:
			theWrittenNumber = "eenenvijftig";
			break;
		case 52:
			theWrittenNumber = "tweënvijftig";
			break;
		case 53:
			theWrittenNumber = "drieënvijftig";
			break;
		case 54:
			theWrittenNumber = "vierenvijftig";
			break;
		case 55:
			theWrittenNumber = "vijfenvijftig";
			break;
		case 56:
			theWrittenNumber = "zesenvijftig";
			break;
		case 57:
			theWrittenNumber = "zevenenvijftig";
			break;
		case 58:
			theWrittenNumber = "achtenvijftig";
			break;
		case 59:
			theWrittenNumber = "negenenvijftig";
			break;	
		}
		return theWrittenNumber;
	} // of numberWord method

	/**
	 * Builds the idiomatic phrase from the minute, counting around the quarter and half hours.
	 * From minute 16 on it names the coming hour, with twelve wrapping to one. For example, 5:25
	 * is "vijf voor half zes", 5:40 "tien over half zes", 5:50 "tien voor zes" and 12:45 "kwart
	 * voor een".
	 */
	private String minutePhrase(Calendar calendarTime) {
		String timePhrase = "";

		int clockHour = calendarTime.get(Calendar.HOUR);
		int minute = calendarTime.get(Calendar.MINUTE);
		int aMPM = calendarTime.get(Calendar.AM_PM);

		// Hour 0 on the twelve-hour clock is spoken as twelve
		if (clockHour == 0) { 
			clockHour = 12;
		}
		if (minute == 15) {
			// Quarter past
			timePhrase = "kwart over " + numberWord(clockHour);
		}
		else if (minute ==  45) {
			// Quarter to the next hour
			if (clockHour == 12) {
				// Setting twelve to zero before the increment makes the hour after twelve one
				// rather than thirteen.
				clockHour = 0;
			}
			clockHour++;
			timePhrase = "kwart voor " + numberWord(clockHour);
		}
		else if (minute == 30) {
			// Half refers to the next hour: 3:30 becomes "half vier", and 12:30 becomes "half een"
			// through the wrap to zero.
			int clockHourPlus1 = (clockHour == 12) ? 0 : clockHour;
			timePhrase = "half " + numberWord(clockHourPlus1 + 1);
		}
		else if ((aMPM == Calendar.PM) && (clockHour == 12) && (minute == 0)) {
			timePhrase = "middag";
		}				
		else if ((aMPM == Calendar.AM) && (clockHour == 12) && (minute == 0)) {
			timePhrase = "middernacht";
		}		
		else if (minute == 0) {	
			timePhrase = numberWord(clockHour) + " uur";
		}
		else if ((minute >= 1) && (minute <= 14)) {
			timePhrase =  numberWord(minute) + " over " + numberWord(clockHour);
		}
		else if ((minute >= 16) && (minute <= 29)) { 
			int clockHourAdj = (clockHour == 12) ? 0 : clockHour;
			// 30 - minute counts down to the half: 5:25 gives vijf, and the hour word is zes.
			timePhrase =  numberWord(30-minute) + " voor half " + numberWord(clockHourAdj + 1);
		}
		else if ((minute >= 31) && (minute <= 44)) {
			int clockHourAdj = (clockHour == 12) ? 0 : clockHour;
			timePhrase = numberWord(minute-30) + " over half " + numberWord(clockHourAdj + 1);
		}
		else if ((minute >= 46) && (minute <= 59)) { 
			int clockHourAdj = (clockHour == 12) ? 0 : clockHour;
			timePhrase = numberWord(60-minute) + " voor " + numberWord(clockHourAdj + 1);
		}
		return timePhrase;
	}

	/*
	 * Entry point: the time as spoken Dutch text
	 */
	@Override
	public String describe(Calendar calendarTime, boolean use24Hour, 
			FormatStyle formatStyle, boolean suffixPartOfDay, boolean withPrefix) {

		String theTimeAsText="";
		// The part of day comes from the actual hour, not the hour named, so 11:45 AM reads "kwart
		// voor twaalf 's morgens".
		if (formatStyle == FormatStyle.COMMON) {
			// The idiomatic style
			theTimeAsText = minutePhrase(calendarTime); 
			if (suffixPartOfDay) {
				// Middag and middernacht get no part-of-day suffix.
				if (! (theTimeAsText.startsWith("middernacht")) && ! (theTimeAsText.startsWith("middag"))) { 
					theTimeAsText += " " + partOfDay(calendarTime);
				}
			}
		}
		else {
			// The plain style
			theTimeAsText = hourPhrase(calendarTime, use24Hour); 
			// Add part of day if has been requested
			if (suffixPartOfDay && ! use24Hour) {
				// Twenty-four hour text never gets a part-of-day suffix, even when one is
				// requested.
				theTimeAsText +=  " " + partOfDay(calendarTime);
			}
		}

		// Prefix with "Het is" if has been requested
		if (withPrefix) {
			theTimeAsText = "Het is " + theTimeAsText;
		}
		else if (theTimeAsText.length() > 0) { // Otherwise make sure it starts with upper case character
			// Upper-cases only the first character, using Dutch locale rules; the length check
			// keeps substring from failing on empty text.
			theTimeAsText = theTimeAsText.substring(0,1).toUpperCase(new Locale("nl")) + theTimeAsText.substring(1);
		}
		return theTimeAsText;
	}
}
