/*
 * Checks that four TimeFormatter implementations turn a clock time into the phrase the tests
 * expect. Each test builds one formatter and hands it to check, which runs every entry of TIMES
 * through say in three settings: the common style on the 12-hour clock, the FORMAL style on the
 * 12-hour clock and the FORMAL style on the 24-hour clock. say fixes the date, sets only hour and
 * minute, and forwards the flags to describe. Further asserts in each test cover the part-of-day
 * flag and the "it is" prefix on their own.
 */
package DalriDor.App.spoken;

import static org.junit.Assert.assertEquals;

import DalriDor.App.FormatStyle;
import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.Test;

// Each language at 15:15, 12:00, 00:30, 9:45 and 13:05 in the common style and the plain style
// on both clocks, plus the part of day and the "it is" prefix.
public class SpokenTimeEnglishGermanItalianTurkishTest {
	/**
	 * Hour and minute pairs; entry i must match element i of each expected array given to check,
	 * so every array needs five strings in this order.
	 */
	private static final int[][] TIMES = { { 15, 15 }, { 12, 0 }, { 0, 30 }, { 9, 45 }, { 13, 5 } };

	private static String say(TimeFormatter f, int hour, int minute, FormatStyle style,
			boolean use24Hour, boolean partOfDay, boolean prefix) {
		// The constructor takes the hour of day from 0 to 23, so {0, 30} is half past midnight,
		// read as "Half past 12" on the 12-hour clock.
		Calendar c = new GregorianCalendar(2024, Calendar.JANUARY, 10, hour, minute);
		// describe takes use24Hour before the style, the reverse of say's own order.
		return f.describe(c, use24Hour, style, partOfDay, prefix);
	}

	private static void check(TimeFormatter f, String[] common, String[] plain12, String[] plain24) {
		for (int i = 0; i < TIMES.length; i++) {
			int h = TIMES[i][0], m = TIMES[i][1];
			assertEquals(common[i], say(f, h, m, FormatStyle.COMMON, false, false, false));
			// The "plain" arrays are the FORMAL style; on the 12-hour clock 13:05 gives "1 oh 5".
			assertEquals(plain12[i], say(f, h, m, FormatStyle.FORMAL, false, false, false));
			// The same style on the 24-hour clock keeps the hour as is: 13:05 gives "13 oh 5".
			assertEquals(plain24[i], say(f, h, m, FormatStyle.FORMAL, true, false, false));
		}
	}

	@Test
	public void english() {
		TimeFormatter f = new EnglishPhrases();
		check(f, new String[] { "Quarter past 3", "Noon", "Half past 12", "Quarter to 10", "5 past 1" },
			new String[] { "3 15", "12 o'clock", "12 30", "9 45", "1 oh 5" },
			new String[] { "15 15", "12 hundred", "0 30", "9 45", "13 oh 5" });
		// English puts the part of day after the time, while Turkish puts it before (see the
		// Turkish test).
		assertEquals("1 oh 5 in the afternoon", say(f, 13, 5, FormatStyle.FORMAL, false, true, false));
		// With the prefix the phrase keeps its words but starts in lower case: "Half past 12"
		// becomes "It is half past 12".
		assertEquals("It is half past 12", say(f, 0, 30, FormatStyle.COMMON, false, false, true));
	}

	@Test
	public void german() {
		TimeFormatter f = new GermanPhrases();
		check(f, new String[] { "Viertel nach 3", "Mittag", "Halb eins", "Viertel vor 10", "5 nach eins" },
			new String[] { "3 Uhr 15", "12 Uhr", "12 Uhr 30", "9 Uhr 45", "Ein Uhr 5" },
			new String[] { "15 Uhr 15", "12 Uhr", "0 Uhr 30", "9 Uhr 45", "13 Uhr 5" });
		assertEquals("Ein Uhr 5 nachmittags", say(f, 13, 5, FormatStyle.FORMAL, false, true, false));
		assertEquals("Es ist halb eins", say(f, 0, 30, FormatStyle.COMMON, false, false, true));
	}

	@Test
	public void italian() {
		TimeFormatter f = new ItalianPhrases();
		check(f, new String[] { "Le 3 e un quarto", "Mezzogiorno", "Mezzanotte e mezza",
				"Le 10 meno un quarto", "L'una e 5" },
			new String[] { "Le 3 e 15", "Le 12", "Le 12 e 30", "Le 9 e 45", "L'una e 5" },
			new String[] { "Le 15 e 15", "Le 12", "Le 0 e 30", "Le 9 e 45", "Le 13 e 5" });
		assertEquals("L'una e 5 del pomeriggio", say(f, 13, 5, FormatStyle.FORMAL, false, true, false));
		// The verb agrees with the hour: singular before mezzanotte, plural before "le".
		assertEquals("È mezzanotte e mezza", say(f, 0, 30, FormatStyle.COMMON, false, false, true));
		assertEquals("Sono le 3 e un quarto", say(f, 15, 15, FormatStyle.COMMON, false, false, true));
	}

	@Test
	public void turkish() {
		TimeFormatter f = new TurkishPhrases();
		check(f, new String[] { "3'ü çeyrek geçiyor", "Öğlen 12", "Yarım", "10'a çeyrek var", "1'i 5 geçiyor" },
			new String[] { "3 15", "12", "12 30", "9 45", "1 sıfır 5" },
			new String[] { "15 15", "12", "0 30", "9 45", "13 sıfır 5" });
		assertEquals("Öğleden sonra 1 sıfır 5", say(f, 13, 5, FormatStyle.FORMAL, false, true, false));
		// Turkish puts "Saat" before the phrase as its prefix.
		assertEquals("Saat yarım", say(f, 0, 30, FormatStyle.COMMON, false, false, true));
	}
}
