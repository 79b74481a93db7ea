/*
 * Links a comma-joined string to a checkbox dialog: onPrepareDialogBuilder checks the entries
 * found in the stored string, MultiChoiceListener updates the shared checked array, and
 * onDialogClosed joins it back.
 */
package DalriDor.App;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.List;

/**
 * A list preference whose dialog lets several entries be checked. The values of the checked
 * entries are stored as one string, joined with ",".
 */
public class MultiSelectListPreference extends ListPreference {
	/**
	 * Rebuilt each time the dialog is prepared; null before that.
	 */
	boolean[] checked;

	public MultiSelectListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		CharSequence[] values = getEntryValues();
		// A stored "" splits to one empty string, so nothing starts checked.
		List<String> selected = Arrays.asList(getPersistedString("").split(","));
		checked = new boolean[values.length];
		for (int i = 0; i < values.length; i++) {
			checked[i] = selected.contains(values[i].toString());
		}
		builder.setMultiChoiceItems(getEntries(), checked, new MultiChoiceListener(this));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult && checked != null) {
			CharSequence[] values = getEntryValues();
			StringBuilder selection = new StringBuilder();
			for (int i = 0; i < values.length; i++) {
				if (checked[i]) {
					// The comma goes only between values, giving e.g. "1,2".
					selection.append(selection.length() > 0 ? "," : "").append(values[i]);
				}
			}
			// Stored only when the change listener accepts the new string.
			if (callChangeListener(selection.toString())) {
				persistString(selection.toString());
			}
		}
	}
}
