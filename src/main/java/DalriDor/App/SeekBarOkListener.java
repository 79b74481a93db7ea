/*
 * On OK, turns the seek bar position back into a value and stores it under the given key through
 * the dialog's preferences.
 */
package DalriDor.App;

import android.content.DialogInterface;
import android.widget.SeekBar;

class SeekBarOkListener implements DialogInterface.OnClickListener {
	private final SeekBar seekBar;
	private final String key;
	private final int minValue;
	private final int step;
	final SeekBarDialog dialog;

	SeekBarOkListener(SeekBarDialog dialog, String key, SeekBar seekBar, int minValue,
		int step) {
		this.dialog = dialog;
	    this.key = key;
	    this.seekBar = seekBar;
	    this.minValue = minValue;
	    this.step = step;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	    if (this.dialog.prefs != null) {
			// Integer division runs before ceil, so the result rounds down to a multiple of step.
			// For example, progress 7, min 5 and step 5 give 12/5 = 2, which times 5 stores 10.
			this.dialog.prefs.setInt(key, (int) Math.ceil((seekBar.getProgress() + minValue) / step) * step);
		}

	}

}
