/*
 * Binds to DalriDorService on create and, once connected, registers itself with the service as a
 * night clock activity; onDestroy removes it, unbinds and closes the settings. The settings are
 * opened with this activity as the change listener, so a changed screen orientation applies at
 * once, and onResume applies it again on each return. Back and the action bar's home button both
 * finish with the fade-back animation.
 */
package DalriDor.App;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

/**
 * Main settings screen. It leads to the audio and control screens and holds the clock screen's
 * own settings.
 */
public class PreferenceMainActivity extends PreferenceActivity implements
		ServiceConnection, OnSharedPreferenceChangeListener {
	/**
	 * Holds the result of bindService, so unbindService runs only after a binding was made.
	 */
	private boolean bound = false;
	private DalriDorService service;
	private AppPreferences settings = null;

	private void bindToService() {
		Intent intent = new Intent(this, DalriDorService.class);
		// BIND_AUTO_CREATE creates the service if it is not running.
		bound = bindService(intent, this, Context.BIND_AUTO_CREATE);
	}

	private void unbindFromService() {
		if (service != null) {
			// Removed while still bound, before the unbinding below.
			service.removeNightClockActivity(this);
		}
		if (bound) {
			unbindService(this);
			bound = false;
		}
	}

	private void applyOrientation() {
		if (settings != null) {
			// settings is null before onCreate opens it and after onDestroy, and the check skips
			// those times.
			setRequestedOrientation(settings.getOrientation());
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void enableHomeButton() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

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
		addPreferencesFromResource(R.xml.preference_main);
		setTitle(R.string.pref_screen_title_main);
		// The action bar and its home-as-up button exist from Honeycomb on, hence the version
		// check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			enableHomeButton();
		}

		settings = new AppPreferences();
		// The listener stays registered until onDestroy calls close().
		settings.open(getApplicationContext(), this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unbindFromService();

		if (settings != null) {
			settings.close();
			settings = null;
		}
	}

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
		applyOrientation();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder is cast to ServiceBinder, so only this app's service is expected here.
		service = ((ServiceBinder) binder).getService();
		if (service != null) {
			service.addNightClockActivity(this);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Called when the service's process is lost; onServiceConnected runs again if the service
		// comes back, and registers this activity anew.
		service = null;
	}

	/**
	 * The orientation set here applies at once.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("pref_list_screen_orientation")) {
			applyOrientation();
		}
	}
}
