/*
 * When clicked, opens the URL given at construction with an ACTION_VIEW intent from the owning
 * dialog's activity. If no installed app can handle it, a long toast shows a string resource
 * instead.
 */
package DalriDor.App;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

class PlayStoreButtonListener implements View.OnClickListener {
	private final String url;
	final PlayStoreDialog owner;
	
	PlayStoreButtonListener(PlayStoreDialog owner, String url) {
		this.owner = owner;
	    this.url = url;
	}

	@Override
	public void onClick(View v) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// ActivityNotFoundException is the only failure caught here, and the click then ends with
		// the toast.
		try {
			owner.activity.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(owner.activity.getApplicationContext(),
				owner.activity.getResources().getString(R.string.app_tts_play_store_activity_missing),
				Toast.LENGTH_LONG).show();
		}
	}
}
