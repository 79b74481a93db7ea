package DalriDor.App.spoken;

import DalriDor.App.FormatStyle;
import java.util.Calendar;
import java.util.Locale;

//  Spoken Mandarin time in simplified characters, in two styles:
//     Common idiom on the twelve-hour clock, e.g. 15:15 "三点一刻", 15:30 "三点半",
//     15:45 "差一刻四点", 12:00 "中午十二点"
//     Plain hours and minutes, e.g. 13:05 "十三点零五分" or "一点零五分"
//  Part of day goes in front of the time, e.g. "下午一点零五分". No spaces anywhere.
//  ChinesePhrasesTraditional only swaps the few characters that differ.
public class ChinesePhrasesSimplified implements TimeFormatter {

	private static final String DIGITS = "零一二三四五六七八九";

	// The characters that differ between the scripts
	private final String point;   // 点, the hour
	private final String clock;   // 钟, in "三点钟"
	private final String two;     // 两, the counting two: "两点", "差两分"
	private final String prefix;  // 现在是, "it is"

	public ChinesePhrasesSimplified() {
		this("点", "钟", "两", "现在是");
	}

	protected ChinesePhrasesSimplified(String point, String clock, String two, String prefix) {
		this.point = point;
		this.clock = clock;
		this.two = two;
		this.prefix = prefix;
	}

	/**
	 * 0 to 59 in characters, e.g. 12 "十二", 20 "二十", 35 "三十五". A lone 2 counts things, so it
	 * becomes "两"; "十二" and "二十二" keep "二".
	 */
	private String number(int n) {
		if (n == 2) {
			return two;
		}
		if (n < 10) {
			return String.valueOf(DIGITS.charAt(n));
		}
		String tens = (n < 20) ? "十" : DIGITS.charAt(n / 10) + "十";
		return (n % 10 == 0) ? tens : tens + DIGITS.charAt(n % 10);
	}

	/**
	 * Minutes after the hour: 5 "零五分", 20 "二十分". The "零" keeps 3:05 apart from 3:50.
	 */
	private String minutes(int minute) {
		return ((minute < 10) ? "零" + DIGITS.charAt(minute) : number(minute)) + "分";
	}

	/**
	 * The idiom on the twelve-hour clock. The last ten minutes count down to the next hour with
	 * "差" (3:55 "差五分四点"); other minutes follow the hour (3:05 "三点零五分").
	 */
	private String commonPhrase(Calendar calendarTime) {
		int clockHour = calendarTime.get(Calendar.HOUR);
		int minute = calendarTime.get(Calendar.MINUTE);
		// Hour 0 is twelve; 12 wraps to 1, so 12:45 gives "差一刻一点"
		if (clockHour == 0) {
			clockHour = 12;
		}
		String nextHour = number(clockHour % 12 + 1) + point;
		String hour = number(clockHour) + point;

		if (minute == 0) {
			if (clockHour == 12) {
				// Noon and midnight already say the part of day
				return ((calendarTime.get(Calendar.AM_PM) == Calendar.PM) ? "中午" : "半夜") + hour;
			}
			return hour + clock;
		}
		else if (minute == 15) {
			return hour + "一刻";
		}
		else if (minute == 30) {
			return hour + "半";
		}
		else if (minute == 45) {
			return "差一刻" + nextHour;
		}
		else if (minute >= 50) {
			return "差" + number(60 - minute) + "分" + nextHour;
		}
		return hour + minutes(minute);
	}

	/**
	 * Plain hours and minutes; 0 to 23 on the 24-hour clock, else 1 to 12. On the hour it says
	 * "整" (exactly), e.g. "十三点整".
	 */
	private String plainPhrase(Calendar calendarTime, boolean use24Hour) {
		int clockHour = calendarTime.get(use24Hour ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
		if (!use24Hour && clockHour == 0) {
			clockHour = 12;
		}
		int minute = calendarTime.get(Calendar.MINUTE);
		return number(clockHour) + point + ((minute == 0) ? "整" : minutes(minute));
	}

	/**
	 * From the real hour 0-23: 0 "半夜", 1-5 "凌晨", 6-11 "上午", 12 "中午", 13-17 "下午",
	 * 18-23 "晚上".
	 */
	private String partOfDay(Calendar calendarTime) {
		int hourOfDay = calendarTime.get(Calendar.HOUR_OF_DAY);
		return (hourOfDay == 0) ? "半夜" : (hourOfDay < 6) ? "凌晨" : (hourOfDay < 12) ? "上午" :
			(hourOfDay == 12) ? "中午" : (hourOfDay < 18) ? "下午" : "晚上";
	}

	/*
	 * Entry point: the time as spoken Mandarin text
	 */
	@Override
	public String describe(Calendar calendarTime, boolean use24Hour,
			FormatStyle formatStyle, boolean suffixPartOfDay, boolean withPrefix) {

		String theTime;
		if (formatStyle == FormatStyle.COMMON) {
			theTime = commonPhrase(calendarTime);
			if (suffixPartOfDay && !theTime.startsWith("中午") && !theTime.startsWith("半夜")) {
				theTime = partOfDay(calendarTime) + theTime;
			}
		}
		else {
			theTime = plainPhrase(calendarTime, use24Hour);
			// The 24-hour clock already tells morning from evening
			if (suffixPartOfDay && !use24Hour) {
				theTime = partOfDay(calendarTime) + theTime;
			}
		}

		if (withPrefix) {
			theTime = prefix + theTime;
		}
		else if (theTime.length() > 0) { // Otherwise make sure it starts with upper case character
			// A no-op for Chinese characters, kept for symmetry with the other languages
			theTime = theTime.substring(0, 1).toUpperCase(Locale.CHINESE) + theTime.substring(1);
		}
		return theTime;
	}
}
