package DalriDor.App;

import DalriDor.App.Clock.CustomDigitalClock;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talratro.android.timer.CallbackTimer;
import com.talratro.android.timer.Logger;
import com.talratro.android.timer.TimerListener;

import java.util.Locale;
import java.util.Map;

/**
 * The main activity of the application. It inflates the main layout
 * with a digital clock and manages the connection to
 * DalriDorService and the options menu.
 *
 */
public class DalriDor_2 extends Activity implements TimeoutListener, ServiceConnection,
    SharedPreferences.OnSharedPreferenceChangeListener, View.OnTouchListener, TimerListener {
    AppPreferences prefs;
    DalriDorService service = null;
    private boolean serviceBound = false;
    private CustomDigitalClock digitalClock;

    private int ttsCheckRequestCode = 1;
    private CallbackTimer closeTimer = null;
    private TimeoutTimer timeoutTimer = new TimeoutTimer();
    private boolean hasProximitySensor = false;

    final String getAndroidVersion() {
	return Build.VERSION.RELEASE;
    }

    final String getAppVersionName() {
	String versionName = "Unkown";
	try {
	    versionName = getPackageManager().getPackageInfo(getPackageName(),
		PackageManager.GET_META_DATA).versionName;
	} catch (PackageManager.NameNotFoundException e) {
	    Log.e(getClass().getSimpleName(), "Name not found", e);
	}
	return versionName;
    }

    final String getDeviceModel() {
	return Build.MODEL;
    }

    final String getSettingsSummary() {
	String info = "";
	if (prefs != null) {
	    Map<String, ?> map = prefs.getAll();
	    String key = null;
	    for (Map.Entry<String, ?> entry : map.entrySet()) {
		// Strips every listed prefix wherever it occurs, so a key "pref_list_interval" is shown as
		// "interval".
		key = entry.getKey().replaceAll("pref_|list_|checkbox_|preference_", "");
		if (entry.getValue() != null) {
		    info = info + key + ": " + entry.getValue().toString() + "\n";
		} else {
		    info = info + key + ": null\n";
		}
	    }
	}
	return info;
    }

    final String getLanguageName() {
	return Locale.getDefault().getDisplayLanguage();
    }

    private float radiusFactorFromPercent(int percent) {
	// Maps opacity percent to a gradient radius factor. For example, 0 gives 0.6 and the default
	// 60 gives 1.2.
	return (0.6F + percent / 100.0F);
    }

    private Locale getLocale() {
	return Locale.getDefault();
    }

    /**
     * Create a new radial gradient from the specified color to a
     * darkened version of it.
     *
     * @param color
     *            The color
     * @param radiusFactor
     *            Factor applied to the screen size for the gradient radius
     * @return The gradient content
     */
    private GradientDrawable createGradientBackground(int color, float radiusFactor) {
	float[] hsv = new float[3];
	Color.colorToHSV(color, hsv);
	// Scales brightness to 5%, so the gradient fades from the chosen color to nearly black at its
	// edge.
	hsv[2] *= 0.05F;
	int[] colors = { color, Color.HSVToColor(hsv) };
	GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BL_TR, colors);
	gradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
	// Uses width in portrait and height in landscape, so the radius always follows the shorter
	// screen side.
	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	    gradient.setGradientRadius(getScreenWidth() * radiusFactor);
	} else {
	    gradient.setGradientRadius(getScreenHeight() * radiusFactor);
	}
	gradient.setDither(true);
	return gradient;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    /**
     * Activates and styles the <code>ActionBar</code>.
     */
    private void styleActionBar() {
	// Window features must be requested before content is added. That is why onCreate calls this
	// before setContentView.
	getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
	ActionBar actionBar = this.getActionBar();
	// Clears both the home icon and the title while leaving the other display options unchanged.
	actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
	// The eight digits are AARRGGBB with alpha 00, so the action bar background is fully
	// transparent.
	actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000FF")));
    }

    private int getScreenWidth() {
	DisplayMetrics outMetrics = new DisplayMetrics();
	// If the metrics cannot be read, they stay at 0. The gradient radius and shadow sizes then
	// become 0.
	try {
	    getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
	} catch (Exception e) {
	}
	return outMetrics.widthPixels;
    }

    private int getScreenHeight() {
	DisplayMetrics outMetrics = new DisplayMetrics();
	try {
	    getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
	} catch (Exception e) {
	}
	return outMetrics.heightPixels;
    }

    private void applyClockStyle() {
	int backgroundColor = getResources().getColor(R.color.night_clock_background);
	int textColor = getResources().getColor(R.color.night_clock_text);
	int backgroundOpacity = 60;
	int textStyle = 1;
	int timeOfDayTextStyle = 0;
	int dateTextStyle = 0;
	int showShadow = 0;

	if (prefs != null) {
	    backgroundColor = prefs.getClockBackgroundColor();
	    textColor = prefs.getClockTextColor();
	    showShadow = prefs.getClockShadowStyle();
	    backgroundOpacity = prefs.getClockBackgroundOpacity();
	    textStyle = prefs.getTimeTextStyle();
	    timeOfDayTextStyle = prefs.getTimeOfDayTextStyle();
	    dateTextStyle = prefs.getDateTextStyle();
	}

	LinearLayout layout = (LinearLayout) findViewById(R.id.mainlayout);
	// Only exactly 100 gives a flat color. Every other value draws the radial gradient.
	if (backgroundOpacity == 100) {
	    layout.setBackgroundColor(backgroundColor);
	} else {
	    layout.setBackgroundDrawable(createGradientBackground(backgroundColor,
		radiusFactorFromPercent(backgroundOpacity)));
	}
	digitalClock.setTextColor(textColor);
	digitalClock.setTimeTextStyle(textStyle);
	digitalClock.setTimeOfDayTextStyle(timeOfDayTextStyle);
	digitalClock.setDateTextStyle(dateTextStyle);
	switch (showShadow) {
	case 1:
	    // Shadow size is relative to screen width. A 720 px screen gives (int) 2.88 = 2 px here,
	    // and (int) 18.0 = 18 px for the glow.
	    int sdx = (int) (0.4F * getScreenWidth() / 100);
	    digitalClock.setTextShadow(sdx, sdx, sdx, Color.BLACK);
	    break;
	case 2:
	    int sdxGlow = (int) (2.5F * getScreenWidth() / 100);
	    digitalClock.setTextShadow(sdxGlow, 0, 0, textColor);
	    break;
	default:
	    digitalClock.setTextShadow(0, 0, 0, Color.BLACK);
	}
    }

    /**
     * A service that was both started and bound is destroyed only when it is stopped and has no
     * bindings, so both calls are needed.
     */
    final void stopAndFinish() {
	unbindFromService();
	stopService(new Intent(this, DalriDorService.class));
	finish();
    }

    /**
     * Bind to DalriDorService
     */
    private void bindToService() {
	Intent intent = new Intent(this, DalriDorService.class);
	// Records whether binding succeeded, so that unbindService is only called for a live binding.
	this.serviceBound = bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbind from DalriDorService
     */
    private void unbindFromService() {
	if (this.serviceBound) {
	    // Clearing the flag first makes a second call a no-op.
	    this.serviceBound = false;
	    unbindService(this);
	}
    }

    /**
     * Lets the window show over the lock screen, dismiss the keyguard
     * and turn the screen on.
     */
    public void enableNightMode() {
	Window window = this.getWindow();
	window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /**
     * Opens a chooser to send a mail with the given recipient, subject
     * and text.
     */
    public void sendMail(String address, String subject, String text) {
	Intent intent = new Intent(Intent.ACTION_SEND);
	intent.setType("text/html");
	intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
	intent.putExtra(Intent.EXTRA_SUBJECT, subject);
	intent.putExtra(Intent.EXTRA_TEXT, text);
	startActivity(Intent.createChooser(intent, "Send mail..."));
    }

    public void disableNightMode() {
	Window window = this.getWindow();
	window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /**
     * Gets the time format to show.
     *
     * @return The format pattern for <code>SimpleDateFormat</code>.
     */
    public String getTimeFormatPattern() {
	// Without preferences the result is the 24-hour pattern.
	boolean timeFormat24Hours = true;
	HourFormatMode hourFormatMode = HourFormatMode.system;
	FormatStyle formatStyle = FormatStyle.COMMON;

	if (prefs != null) {
	    hourFormatMode = prefs.getHourFormatMode();
	    // If configuration setting is 'system' get Android's setting
	    if (hourFormatMode == HourFormatMode.system) {
		formatStyle = prefs.getSpeakingClockStyle();
		HourFormatMode systemHourFormatMode = prefs.getHourFormat();
		// Formal style without a forced hour format follows the device/system settings
		if (formatStyle == FormatStyle.FORMAL && systemHourFormatMode == HourFormatMode.system) {
		    if (!DateFormat.is24HourFormat(this)) {
			timeFormat24Hours = false;
		    }
		    // Formal style forced to 12 hours or common style
		} else if ((formatStyle == FormatStyle.FORMAL && systemHourFormatMode == HourFormatMode.HourFormat12)
		    || formatStyle == FormatStyle.COMMON) {
		    timeFormat24Hours = false;
		}
		// If configuration is forcing 12 hour format
	    } else if (hourFormatMode == HourFormatMode.HourFormat12) {
		timeFormat24Hours = false;
	    }
	}

	String result = "kk:mm";
	if (!timeFormat24Hours) {
	    result = "hh:mm";
	}
	return result;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void applyHoloTheme() {
	// Like styleActionBar, this must run before setContentView to take effect.
	getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
	setTheme(android.R.style.Theme_Holo);
    }

    /**
     * Show dialog to choose the pulse interval.
     */
    private void showIntervalDialog() {
	// Does nothing unless both the service and the preferences are available.
	if (this.service != null && this.prefs != null) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("");
	    builder.setItems(R.array.pref_list_pulse_interval_name, new ConfirmClickListener(this));
	    AlertDialog alert = builder.create();
	    alert.setTitle(R.string.app_pulse_interval_title);
	    alert.setIcon(R.drawable.ic_launcher);
	    alert.show();
	}
    }

    /**
     * Show dialog for installing TTS data.
     */
    private void showTtsInstallDialog() {
	AlertDialog alert = new AlertDialog.Builder(this).create();
	alert.setTitle(getString(R.string.app_tts_install_title));
	alert.setMessage(getString(R.string.app_tts_install_message));
	alert.setIcon(R.drawable.ic_launcher);
	alert.setButton(DialogInterface.BUTTON_POSITIVE,
	    getResources().getString(R.string.app_ok), new OkClickListener(this));
	alert.setButton(DialogInterface.BUTTON_NEGATIVE,
	    getResources().getString(R.string.app_cancel), new CancelClickListener(this));
	alert.show();
    }

    /**
     * Show info dialog.
     */
    private void showInfoDialog() {
	LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View v = li.inflate(R.layout.info, (ViewGroup) findViewById(R.id.infolayout));
	((TextView) v.findViewById(R.id.versionName)).setText(getAppVersionName());

	AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
	alt_bld.setView(v);
	alt_bld.setCancelable(true);
	alt_bld.setPositiveButton(R.string.app_ok, new NoOpClickListener(this));
	alt_bld.setNeutralButton(R.string.app_rate, new RateClickListener(this));
	alt_bld.setNegativeButton(R.string.app_feedback, new FeedbackClickListener(this));
	AlertDialog alert = alt_bld.create();
	alert.setTitle(R.string.app_name);
	alert.setIcon(R.drawable.ic_launcher);
	alert.show();
    }

    /**
     * Show dialog to ask for closing the
     * application.
     */
    private void showCloseDialog() {
	LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View v = li.inflate(R.layout.close, (ViewGroup) findViewById(R.id.closelayout));
	((TextView) v.findViewById(R.id.requestClose)).setText(R.string.app_request_close_question);

	AlertDialog.Builder alt_bld = new AlertDialog.Builder(this).setView(v);
	alt_bld.setCancelable(true);
	alt_bld.setPositiveButton(R.string.app_yes, new ApplyClickListener(this));
	alt_bld.setNegativeButton(R.string.app_no, new DismissDialogClickListener(this));
	AlertDialog alert = alt_bld.create();
	alert.setTitle(getResources().getString(R.string.app_close));
	alert.setIcon(R.drawable.ic_launcher);
	alert.show();
    }

    /**
     * Starts CallbackTimer that closes the
     * app after a configurable amount of
     * time. It only starts if enabled in the
     * configuration, the service is bound
     * and the night clock isn't running.
     */
    private void startCloseTimer() {
	Logger.log("DalriDor", "startTimerToCloseActivity");
	if (prefs != null && prefs.isCloseTimerEnabled() && service != null && !service.isNightClockRunning()) {
	    Logger.log("DalriDor", "timerToCloseActivity.start");
	    this.closeTimer.start();
	}
    }

    /**
     * Cancel CallbackTimer that closes the
     * app.
     */
    private void cancelCloseTimer() {
	Logger.log("DalriDor", "cancelTimerToCloseActivity");
	if (prefs != null && prefs.isCloseTimerEnabled() && service != null && !service.isNightClockRunning()) {
	    this.closeTimer.cancel();
	}
    }

    /**
     * Receives the result of the TTS data
     * check. If the check is not positive
     * a dialog to install the data files
     * is shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	if (requestCode == this.ttsCheckRequestCode) {
	    // Both passing and missing data clear the check flag. Missing data and any other result
	    // show the install dialog.
	    if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS && prefs != null) {
		prefs.setTtsCheckRequired(false);
	    }
	    else if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA && prefs != null) {
		prefs.setTtsCheckRequired(false);
		showTtsInstallDialog();
	    } else {
		showTtsInstallDialog();
	    }
	    if (this.service != null && !prefs.isTtsCheckRequired()) {
		this.service.setInitStatus(resultCode);
	    }
	    // start only arms the timer; resume actually runs it. After 3000 ms, onTimeout announces
	    // the welcome and the time.
	    this.timeoutTimer.start(3000, this);
	    this.timeoutTimer.resume();
	}
    }

    @Override
    public void onAttachedToWindow() {
	super.onAttachedToWindow();
	Window window = getWindow();
	// Eliminates color banding
	window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onBackPressed() {
	finish();
	// Called after finish so the closing animation is suppressed too.
	this.overridePendingTransition(0, 0);
    }

    /**
     * Inits and draws the main view of the app. It starts
     * DalriDorService and binds to it. It also checks whether
     * the device has a proximity sensor.
     *
     * It listens on "touch" events on the background of the main view.
     * Touching the background speaks the current time.
     * @see DalriDorService
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	Logger.log("DalriDor", "call: onCreate");
	super.onCreate(savedInstanceState);
	// Before Honeycomb the title bar is hidden. From Honeycomb on, the Holo theme with an
	// overlaid, transparent action bar is used. Both must precede setContentView.
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    applyHoloTheme();
	    styleActionBar();
	}
	// show full screen
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	// Starting the service before binding keeps it running after this activity unbinds, until
	// stopService is called.
	startService(new Intent(this, DalriDorService.class));
	bindToService();

	PackageManager packageManager = this.getPackageManager();
	this.hasProximitySensor = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY);
	// disable transistion animation between activities
	this.overridePendingTransition(0, 0);

	// Set the view to be shown
	setContentView(R.layout.main);
	prefs = new AppPreferences();
	if (prefs != null) {
	    prefs.open(getApplicationContext(), this);
	    // The delay is stored in seconds, so 30 gives a 30000 ms timer. startCloseTimer relies on
	    // prefs being set only together with this timer.
	    closeTimer = new CallbackTimer(prefs.getCloseDelaySeconds() * 1000, this);
	    // If device has 24 hours clock force formal time style
	    if (DateFormat.is24HourFormat(this) && !prefs.isFormatStyleConfigured()) {
		prefs.setFormatStyle(FormatStyle.FORMAL);
	    }
	    prefs.setStarted(true);
	    prefs.save();
	}
	// Add "touch" event listener to the background.
	((LinearLayout) findViewById(R.id.mainlayout)).setOnTouchListener(this);

	// onStart uses digitalClock, so it must be assigned here.
	this.digitalClock = (CustomDigitalClock) findViewById(R.id.digitalClock);
	this.digitalClock.setLocale(getLocale());
	this.digitalClock.setHourFormat(getTimeFormatPattern());
	Logger.log("DalriDor", "return: onCreate");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	MenuInflater inflater = getMenuInflater();
	inflater.inflate(R.menu.opt_menu, menu);
	return true;
    }

    @Override
    protected void onDestroy() {
	Logger.log("DalriDor", "call: onDestroy");
	super.onDestroy();
	// Timers are stopped and the activity is detached before unbinding, so the service no longer
	// calls back into a destroyed activity.
	timeoutTimer.cancel();
	cancelCloseTimer();
	if (this.service != null) {
	    this.service.attachNightClockActivity(null);
	}
	unbindFromService();

	if (prefs != null) {
	    prefs.close();
	    // Later callbacks see null preferences and skip their preference-dependent work.
	    prefs = null;
	}
	Logger.log("DalriDor", "return: onDestroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	boolean result = true;
	// Any menu interaction stops the automatic close.
	cancelCloseTimer();
	switch (item.getItemId()) {
	case R.id.opt_night_clock:
	    // Toggles the night clock. Without a proximity sensor the item does nothing;
	    // onPrepareOptionsMenu also disables it.
	    if (hasProximitySensor) {
		if (this.service != null && this.prefs != null && !service.isNightClockRunning()) {
		    enableNightMode();
		    prefs.setNightClockEnabled(true);
		} else if (this.service != null && this.prefs != null) {
		    disableNightMode();
		    prefs.setNightClockEnabled(false);
		    this.service.stopNightClock(false);
		}
	    }
	    break;
	case R.id.opt_speaking_clock:
	    if (this.service != null && this.prefs != null && !service.isPulseGeneratorRunning()) {
		if (prefs.isAskForPulseInterval()) {
		    showIntervalDialog();
		} else {
		    prefs.setSpeakingClockEnabled(true);
		    this.service.startPulseGenerator();
		}
	    } else if (this.service != null && this.prefs != null) {
		prefs.setSpeakingClockEnabled(false);
		this.service.stopPulseGenerator();
	    }
	    break;
	case R.id.opt_preferences:
	    startActivity(new Intent(this, PreferenceMainActivity.class));
	    break;
	case R.id.opt_info:
	    showInfoDialog();
	    break;
	case R.id.opt_close:
	    // The question is shown only the first time. Afterwards, or without preferences, close
	    // stops the service and finishes at once.
	    if (prefs != null && !prefs.isCloseQuestionAsked()) {
		showCloseDialog();
		prefs.setCloseQuestionAsked(true);
	    } else {
		stopAndFinish();
	    }
	    break;
	default:
	    result = super.onOptionsItemSelected(item);
	    break;
	}
	return result;
    }

    /**
     * Determines which menu items get
     * shown. It depends on the state of
     * DalriDorService and the
     * configuration of the app.
     *
     * @see DalriDorService
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
	// Decide on the name of the night clock.
	if (this.hasProximitySensor) {
	    if (this.service != null && this.service.isNightClockRunning()) {
		menu.findItem(R.id.opt_night_clock).setTitle(R.string.app_stop_night_clock);
	    } else {
		menu.findItem(R.id.opt_night_clock).setTitle(R.string.app_start_night_clock);
	    }
	} else {
	    menu.findItem(R.id.opt_night_clock).setTitle(R.string.app_night_clock_not_available);
	    menu.findItem(R.id.opt_night_clock).setEnabled(false);
	}

	// Decide on the name of the pulse generator.
	if (this.service != null && this.service.isPulseGeneratorRunning()) {
	    menu.findItem(R.id.opt_speaking_clock).setTitle(R.string.app_stop_speaking_clock);
	} else {
	    menu.findItem(R.id.opt_speaking_clock).setTitle(R.string.app_start_speaking_clock);
	}
	return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Reacts on binding the DalriDorService service. Attaches the
     * activity to the service. If configured the current time is
     * spoken and the timer to close the activity is started.
     * @param className The class name of the service.
     * @param binder The service's binder interface.
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
	// The cast works only for the binder returned by DalriDorService.
	service = ((ServiceBinder) binder).getService();
	if (service != null && prefs != null) {
	    if (service.isNightClockRunning()) {
		enableNightMode();
	    }
	    service.attachNightClockActivity(this);
	    // The close timer only starts after the start-up announcement.
	    if (prefs.isSpeakOnStart()) {
		service.announceTime(null);
		startCloseTimer();
	    }
	    // Ensure that tts data is installed
	    if (prefs.isTtsCheckRequired()) {
		Intent intent = new Intent();
		intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		try {
		    startActivityForResult(intent, this.ttsCheckRequestCode);
		} catch (ActivityNotFoundException e1) {
		    showTtsInstallDialog();
		}
	    }
	}
    }

    /**
     * Reacts on unbinding the DalriDorService service. Releases
     * the service reference.
     */
    @Override
    public void onServiceDisconnected(ComponentName className) {
	service = null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
    }

    @Override
    protected void onStart() {
	Logger.log("DalriDor", "call: onStart");
	super.onStart();
	// On the first start the binding is still pending, so the service is null. Night mode is then
	// applied in onServiceConnected.
	if (this.service != null && service.isNightClockRunning()) {
	    enableNightMode();
	}
	applyClockStyle();
	applyOrientation();
	// Refresh clock
	this.digitalClock.setHourFormat(getTimeFormatPattern());
	this.digitalClock.refresh();
	Logger.log("DalriDor", "return: onStart");
    }

    @Override
    protected void onStop() {
	Logger.log("DalriDor", "call: onStop");
	super.onStop();
	Logger.log("DalriDor", "return: onStop");
    }

    /**
     * Reacts on "touch" events on the background and speaks the
     * current time if enabled in the configuration.
     *
     * @see DalriDorService
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
	Logger.log("DalriDor", "call: onTouch");
	// Speaks only on ACTION_DOWN, giving one announcement per touch. Returning true consumes the
	// whole gesture.
	if (prefs != null && prefs.isSpeakOnTouch()) {
	    switch (motionEvent.getAction()) {
	    case MotionEvent.ACTION_DOWN:
		if (this.service != null) {
		    service.announceTime(this);
		}
		break;
	    }
	}
	Logger.log("DalriDor", "return: onTouch");
	return true;
    }

    @Override
    public void onTimerFinished() {
	// Unlike stopAndFinish, the service is left running.
	unbindFromService();
	finish();
    }

    @Override
    public void onTimeout() {
	if (this.service != null) {
	    this.service.announceWelcome(this);
	}
    }

    private void applyOrientation() {
	// Mapping: 0 landscape, 1 portrait, 4 sensor. 2 and any other value, including 3, mean the
	// user's setting.
	int screenRotation = 2;
	if (prefs != null) {
	    screenRotation = prefs.getScreenOrientation();
	}

	switch (screenRotation) {
	case 0:
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    break;
	case 1:
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    break;
	case 2:
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	    break;
	case 4:
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	    break;
	default:
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	    break;
	}
    }
}
