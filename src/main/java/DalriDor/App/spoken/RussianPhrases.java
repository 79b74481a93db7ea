package DalriDor.App.spoken;

import DalriDor.App.FormatStyle;
import java.util.Calendar;
import java.util.Locale;

//  Spoken Russian time in two styles:
//     Common idiom on the twelve-hour clock, e.g. 15:15 "четверть четвёртого",
//     15:45 "без четверти четыре", 12:00 "полдень"
//     Plain hours and minutes, e.g. 13:05 "тринадцать часов пять минут"
//  Part of day can be added after the time, e.g. "утра", "дня", "вечера", "ночи"
public class RussianPhrases implements TimeFormatter {

	// Cardinals 0-19, masculine nominative; minutes swap in the feminine "одна" and "две".
	private static final String[] UNITS = { "ноль", "один", "два", "три", "четыре", "пять",
		"шесть", "семь", "восемь", "девять", "десять", "одиннадцать", "двенадцать", "тринадцать",
		"четырнадцать", "пятнадцать", "шестнадцать", "семнадцать", "восемнадцать", "девятнадцать" };
	private static final String[] TENS = { "", "", "двадцать", "тридцать", "сорок", "пятьдесят" };
	// Genitive feminine 0-20 for "без N минут"; 21-29 put "двадцати" in front.
	private static final String[] GENITIVE = { "", "одной", "двух", "трёх", "четырёх", "пяти",
		"шести", "семи", "восьми", "девяти", "десяти", "одиннадцати", "двенадцати", "тринадцати",
		"четырнадцати", "пятнадцати", "шестнадцати", "семнадцати", "восемнадцати", "девятнадцати",
		"двадцати" };
	// Genitive ordinals 1-12: "четверть четвёртого" is a quarter of the fourth hour.
	private static final String[] ORDINAL = { "", "первого", "второго", "третьего", "четвёртого",
		"пятого", "шестого", "седьмого", "восьмого", "девятого", "десятого", "одиннадцатого",
		"двенадцатого" };

	/**
	 * Russian plural: 1, 21, 31 take "one"; 2-4, 22-24 take "few"; 0, 5-20, 25-30 take "many".
	 * 11-14 end in 1-4 but take "many".
	 */
	private String plural(int n, String one, String few, String many) {
		int lastDigit = n % 10;
		boolean teen = (n % 100 >= 11) && (n % 100 <= 14);
		return (lastDigit == 1 && !teen) ? one :
			(lastDigit >= 2 && lastDigit <= 4 && !teen) ? few : many;
	}

	/**
	 * 0 to 59 in words; feminine gives "одна", "две" for minutes, e.g. 21 "двадцать одна".
	 */
	private String cardinal(int n, boolean feminine) {
		int unit = (n < 20) ? n : n % 10;
		String unitWord = (feminine && unit == 1) ? "одна" :
			(feminine && unit == 2) ? "две" : UNITS[unit];
		if (n < 20) {
			return unitWord;
		}
		return TENS[n / 10] + ((unit == 0) ? "" : " " + unitWord);
	}

	private String hourCount(int hour) {
		return cardinal(hour, false) + " " + plural(hour, "час", "часа", "часов");
	}

	private String minuteCount(int minute) {
		return cardinal(minute, true) + " " + plural(minute, "минута", "минуты", "минут");
	}

	/**
	 * The next hour after "без" is a bare cardinal, but one o'clock is just "час":
	 * "без четверти час", "без пяти два".
	 */
	private String nextHourAfterWithout(int nextHour) {
		return (nextHour == 1) ? "час" : cardinal(nextHour, false);
	}

	/**
	 * Minutes before the next hour, 1 to 29, in the genitive. Multiples of five drop the noun as
	 * people do ("без пяти", "без двадцати пяти"); the rest keep it ("без трёх минут",
	 * "без одной минуты").
	 */
	private String minutesWithout(int minutesTo) {
		String number = (minutesTo <= 20) ? GENITIVE[minutesTo] :
			GENITIVE[20] + " " + GENITIVE[minutesTo - 20];
		if (minutesTo % 5 == 0) {
			return number;
		}
		boolean endsInOne = (minutesTo % 10 == 1) && (minutesTo != 11);
		return number + (endsInOne ? " минуты" : " минут");
	}

	/**
	 * The idiom on the twelve-hour clock. The first half hour names the NEXT hour as a genitive
	 * ordinal (15:05 "пять минут четвёртого"), the second half counts down with "без"
	 * (15:50 "без десяти четыре").
	 */
	private String commonPhrase(Calendar calendarTime) {
		int clockHour = calendarTime.get(Calendar.HOUR);
		int minute = calendarTime.get(Calendar.MINUTE);
		// Hour 0 is twelve; 12 wraps to 1, so 12:15 gives "четверть первого"
		if (clockHour == 0) {
			clockHour = 12;
		}
		int nextHour = clockHour % 12 + 1;

		if (minute == 0) {
			if (clockHour == 12) {
				return (calendarTime.get(Calendar.AM_PM) == Calendar.PM) ? "полдень" : "полночь";
			}
			return (clockHour == 1) ? "час" : hourCount(clockHour);
		}
		else if (minute == 15) {
			return "четверть " + ORDINAL[nextHour];
		}
		else if (minute == 30) {
			return "половина " + ORDINAL[nextHour];
		}
		else if (minute == 45) {
			return "без четверти " + nextHourAfterWithout(nextHour);
		}
		else if (minute < 30) {
			return minuteCount(minute) + " " + ORDINAL[nextHour];
		}
		return "без " + minutesWithout(60 - minute) + " " + nextHourAfterWithout(nextHour);
	}

	/**
	 * Plain hours and minutes; 0 to 23 on the 24-hour clock, else 1 to 12.
	 * E.g. 13:05 "тринадцать часов пять минут" or "один час пять минут".
	 */
	private String plainPhrase(Calendar calendarTime, boolean use24Hour) {
		int clockHour = calendarTime.get(use24Hour ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
		if (!use24Hour && clockHour == 0) {
			clockHour = 12;
		}
		int minute = calendarTime.get(Calendar.MINUTE);
		return (minute == 0) ? hourCount(clockHour) : hourCount(clockHour) + " " + minuteCount(minute);
	}

	/**
	 * From the real hour 0-23: 0-3 "ночи", 4-11 "утра", 12-16 "дня", 17-23 "вечера".
	 */
	private String partOfDay(Calendar calendarTime) {
		int hourOfDay = calendarTime.get(Calendar.HOUR_OF_DAY);
		return (hourOfDay < 4) ? "ночи" : (hourOfDay < 12) ? "утра" :
			(hourOfDay < 17) ? "дня" : "вечера";
	}

	/*
	 * Entry point: the time as spoken Russian text
	 */
	@Override
	public String describe(Calendar calendarTime, boolean use24Hour,
			FormatStyle formatStyle, boolean suffixPartOfDay, boolean withPrefix) {

		String theTime;
		if (formatStyle == FormatStyle.COMMON) {
			theTime = commonPhrase(calendarTime);
			// "Полдень" and "полночь" already name the part of day
			if (suffixPartOfDay && !theTime.equals("полдень") && !theTime.equals("полночь")) {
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
			theTime = "Сейчас " + theTime;
		}
		else if (theTime.length() > 0) { // Otherwise make sure it starts with upper case character
			theTime = theTime.substring(0, 1).toUpperCase(new Locale("ru")) + theTime.substring(1);
		}
		return theTime;
	}
}
