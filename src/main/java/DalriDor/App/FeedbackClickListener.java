/*
 * Builds a plain-text report of device model, Android version, app version, language and a
 * settings summary, then hands it to the activity's mail sending with the app's feedback address.
 */
package DalriDor.App;

import android.content.DialogInterface;

class FeedbackClickListener implements
		DialogInterface.OnClickListener {
	final DalriDor_2 activity;

	FeedbackClickListener(DalriDor_2 activity) {
		this.activity=activity;
	}

	/**
	 * Sends a mail with the device, versions, language and settings.
	 */
	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		String report = "Device: " + activity.getDeviceModel() + "\n"
				+ "Android: " + activity.getAndroidVersion() + "\n"
				+ "Version: " + activity.getAppVersionName() + "\n"
				+ "Language: " + activity.getLanguageName() + "\n\n"
				+ activity.getSettingsSummary();
		// The subject reads "app name, version name - feedback label".
		activity.sendMail(activity.getString(R.string.app_feedback_address),
				activity.getString(R.string.app_name) + " " + activity.getAppVersionName() + " - " + activity.getString(R.string.app_feedback),
				report);
	}
}
