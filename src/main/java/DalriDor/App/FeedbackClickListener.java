package DalriDor.App;

import android.content.DialogInterface;

class FeedbackClickListener implements
		DialogInterface.OnClickListener {
	final DalriDor_2 m;

	FeedbackClickListener(DalriDor_2 prefs2) {
		this.m=prefs2;
	}

	/**
	 * Sends a mail with the device, versions, language and settings.
	 */
	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		String report = "Device: " + m.getDeviceModel() + "\n"
				+ "Android: " + m.getAndroidVersion() + "\n"
				+ "Version: " + m.getAppVersionName() + "\n"
				+ "Language: " + m.getLanguageName() + "\n\n"
				+ m.getSettingsSummary();
		m.sendMail(m.getString(R.string.app_feedback_address),
				m.getString(R.string.app_name) + " " + m.getAppVersionName() + " - " + m.getString(R.string.app_feedback),
				report);
	}
}
