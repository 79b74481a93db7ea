package DalriDor.App;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

class RateClickListener implements
		DialogInterface.OnClickListener {
	final DalriDor_2 activity;

	RateClickListener(DalriDor_2 activity) {
		this.activity=activity;
	}

	/**
	 * Opens the app's page in the store. Without a store app, a toast is shown instead of
	 * crashing.
	 */
	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(activity.getApplicationContext(),
				activity.getResources().getString(R.string.app_tts_play_store_activity_missing),
				Toast.LENGTH_LONG).show();
		}
	}
}
