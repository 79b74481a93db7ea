package DalriDor.App;

import android.content.DialogInterface;

class ConfirmClickListener implements
		DialogInterface.OnClickListener {
	final DalriDor_2 activity;

	ConfirmClickListener(DalriDor_2 activity) {
		this.activity=activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		// The id is the clicked item, stored as the interval's index. The pulse generator
		// starts only after both values are saved.
		activity.prefs.setSpeakingClockEnabled( true );
		activity.prefs.setPulseIntervalIndex(id);
		activity.service.startPulseGenerator();
	}
}
