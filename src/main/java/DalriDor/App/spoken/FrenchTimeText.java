/*
 * Turns a Calendar's time into spoken French text, writing hours and minutes as digits apart from
 * "une heure", "midi" and "minuit". In the common style, clockPhrase names quarters and halves and
 * counts down with "moins" to the next hour after the half. In the plain style, hourPhrase reads
 * the hour and minutes on the twelve- or twenty-four hour clock. describe picks the builder, can
 * add du matin, de l’après-midi or du soir, and then adds "Il est" or upper-cases the first
 * letter.
 */
package DalriDor.App.spoken;

import DalriDor.App.FormatStyle;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FrenchTimeText implements TimeFormatter{

	/**
	 * Builds the twelve-hour idiom. For example, 3:15 gives "3 heures et quart", 3:45 "4 heures
	 * moins le quart", 3:10 "3 heures 10" and 3:50 "4 heures moins 10". Past the half, the next
	 * hour is named, with twelve wrapping to one.
	 */
	private String clockPhrase(Calendar calendarTime) {
		String timePhrase = "";

		int clockHour = calendarTime.get(Calendar.HOUR);
		int minute = calendarTime.get(Calendar.MINUTE);
		int aMPM = calendarTime.get(Calendar.AM_PM);
		// Hour 0 on the twelve-hour clock becomes 12
		if (clockHour == 0) { 
			clockHour = 12;
		}
		if (minute == 15) {
			// Quarter past
			timePhrase = (clockHour == 1) ? "une heure et quart" :
				clockHour + " heures et quart";
		}
		else if (minute ==  45) {
			// Quarter to the next hour
			int clockHourPlus1 = (clockHour == 12) ? 0 : clockHour;
			clockHourPlus1++;
			timePhrase = (clockHourPlus1 == 1) ? "une heure moins le quart" :
				clockHourPlus1 + " heures moins le quart"; 
		}
		else if (minute == 30) {
			// One? Say et demie
			timePhrase = (aMPM == Calendar.PM) && (clockHour == 12) ? "midi et demi" :
						(aMPM == Calendar.AM) && (clockHour == 12) ? "minuit et demi" :
						(clockHour == 1) ? "une heure" + " et demie" :
						clockHour + " heures" + " et demie";
		}
		else {
			// Minutes past the hour
			if ((minute >= 1) && (minute <= 29)) {
				timePhrase += (clockHour == 1) ? "une heure " + minute : 
					clockHour + " heures " + minute;
			}
			// Minutes to the next hour
			else if ((minute >= 31) && (minute <= 59)) {
				int clockHourPlus1 = (clockHour == 12) ? 0: clockHour;
				clockHourPlus1++;
				int minutesTo = 60 - minute; 
				timePhrase += (clockHourPlus1 == 1) ? "une heure moins " + minutesTo : 
					clockHourPlus1 + " heures moins " + minutesTo;
			}
			// h heures s'il est pile := it's exactly h o'clock
			else if (aMPM == Calendar.PM && clockHour == 12 && minute == 0) {
				timePhrase = "midi";
			}				
			else if (aMPM == Calendar.AM && clockHour == 12 && minute == 0) {
				timePhrase = "minuit";
			}				
			else if ((clockHour == 1) && minute == 0) {
				timePhrase += "une heure";
			}
			else {
				// The hour digits are not pattern letters and heures is quoted, so the pattern
				// formats to literal text such as "3 heures".
				SimpleDateFormat sdf = new SimpleDateFormat(clockHour + " 'heures'");
				timePhrase += (minute == 0) ? sdf.format(calendarTime.getTime()) : clockHour + " heures " + minute; 
			}
		}
		return timePhrase;
	}

	/**
	 * Reads the hour the caller has already chosen for the clock, with minutes taken from the
	 * calendar; 14:05 on the twenty-four hour clock gives "14 heures 5".
	 */
	private String hourPhrase(Calendar calendarTime, int clockHour) {
		String theHour = "";
		int minute = calendarTime.get(Calendar.MINUTE);
		if (minute == 0) {
		    if (clockHour == 1) {
	            theHour = "une heure";
		    }
		    else {
		    	SimpleDateFormat sdf = new SimpleDateFormat(clockHour + " 'heures'");
		    	theHour = sdf.format(calendarTime.getTime());
		    }
		}
		else {
		    if (clockHour == 1) {
	            theHour = "une heure " + minute;
		    }
		    else {
		    	theHour = clockHour + " heures " + minute;
		    }
		}
		return theHour;
	}

	/*
	 * Entry point: the time as spoken French text
	 */
	@Override
	public String describe(Calendar calendarTime, boolean use24Hour, 
			FormatStyle formatStyle, boolean suffixPartOfDay, boolean withPrefix) {

		String theTime="";
		int aMPM = calendarTime.get(Calendar.AM_PM);

		if (formatStyle == FormatStyle.COMMON) {
			int clockHour = calendarTime.get(Calendar.HOUR);
			theTime = clockPhrase(calendarTime); 
			if (suffixPartOfDay) {
				// Do not use for minuit or midi
				if (! (theTime.endsWith("minuit")) && ! (theTime.endsWith("midi"))) { 
					if (aMPM == Calendar.PM) {
						// Evening starts at HOUR 7 (19:00) here but at 6 in the plain branch
						// below, so 18:30 reads "de l’après-midi" here and "du soir" there.
						theTime +=  (clockHour >= 7) && (clockHour <= 11) ? " du soir" : 
							" de l’après-midi"; 
					}
					else { 
						theTime +=  " du matin"; 
					}
				}
			}
		}
		else { // The plain style
			int clockHour = calendarTime.get(Calendar.HOUR);
			if (use24Hour) {
				clockHour = calendarTime.get(Calendar.HOUR_OF_DAY);
			}
			else {
				// HOUR gives 0 for noon and midnight, which becomes 12 on the twelve-hour clock;
				// in the afternoon that 12 falls outside 6–11 and gets "de l’après-midi".
				if (clockHour == 0) {
					clockHour = 12;
				}
			}
			theTime = hourPhrase(calendarTime, clockHour); 
			// Add part of day if has been requested
			if (suffixPartOfDay && ! use24Hour) {
				if (aMPM == Calendar.PM) {
					theTime +=  ((clockHour >= 6 ) && (clockHour <= 11)) ? " du soir" : 
						" de l’après-midi"; 
				}
				else {
					theTime +=  " du matin"; 
				}
			}
		}
		if (withPrefix) {
			theTime = "Il est" + " " + theTime;
		}
		else if (theTime.length() > 0) { // Otherwise make sure it starts with upper case character
			// Upper-cases the first character using French locale rules; the length check keeps
			// substring from failing on empty text.
			theTime = theTime.substring(0,1).toUpperCase(new Locale("fr")) + theTime.substring(1);
		}

		return theTime;
	}
}
