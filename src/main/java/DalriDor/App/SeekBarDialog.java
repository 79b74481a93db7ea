/*
 * Builds and shows an integer picker dialog with a seek bar, a label that shows the value with a
 * unit, and OK and Cancel buttons. The bar's positions are offsets from a minimum value. show
 * opens its own AppPreferences handle with this object as the change listener, and
 * SeekBarOkListener later writes the chosen value through it. The dialog field keeps the most
 * recent dialog so cancelDialog can close it.
 */
package DalriDor.App;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarDialog implements SharedPreferences.OnSharedPreferenceChangeListener {
    AppPreferences prefs = null;
    AlertDialog dialog = null;

    /**
     * Does nothing until show has built a dialog.
     */
    public void cancelDialog() {
	if (this.dialog != null) {
	    this.dialog.cancel();
	}
    }

    public void show(Activity activity, int value, int minValue, int maxValue, String persistKey, int step, int titleId,
	    int unitId, boolean showFraction) {
	if (activity != null) {
	    LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View v = li.inflate(R.layout.seekbar, (ViewGroup) activity.findViewById(R.id.seekbarlayout));
	    final TextView valueView = (TextView) v.findViewById(R.id.value);
	    final SeekBar seekBar = (SeekBar) v.findViewById(R.id.seekbarid);

	    // Get a handle to the configuration's values
	    prefs = new AppPreferences();
	    if (prefs != null) {
		prefs.open(activity.getApplicationContext(), this);
	    }

	    // Progress runs from 0 to max minus min, and progress p stands for value p plus min. For
	    // example, min 5 and max 60 give positions 0 to 55.
	    seekBar.setMax(maxValue - minValue);
	    if (showFraction) {
		// With showFraction the value counts tenths, so 25 is shown as 2.5 followed by the unit.
		valueView.setText(Float.toString(value / 10F) + activity.getResources().getString(unitId));
	    } else {
		valueView.setText(Integer.toString(value) + activity.getResources().getString(unitId));
	    }
	    AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity).setView(v);
	    alt_bld.setCancelable(true);
	    alt_bld.setPositiveButton(R.string.app_ok, new SeekBarOkListener(this, persistKey, seekBar, minValue, step));
	    alt_bld.setNegativeButton(R.string.app_cancel, new SeekBarCancelListener(this));
	    this.dialog = alt_bld.create();
	    this.dialog.setTitle(activity.getResources().getString(titleId));
	    this.dialog.setIcon(R.drawable.ic_launcher);
	    this.dialog.show();
	    // The change listener is attached only after this call, so setting the start position does
	    // not pass through it.
	    seekBar.setProgress(value - minValue);
	    seekBar.setOnSeekBarChangeListener(new ProgressLabelListener(this, showFraction, valueView, minValue, step,
		activity, unitId));
	}
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
    }
}
