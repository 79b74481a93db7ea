package DalriDor.App;

import android.content.DialogInterface;

class ApplyClickListener implements
		DialogInterface.OnClickListener {
	final DalriDor_2 m;

	ApplyClickListener(DalriDor_2 prefs2) {
		this.m=prefs2;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		// All work is delegated to m; the dialog itself is not touched.
		m.stopAndFinish();
	}
}
