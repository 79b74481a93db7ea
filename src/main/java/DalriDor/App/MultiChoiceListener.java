/*
 * Copies each checkbox toggle of a multi-choice dialog into the preference's checked array.
 */
package DalriDor.App;

import android.content.DialogInterface;

class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final MultiSelectListPreference preference;
	
	MultiChoiceListener(MultiSelectListPreference preference) { this.preference = preference; } 

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// which is the item position, so checked needs at least as many entries as the dialog
		// lists.
		this.preference.checked[which] = isChecked;
		
	}
}
