package DalriDor.App;

import android.content.DialogInterface;

class ApplyClickListener implements
		DialogInterface.OnClickListener {
	final DalriDor_2 activity;

	ApplyClickListener(DalriDor_2 activity) {
		this.activity=activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		// All work is delegated to the activity; the dialog itself is not touched.
		activity.stopAndFinish();
	}
}
