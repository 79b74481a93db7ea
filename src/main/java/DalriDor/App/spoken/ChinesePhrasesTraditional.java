package DalriDor.App.spoken;

//  Spoken Mandarin time in traditional characters, e.g. 15:15 "三點一刻", 14:00 "兩點鐘".
//  Same wording as ChinesePhrasesSimplified; only these characters differ.
public class ChinesePhrasesTraditional extends ChinesePhrasesSimplified implements TimeFormatter {

	public ChinesePhrasesTraditional() {
		super("點", "鐘", "兩", "現在是");
	}
}
