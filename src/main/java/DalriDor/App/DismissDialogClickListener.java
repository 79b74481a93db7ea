package DalriDor.App;

import android.content.DialogInterface;

class DismissDialogClickListener implements
		DialogInterface.OnClickListener {
	final DalriDor_2 activity;

	DismissDialogClickListener(DalriDor_2 activity) {
		this.activity=activity;
	}

	/**
	 * Empty handler; activity is kept but never used here.
	 */
	@Override
	public void onClick(DialogInterface dialog, int id)
	{
	}
}
