package DalriDor.App;

import android.content.DialogInterface;

class NoOpClickListener implements
		DialogInterface.OnClickListener {
	final DalriDor_2 m;

	NoOpClickListener(DalriDor_2 prefs2) {
		this.m=prefs2;
	}

	/**
	 * Does nothing; the click gets only the dialog's own default handling.
	 */
	@Override
	public void onClick(DialogInterface dialog, int id)
	{
	}
}
