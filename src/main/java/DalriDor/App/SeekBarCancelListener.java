/*
 * Negative-button handler for SeekBarDialog whose body is empty, so pressing Cancel stores
 * nothing.
 */
package DalriDor.App;

import android.content.DialogInterface;

class SeekBarCancelListener implements DialogInterface.OnClickListener {
	final SeekBarDialog dialog;
	
	SeekBarCancelListener(SeekBarDialog dialog	) { 
		this.dialog = dialog;
	} 

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
