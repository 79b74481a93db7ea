/*
 * Builds an AlertDialog from the play_store layout, with a title, a message naming the language
 * and three clickable views. Each view gets this object and one store address: the speech app's
 * page, or a search in the store app or on the web.
 */
package DalriDor.App;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;

import com.talratro.android.speech.Language;

import java.util.Locale;

/**
 * Tells that the voice data of a language is missing and offers three store addresses to get it.
 */
public class PlayStoreDialog {
	Activity activity = null;

	public void show(Language language, Activity activity) {
		this.activity = activity;
		String[] parts = language.name().split("_");
		// A name like "en_US" becomes a Locale shown in the device's language, "English (United
		// States)" on an English device; names without exactly one "_" are used as they stand.
		String languageName = (parts.length == 2) ? new Locale(parts[0], parts[1]).getDisplayName() : language.name();
		// Encoded once for both search addresses, so spaces become "%20".
		String search = Uri.encode(languageName + " text to speech");

		View v = activity.getLayoutInflater().inflate(R.layout.play_store, null);
		v.findViewById(R.id.playStoreButton).setOnClickListener(
				new PlayStoreButtonListener(this, "market://details?id=com.google.android.tts"));
		v.findViewById(R.id.playStoreLink).setOnClickListener(
				new PlayStoreLinkListener(this, "market://search?q=" + search));
		v.findViewById(R.id.playStoreMenu).setOnClickListener(
				new PlayStoreMenuListener(this, "https://play.google.com/store/search?q=" + search));

		AlertDialog dialog = new AlertDialog.Builder(activity).setView(v).create();
		dialog.setTitle(R.string.app_install_tts_data_title);
		dialog.setMessage(activity.getString(R.string.app_tts_language_missing, languageName));
		dialog.setIcon(R.drawable.ic_launcher);
		dialog.show();
	}
}
