package DalriDor.App.spoken;

import DalriDor.App.FormatStyle;
import java.util.Calendar;

/**
 * The time of a Calendar as spoken text in one language.
 */
public interface TimeFormatter {

	/**
	 * @param use24Hour plain style on the 24-hour clock instead of the 12-hour clock
	 * @param formatStyle COMMON for the everyday idiom, otherwise plain hours and minutes
	 * @param suffixPartOfDay add the part of day (morning, evening...)
	 * @param withPrefix start with the language's "it is"
	 */
	public String describe(Calendar calendarTime, boolean use24Hour,
			FormatStyle formatStyle, boolean suffixPartOfDay, boolean withPrefix);
}
