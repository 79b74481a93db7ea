package DalriDor.App.spoken;

import DalriDor.App.FormatStyle;
import java.util.Calendar;

/**
 * Builds the spoken time with the phrases of the chosen language.
 */
public class PhraseBuilder {
	private TimeFormatter phrases = null;

	public void setPhrases(TimeFormatter phrases) {
		this.phrases = phrases;
	}

	public String build(Calendar calendarTime, boolean use24Hour, FormatStyle formatStyle,
			boolean suffixPartOfDay, boolean withPrefix) {
		return phrases.describe(calendarTime, use24Hour, formatStyle, suffixPartOfDay, withPrefix);
	}
}
