/*
 * Dialog button handler that cancels the dialog it was clicked in and takes no other action.
 */
package DalriDor.App;

import android.content.DialogInterface;

class CancelClickListener implements
		DialogInterface.OnClickListener {
	final DalriDor_2 activity;

	CancelClickListener(DalriDor_2 activity) {
		this.activity=activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		dialog.cancel();
	}
}
