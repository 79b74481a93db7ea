package DalriDor.App.spoken;

//  Spoken US Spanish time: as in Spain, except that the minutes before the coming hour are
//  counted "para" that hour, e.g. 3:45 "un cuarto para las cuatro", 3:40 "20 para las cuatro".
public class SpanishUsPhrases extends SpanishSpainPhrases {

	/**
	 * 12:45 gives "un cuarto para la una"; the singular "un" makes the prefix "Es".
	 */
	@Override
	protected String toNextHour(int minutesTo, int nextHour) {
		return ((minutesTo == 15) ? "un cuarto" : minuteCount(minutesTo)) + " para " +
			hourWithArticle(nextHour);
	}
}
