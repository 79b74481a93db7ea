/*
 * Checks the Spanish, Portuguese, Czech and Polish TimeFormatter implementations, each with a
 * regional variant where there is one. both runs every entry of TIMES in two settings, the common
 * style on the 12-hour clock and the FORMAL style on the 24-hour clock; the other asserts cover
 * the part of day, the prefix, whose verb and article follow the number of the hour, minute counts
 * that change the noun's form, and phrases that count toward the next hour. say and common build
 * their input the same way, so only hour, minute and the flags differ from assert to assert.
 */
package DalriDor.App.spoken;

import static org.junit.Assert.assertEquals;

import DalriDor.App.FormatStyle;
import java.util.Calendar;
import org.junit.Test;

public class SpokenTimeSpanishPortugueseCzechPolishTest {
	/**
	 * Short names for the two styles; F is the FORMAL, or plain, style.
	 */
	private static final FormatStyle C = FormatStyle.COMMON, F = FormatStyle.FORMAL;
	// 15:15, 12:00, 00:30, 9:45 and 13:05
	private static final int[][] TIMES = { {15, 15}, {12, 0}, {0, 30}, {9, 45}, {13, 5} };

	private static String say(TimeFormatter f, int h, int m, FormatStyle style, boolean use24,
			boolean part, boolean prefix) {
		// getInstance starts at the current time, so clear zeroes every field first; otherwise
		// seconds and milliseconds from the run would stay in the Calendar.
		Calendar c = Calendar.getInstance();
		c.clear();
		// This form of set takes the hour of day, 0 to 23, so {0, 30} is half past midnight.
		c.set(2024, Calendar.MARCH, 5, h, m);
		return f.describe(c, use24, style, part, prefix);
	}

	/**
	 * Common style on the 12-hour clock, with neither part of day nor prefix.
	 */
	private static String common(TimeFormatter f, int h, int m) {
		return say(f, h, m, C, false, false, false);
	}

	/** The five TIMES in the common style and in the plain style on the 24-hour clock. */
	private static void both(TimeFormatter f, String[] common, String[] plain24) {
		// Both arrays must hold five strings in the order of TIMES.
		for (int i = 0; i < TIMES.length; i++) {
			assertEquals(common[i], common(f, TIMES[i][0], TIMES[i][1]));
			assertEquals(plain24[i], say(f, TIMES[i][0], TIMES[i][1], F, true, false, false));
		}
	}

	@Test
	public void spanish() {
		TimeFormatter es = new SpanishSpainPhrases();
		both(es, new String[] { "Las tres y cuarto", "Mediodía", "Las doce y media",
				"Las diez menos cuarto", "La una y 5" },
			new String[] { "Las quince y 15 minutos", "Las doce", "Las cero y 30 minutos",
				"Las nueve y 45 minutos", "Las trece y 5 minutos" });
		assertEquals("La una y 5 minutos de la tarde", say(es, 13, 5, F, false, true, false));
		// One minute uses the singular "un minuto", not the numeral form used for 5.
		assertEquals("La una y un minuto", say(es, 1, 1, F, false, false, false));
		assertEquals("Son las doce y media", say(es, 0, 30, C, false, false, true));
		// One o'clock takes the singular "Es la", while twelve takes "Son las".
		assertEquals("Es la una y 5", say(es, 13, 5, C, false, false, true));
		assertEquals("Es mediodía", say(es, 12, 0, C, false, true, true));
		assertEquals("Las ocho y media de la noche", say(es, 20, 30, C, false, true, false));
		// 12:45 counts toward the next hour, which on the 12-hour clock is one: "La una menos
		// cuarto".
		assertEquals("La una menos cuarto", common(es, 12, 45));

		TimeFormatter us = new SpanishUsPhrases();
		// The US variant counts down with "para": 9:45 becomes a quarter to ten.
		assertEquals("Un cuarto para las diez", common(us, 9, 45));
		assertEquals("Es un cuarto para la una", say(us, 12, 45, C, false, false, true));
		// 15:40 counts down twenty minutes to four, with a plural verb because four is plural.
		assertEquals("Son 20 para las cuatro", say(us, 15, 40, C, false, false, true));
	}

	@Test
	public void portuguese() {
		TimeFormatter pt = new PortuguesePortugalPhrases();
		both(pt, new String[] { "Três e um quarto", "Meio-dia", "Meia-noite e meia",
				"Um quarto para as dez", "Uma e 5" },
			new String[] { "Quinze horas e 15 minutos", "Doze horas", "Zero horas e 30 minutos",
				"Nove horas e 45 minutos", "Treze horas e 5 minutos" });
		assertEquals("Uma hora e 5 minutos da tarde", say(pt, 13, 5, F, false, true, false));
		assertEquals("Uma hora e um minuto", say(pt, 1, 1, F, true, false, false));
		assertEquals("É meia-noite e meia", say(pt, 0, 30, C, false, true, true));
		assertEquals("São três horas", say(pt, 15, 0, C, false, false, true));
		// At 11:40 the next hour is noon, so the phrase names "o meio-dia" instead of twelve.
		assertEquals("20 para o meio-dia", common(pt, 11, 40));

		TimeFormatter br = new PortugueseBrazilPhrases();
		assertEquals("Três e quinze", common(br, 15, 15));
		assertEquals("São quinze para as dez", say(br, 9, 45, C, false, false, true));
		// Brazil and Portugal spell sixteen differently, "Dezesseis" against "Dezasseis", in the
		// same setting.
		assertEquals("Dezesseis horas", say(br, 16, 0, F, true, false, false));
		assertEquals("Dezasseis horas", say(pt, 16, 0, F, true, false, false));
	}

	@Test
	public void czech() {
		TimeFormatter cs = new CzechPhrases();
		// In the plain 24-hour arrays some times come out with numerals ("15 hodin 15 minut") and
		// others with words ("Devět hodin 45 minut").
		both(cs, new String[] { "Čtvrt na čtyři", "Poledne", "Půl jedné", "Tři čtvrtě na deset",
				"Pět minut po jedné" },
			new String[] { "15 hodin 15 minut", "Dvanáct hodin", "0 hodin 30 minut",
				"Devět hodin 45 minut", "13 hodin pět minut" });
		assertEquals("Jedna hodina pět minut odpoledne", say(cs, 13, 5, F, false, true, false));
		assertEquals("Je půl jedné", say(cs, 0, 30, C, false, false, true));
		// The verb and noun follow the hour: one gives "Je jedna hodina", three gives "Jsou tři
		// hodiny", five gives "Je pět hodin".
		assertEquals("Je jedna hodina", say(cs, 1, 0, C, false, false, true));
		assertEquals("Jsou tři hodiny", say(cs, 15, 0, C, false, false, true));
		assertEquals("Je pět hodin", say(cs, 17, 0, C, false, false, true));
		// Minutes past the hour take "minuta" for 1, "minuty" for 2, and "minut" for 5, 22 and 25;
		// 22 and 25 are written as numerals.
		assertEquals("Jedna minuta po třetí", common(cs, 15, 1));
		assertEquals("Dvě minuty po třetí", common(cs, 15, 2));
		assertEquals("Pět minut po třetí", common(cs, 15, 5));
		assertEquals("22 minut po třetí", common(cs, 15, 22));
		assertEquals("25 minut po třetí", common(cs, 15, 25));
		// One minute before the hour counts down to the next: 15:59 gives "Za minutu čtyři".
		assertEquals("Za minutu čtyři", common(cs, 15, 59));
		// The prefix also agrees with the hour in the plain 24-hour style: two takes "Jsou".
		assertEquals("Jsou dvě hodiny 22 minut", say(cs, 2, 22, F, true, false, true));
	}

	@Test
	public void polish() {
		TimeFormatter pl = new PolishPhrases();
		both(pl, new String[] { "Kwadrans po trzeciej", "Południe", "Wpół do pierwszej",
				"Za kwadrans dziesiąta", "Pięć minut po pierwszej" },
			new String[] { "Godzina piętnasta i piętnaście minut", "Godzina dwunasta",
				"Godzina zero i trzydzieści minut", "Godzina dziewiąta i czterdzieści pięć minut",
				"Godzina trzynasta i pięć minut" });
		assertEquals("Godzina pierwsza i pięć minut po południu", say(pl, 13, 5, F, false, true, false));
		assertEquals("Jest wpół do pierwszej", say(pl, 0, 30, C, false, false, true));
		assertEquals("Jedna minuta po trzeciej", common(pl, 15, 1));
		assertEquals("Dwie minuty po trzeciej", common(pl, 15, 2));
		assertEquals("Pięć minut po trzeciej", common(pl, 15, 5));
		// 22 takes "dwie minuty" while 21 takes "minut" (see the 8:21 assert), so the form follows
		// the last digit and not the whole number.
		assertEquals("Dwadzieścia dwie minuty po trzeciej", common(pl, 15, 22));
		assertEquals("Dwadzieścia pięć minut po trzeciej", common(pl, 15, 25));
		assertEquals("Dwanaście minut po trzeciej", common(pl, 15, 12));
		assertEquals("Godzina ósma i dwadzieścia jeden minut", say(pl, 8, 21, F, true, false, false));
		// 15:59 counts one minute toward four, like the Czech case.
		assertEquals("Za minutę czwarta", common(pl, 15, 59));
	}
}
