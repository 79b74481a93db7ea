/*
 * Runs the control settings screen: it loads the control preference layout, registers with
 * DalriDorService while open and turns off entries whose sensor the device lacks. Without a
 * proximity sensor the night clock and proximity trigger entries are disabled with an explanatory
 * summary, and without an accelerometer the shake trigger entry is. Settings are opened with this
 * activity as change listener, but that listener does nothing here, so settings are used only to
 * apply orientation on resume.
 */
package DalriDor.App;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

public class PreferenceControlActivity extends PreferenceActivity implements
		ServiceConnection, OnSharedPreferenceChangeListener {
	/**
	 * Holds what bindService returned, so unbindService runs only for an accepted binding.
	 */
	private boolean bound = false;
	private DalriDorService service;
	private AppPreferences settings = null;
	/**
	 * Filled from the package manager in onCreate; false until then.
	 */
	private boolean hasProximitySensor = false;
	private boolean hasAccelerometer = false;

	// ---------------------------------------------------------------------------------------------------
	// Functions and methods

	private void bindToService() {
		Intent intent = new Intent(this, DalriDorService.class);
		bound = bindService(intent, this, Context.BIND_AUTO_CREATE);
	}

	private void unbindFromService() {
		// Removes the activity from the service before the binding is released, matching the add
		// in onServiceConnected.
		if (service != null) {
			service.removeNightClockActivity(this);
		}
		if (bound) {
			unbindService(this);
			bound = false;
		}
	}

	private void applyOrientation() {
		if (settings != null) {
			setRequestedOrientation(settings.getOrientation());
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void enableHomeButton() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	// ---------------------------------------------------------------------------------------------------
	// Event functions and methods

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.fadeinback, R.anim.fadeoutback);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bindToService();

		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		addPreferencesFromResource(R.xml.preference_control);
		setTitle(R.string.pref_screen_title_control);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			enableHomeButton();
		}

		// The sensors are checked once per creation.
		PackageManager packageManager = getPackageManager();
		hasProximitySensor = packageManager
				.hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY);
		hasAccelerometer = packageManager
				.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);

		settings = new AppPreferences();
		if (settings != null) {
			settings.open(getApplicationContext(), this);
		}

		// These lookups rely on the layout loaded above; each entry is disabled and its summary
		// explains the missing sensor.
		if (hasProximitySensor == false) {
			Preference nightClock = findPreference("pref_screen_night_clock");

			nightClock.setEnabled(false);
			nightClock
					.setSummary(R.string.app_proximity_sensor_not_available);

			Preference proximityTrigger = findPreference("pref_screen_proximity_trigger");

			proximityTrigger.setEnabled(false);
			proximityTrigger
					.setSummary(R.string.app_proximity_sensor_not_available);
		}

		if (hasAccelerometer == false) {
			Preference shakeTrigger = findPreference("pref_screen_shake_detector_trigger");

			shakeTrigger.setEnabled(false);
			shakeTrigger
					.setSummary(R.string.app_acceleration_sensor_not_available);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unbindFromService();

		// Settings are closed after unbinding and set to null so later callbacks find no open
		// settings.
		if (settings != null) {
			settings.close();
			settings = null;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reapplied on each resume so an orientation changed elsewhere takes effect on return.
		applyOrientation();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder is assumed to be the service's ServiceBinder; the activity then registers
		// with the service.
		service = ((ServiceBinder) binder).getService();
		if (service != null) {
			service.addNightClockActivity(this);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}
}
