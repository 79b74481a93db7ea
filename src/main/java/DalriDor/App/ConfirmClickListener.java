package DalriDor.App;

import android.content.DialogInterface;

class ConfirmClickListener implements
		DialogInterface.OnClickListener {
	final DalriDor_2 m;

	ConfirmClickListener(DalriDor_2 prefs2) {
		this.m=prefs2;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		// The id is the clicked item, stored as the interval's index. The pulse generator
		// starts only after both values are saved.
		m.prefs.setSpeakingClockEnabled( true );
		m.prefs.setPulseIntervalIndex(id);
		m.service.startPulseGenerator();
	}
}
