/*
 * Checks the Russian, Chinese and Dutch TimeFormatter implementations against fixed phrases, one
 * assert per case. Both say overloads end in describe; the four-argument one turns off the part of
 * day and the prefix. The Russian test also walks hours and minutes ending in 1, 2, 5, 11, 21, 22
 * and 25 to pin the noun forms that follow a number. The Chinese test covers the Simplified and
 * the Traditional formatter, and the Dutch test checks only how the part of day is joined to the
 * time.
 */
package DalriDor.App.spoken;

import static org.junit.Assert.assertEquals;

import DalriDor.App.FormatStyle;
import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.Test;

public class SpokenTimeRussianChineseDutchTest {

	private static final FormatStyle COMMON = FormatStyle.COMMON;
	/**
	 * Alias so the asserts read as the plain style; it is FormatStyle.FORMAL.
	 */
	private static final FormatStyle PLAIN = FormatStyle.FORMAL;

	private static String say(TimeFormatter f, int hour, int minute, FormatStyle style,
			boolean use24Hour, boolean partOfDay, boolean prefix) {
		// Hour is the hour of day, 0 to 23; the date plays no part in the phrase.
		Calendar c = new GregorianCalendar(2024, Calendar.JANUARY, 1, hour, minute);
		return f.describe(c, use24Hour, style, partOfDay, prefix);
	}

	/**
	 * Shortcut for the asserts that need neither part of day nor prefix.
	 */
	private static String say(TimeFormatter f, int hour, int minute, FormatStyle style, boolean use24Hour) {
		return say(f, hour, minute, style, use24Hour, false, false);
	}

	@Test
	public void russian() {
		TimeFormatter ru = new RussianPhrases();
		assertEquals("Четверть четвёртого", say(ru, 15, 15, COMMON, false));
		assertEquals("Полдень", say(ru, 12, 0, COMMON, false));
		assertEquals("Половина первого", say(ru, 0, 30, COMMON, false));
		assertEquals("Без четверти десять", say(ru, 9, 45, COMMON, false));
		assertEquals("Пять минут второго", say(ru, 13, 5, COMMON, false));
		// At 12:50 the common style counts toward the next hour, which on the 12-hour clock wraps
		// from 12 to 1, hence "час".
		assertEquals("Без десяти час", say(ru, 12, 50, COMMON, false));
		assertEquals("Три часа пятнадцать минут", say(ru, 15, 15, PLAIN, false));
		assertEquals("Двенадцать часов", say(ru, 12, 0, PLAIN, false));
		// On the 24-hour clock hour 0 is spoken as zero ("Ноль часов"), whereas the common style
		// at the same time says "Половина первого".
		assertEquals("Ноль часов тридцать минут", say(ru, 0, 30, PLAIN, true));
		assertEquals("Девять часов сорок пять минут", say(ru, 9, 45, PLAIN, true));
		assertEquals("Тринадцать часов пять минут", say(ru, 13, 5, PLAIN, true));
		assertEquals("Один час пять минут дня", say(ru, 13, 5, PLAIN, false, true, false));
		// Prefix and part of day together: "Сейчас" goes first, the phrase drops to lower case and
		// "ночи" goes last.
		assertEquals("Сейчас половина первого ночи", say(ru, 0, 30, COMMON, false, true, true));
		// Plurals of hours and minutes: 1, 2, 5, 11, 21, 22, 25
		assertEquals("Один час одна минута", say(ru, 1, 1, PLAIN, true));
		assertEquals("Два часа две минуты", say(ru, 2, 2, PLAIN, true));
		assertEquals("Пять часов пять минут", say(ru, 5, 5, PLAIN, true));
		// 11 takes the same noun form as 5, although it ends in 1.
		assertEquals("Одиннадцать часов одиннадцать минут", say(ru, 11, 11, PLAIN, true));
		// 21 ends in 1 and is not 11, so it takes the singular forms "час" and "одна минута", like
		// 1.
		assertEquals("Двадцать один час двадцать одна минута", say(ru, 21, 21, PLAIN, true));
		assertEquals("Двадцать два часа двадцать две минуты", say(ru, 22, 22, PLAIN, true));
		// 20 and 25 take the same forms as 5: "часов" and "минут".
		assertEquals("Двадцать часов двадцать пять минут", say(ru, 20, 25, PLAIN, true));
	}

	@Test
	public void chinese() {
		TimeFormatter zh = new ChinesePhrasesSimplified();
		assertEquals("三点一刻", say(zh, 15, 15, COMMON, false));
		assertEquals("中午十二点", say(zh, 12, 0, COMMON, false));
		assertEquals("十二点半", say(zh, 0, 30, COMMON, false));
		assertEquals("差一刻十点", say(zh, 9, 45, COMMON, false));
		assertEquals("一点零五分", say(zh, 13, 5, COMMON, false));
		// Two o'clock on the hour is "两点钟", not "二点".
		assertEquals("两点钟", say(zh, 2, 0, COMMON, false));
		// 3:58 is counted as two minutes before four.
		assertEquals("差两分四点", say(zh, 3, 58, COMMON, false));
		assertEquals("三点十五分", say(zh, 15, 15, PLAIN, false));
		// The plain style marks a full hour with "整", where the common style at noon says "中午十二点".
		assertEquals("十二点整", say(zh, 12, 0, PLAIN, false));
		assertEquals("零点三十分", say(zh, 0, 30, PLAIN, true));
		assertEquals("九点四十五分", say(zh, 9, 45, PLAIN, true));
		assertEquals("十三点零五分", say(zh, 13, 5, PLAIN, true));
		assertEquals("下午一点零五分", say(zh, 13, 5, PLAIN, false, true, false));
		assertEquals("现在是半夜十二点半", say(zh, 0, 30, COMMON, false, true, true));

		TimeFormatter tw = new ChinesePhrasesTraditional();
		assertEquals("三點一刻", say(tw, 15, 15, COMMON, false));
		// 14:00 on the 12-hour clock reads as two o'clock, matching 2:00 in the Simplified test.
		assertEquals("兩點鐘", say(tw, 14, 0, COMMON, false));
		assertEquals("十三點零五分", say(tw, 13, 5, PLAIN, true));
		assertEquals("現在是半夜十二點半", say(tw, 0, 30, COMMON, false, true, true));
	}

	@Test
	public void dutchPartOfDayIsSeparatedBySpace() {
		TimeFormatter nl = new DutchTimeText();
		// The part of day follows the time after one space, in both the common and the plain
		// style.
		assertEquals("Half vier 's namiddag", say(nl, 15, 30, COMMON, false, true, false));
		assertEquals("Een uur en vijf minuten 's namiddag", say(nl, 13, 5, PLAIN, false, true, false));
	}
}
