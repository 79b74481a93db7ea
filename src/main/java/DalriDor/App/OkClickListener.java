package DalriDor.App;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

class OkClickListener implements
		DialogInterface.OnClickListener {
	final DalriDor_2 activity;

	OkClickListener(DalriDor_2 activity) {
		this.activity=activity;
	}

	/**
	 * Asks the text-to-speech engine to install its data. Without an activity for it, a toast is
	 * shown instead of crashing.
	 */
	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		Intent intent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(activity.getApplicationContext(),
				activity.getResources().getString(R.string.app_install_tts_data_title),
				Toast.LENGTH_LONG).show();
		}
	}
}
