package DalriDor.App;

import DalriDor.App.spoken.ChinesePhrasesSimplified;
import DalriDor.App.spoken.ChinesePhrasesTraditional;
import DalriDor.App.spoken.CzechPhrases;
import DalriDor.App.spoken.DutchTimeText;
import DalriDor.App.spoken.EnglishPhrases;
import DalriDor.App.spoken.FrenchTimeText;
import DalriDor.App.spoken.GermanPhrases;
import DalriDor.App.spoken.ItalianPhrases;
import DalriDor.App.spoken.PhraseBuilder;
import DalriDor.App.spoken.PolishPhrases;
import DalriDor.App.spoken.PortugueseBrazilPhrases;
import DalriDor.App.spoken.PortuguesePortugalPhrases;
import DalriDor.App.spoken.RussianPhrases;
import DalriDor.App.spoken.SpanishSpainPhrases;
import DalriDor.App.spoken.SpanishUsPhrases;
import DalriDor.App.spoken.TurkishPhrases;

import com.talratro.android.speech.Language;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Class to format a given time to a string in spoken form, according to the chosen format options and language
 */
public class TimeFormatter {
	private Context context = null;
	/**
	 * True only between a successful attach and the next release. formatTime builds nothing while
	 * it is false.
	 */
	private boolean attached = false;
	private FormatStyle style = FormatStyle.FORMAL;
	private HourFormatMode hourFormat = HourFormatMode.system;
	private boolean partOfDayEnabled = false;
	private boolean prefixEnabled = true;

	/**
	 * Formats the systems current time in the specified language
	 * @param ttsLang The Language to use
	 * @return The current time in spoken form
	 */
	public String formatTime(Language ttsLang) {
		String result = "";

		// Without an attached Context no phrases are built, so the result stays the initial empty
		// value.
		if(attached) {
			PhraseBuilder timeText = new PhraseBuilder();

			switch (ttsLang) {
				case de_DE:
					timeText.setPhrases(new GermanPhrases());
					break;
				// Both English variants share one phrase set.
				case en_GB:
				case en_IN:
					timeText.setPhrases(new EnglishPhrases());
					break;
				case fr_FR:
					timeText.setPhrases(new FrenchTimeText());
					break;
				case es_ES:
					timeText.setPhrases(new SpanishSpainPhrases());
					break;
				case it_IT:
					timeText.setPhrases(new ItalianPhrases());
					break;
				case cs_CZ:
					timeText.setPhrases(new CzechPhrases());
					break;
				case pl_PL:
					timeText.setPhrases(new PolishPhrases());
					break;
				case tr_TR:
					timeText.setPhrases(new TurkishPhrases());
					break;
				case pt_PT:
					timeText.setPhrases(new PortuguesePortugalPhrases());
					break;
				case nl_NL:
					timeText.setPhrases(new DutchTimeText());
					break;
				case ru_RU:
					timeText.setPhrases(new RussianPhrases());
					break;
				case zh_CN:
					timeText.setPhrases(new ChinesePhrasesSimplified());
					break;
				case zh_ZH:
					timeText.setPhrases(new ChinesePhrasesTraditional());
					break;
				case es_US:
					timeText.setPhrases(new SpanishUsPhrases());
					break;
				case pt_BR:
					timeText.setPhrases(new PortugueseBrazilPhrases());
					break;
				// Any language without its own case falls back to English phrases.
				default:
					timeText.setPhrases(new EnglishPhrases());
					break;
			}

			boolean is24hFormat = false;
			// Only system mode reads the Context, using the device's 24-hour setting. HourFormat12
			// leaves the flag false.
			if (hourFormat == HourFormatMode.system)
				is24hFormat = DateFormat.is24HourFormat(context);
			else if (hourFormat == HourFormatMode.HourFormat24)
				is24hFormat = true;

			// The current time is read at the moment of the call, in the default time zone.
			result = timeText.build(Calendar.getInstance(), is24hFormat, style, partOfDayEnabled, prefixEnabled);
		}

		return result;
	}

	/**
	 * Set the format for hours
	 * @param mode Hour format mode to use
	 */
	public void setHourFormat(HourFormatMode mode) {
		hourFormat = mode;
	}

	/**
	 * Set the speaking style
	 * @param mode Style in which the time should be formatted
	 */
	public void setStyle(FormatStyle mode) {
		style = mode;
	}

	/**
	 * Define if the part of day (morning, evening...) should follow the time
	 * @param enabled True to add the part of day, false to leave it out
	 */
	public void setPartOfDayEnabled(boolean enabled) {
		partOfDayEnabled = enabled;
	}

	/**
	 * Frees all resources of this TimeFormatter
	 * @return False if this TimeFormatter was already released, True otherwise
	 */
	public boolean release() {
		boolean result = false;

		// A second release changes nothing and returns false.
		if(attached) {
			context = null;
			attached = false;

			result = true;
		}

		return result;
	}

	/**
	 * Attach the provided Context to this TimeFormatter
	 * @param context The Context to attach
	 * @return False if the Context to attach is null, true otherwise
	 */
	public boolean attach(Context context) {
		boolean result = false;

		// A null Context leaves any earlier attachment in place. A non-null one replaces the
		// previous Context.
		if(context != null) {
			this.context = context;

			attached = true;
			result = attached;
		}

		return result;
	}

	/**
	 * Define if the time should start with the language's "it is"
	 * @param enabled Set to true to start with "it is"
	 */
	public void setPrefixEnabled(boolean enabled) {
		prefixEnabled = enabled;
	}
}
