package DalriDor.App;

import android.content.DialogInterface;

class DismissClickListener2 implements
		DialogInterface.OnClickListener {
	final DalriDor_2 m;

	DismissClickListener2(DalriDor_2 prefs2) {
		this.m=prefs2;
	}

	/**
	 * Empty handler; m is kept but never used here.
	 */
	@Override
	public void onClick(DialogInterface dialog, int id)
	{
	}
}
