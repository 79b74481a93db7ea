package DalriDor.App.spoken;

//  Spoken Brazilian Portuguese time: as in Portugal, except that the quarter is "quinze",
//  e.g. 3:15 "três e quinze", 3:45 "quinze para as quatro", and 16, 17 and 19 are spelled
//  the Brazilian way.
public class PortugueseBrazilPhrases extends PortuguesePortugalPhrases {

	public PortugueseBrazilPhrases() {
		hours[16] = "dezesseis";
		hours[17] = "dezessete";
		hours[19] = "dezenove";
	}

	/**
	 * "Quinze" is plural, so 3:45 with prefix gives "São quinze para as quatro".
	 */
	@Override
	protected String quarter() {
		return "quinze";
	}
}
