/*
 * Dialog button handler whose click does nothing, leaving the dialog to its own handling of the
 * click.
 */
package DalriDor.App;

import android.content.DialogInterface;

class NoOpClickListener implements
		DialogInterface.OnClickListener {
	final DalriDor_2 activity;

	NoOpClickListener(DalriDor_2 activity) {
		this.activity=activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
	}
}
