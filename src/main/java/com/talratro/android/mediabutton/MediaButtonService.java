package com.talratro.android.mediabutton;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.view.KeyEvent;

import com.talratro.android.timer.CallbackTimer;
import com.talratro.android.timer.Logger;
import com.talratro.android.timer.TimerListener;

import java.util.Iterator;

/**
 * Keeps this app's media button receiver registered. From API 14 it uses a manifest receiver and a
 * settings observer that re-registers it on every change. Before API 14 it registers a receiver at
 * runtime and re-registers it through the TimerListener callback.
 */
public class MediaButtonService implements TimerListener
{
	///////////////////
	// Private fields
	///////////////////
	private boolean started = false;
	private	Context context = null;
	private boolean receiverRegistered = false;
	private AudioManager audioManager = null;	
	private ComponentName componentName = null;
	private MediaButtonObserver observer = null;
	private CallbackTimer retryTimer = null;
	private MediaButtonReceiver legacyReceiver = null;
	private String receiverName = "";
	private Class observerServiceClass = null;
	private MessageListener receiverCallback = null;
	
	//////////////
	// Properties
	//////////////
	public void setReceiverName(String receiverName)
	{
		// Only a changed name is stored and reported, so the same name twice calls back once.
		// receiverCallback is set only by start(), so this must not run before start().
		if (0 != this.receiverName.compareTo(receiverName))
		{
			Logger.debug("MediaButtonService", "External receiver name " + receiverName);
			this.receiverName = receiverName;
			this.receiverCallback.onMessage(receiverName);
		}
	}	
	
	/////////////
	// Public methods
	/////////////
	
	/*!
	 * \brief Start media button receiver
	 * 
	 * \param context Application context
	 * \param listener Media button event listener
	 * \return	true Requested action was performed
	 * \return	false Requested action was not performed
	 */
	public boolean start(Context context, MediaButtonListener listener, Class observerServiceClass, MessageListener receiverCallback)
	{
		boolean status = false;		
		// All four arguments must be non-null; otherwise nothing is stored and false is returned.
		if (null != context && null != listener && null != observerServiceClass && null != receiverCallback)
		{			
			// Store application context for later use
			this.context = context;
			this.observerServiceClass = observerServiceClass;
			this.receiverCallback = receiverCallback;
			
			// Set up media button event listener
			MediaButtonReceiver.setListener(listener);
			
			// Initialization for Ice Cream Sandwich or newer
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{				
				// Instantiate media button event observer
				observer = new MediaButtonObserver();
				// The observer must be attached before registerObserver, which does nothing while
				// detached.
				observer.attach(this, context);
				
				// Get audio manager
				audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
				
		        //  Define component name for media button receiver
				componentName = new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName());
				
				// Register media button receiver settings observer
				observer.registerObserver();
			}
			else
			{
				// Instantiate media button receiver
				legacyReceiver = new MediaButtonReceiver();
			}
			// started gates registerReceiver, setKeyState and stop.
			started = true;
			status = true;
		}	
		return status;
	}
	
	/*!
	 * \brief Stop media button receiver
	 * 
	 * \return	true Requested action was performed
	 * \return	false Requested action was not performed
	 */
	public boolean stop()
	{
		boolean status = false;	
		// stop refuses while the receiver is registered; call unregisterReceiver first or nothing
		// is released.
		if (!receiverRegistered && started)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && null != observer)
			{
				// Cancel timer
				if (null != retryTimer)
				{
					retryTimer.cancel();
				}
				
				// Unregister media button receiver settings observer
				observer.unregisterObserver();
				
				// Unregistered first because detach refuses while the observer is still observing.
				observer.detach();
			}
			else
			{
				// Free legacy receiver
				legacyReceiver = null;
			}
			
			// Free context
			context = null;
			// From here registerReceiver returns false until start is called again.
			started = false;
			status = true;
		}
		return status;
	}
	
	/*!
	 * \brief Register media button receiver
	 * 
	 * \return	true Requested action was performed
	 * \return	false Requested action was not performed
	 */
	public synchronized boolean registerReceiver()
	{
		// Synchronized with unregisterReceiver because it runs from the observer callback and the
		// retry timer as well as from callers.
		boolean status = true;
		if (started)
		{
			// Initialization for Ice Cream Sandwich or newer
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
	        	// Enable media button receiver
	            context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	            
	            // Register media button receiver
	            audioManager.registerMediaButtonEventReceiver(componentName);
	            
	            Logger.info("MediaButtonService", "Media button receiver registered");
	            receiverRegistered = true;
	            
			}			
			else if (null != legacyReceiver)
			{        		
	    		// Update intent filter priority
	            IntentFilter filter = new IntentFilter();
	            filter.addAction(Intent.ACTION_MEDIA_BUTTON);
	    		// SYSTEM_HIGH_PRIORITY + 1 (1000 + 1 = 1001) places this receiver ahead of
	    		// system-priority receivers for ordered media button broadcasts.
	    		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY + 1); 
	    		
	    		// Register media button receiver
	            context.registerReceiver(legacyReceiver, filter);	            
	            
	            Logger.info("MediaButtonService", "Media button receiver registered");
	            receiverRegistered = true;	            
			}
			else
			{
				// status starts true, so only these two branches report failure.
				status = false;
			}
		}
		else
		{
			status = false;
		}
		return status;
	}
	
	/*!
	 * \brief Unregister media button receiver
	 * 
	 * \return	true Requested action was performed
	 * \return	false Requested action was not performed
	 */
	public synchronized boolean unregisterReceiver()
	{
		boolean status = false;
		if (receiverRegistered)
		{			
			try
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				{							
		            // Unregister media button receiver
		            audioManager.unregisterMediaButtonEventReceiver(componentName);		            
		            context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);		            
				}
				else if (null != legacyReceiver)
				{
					context.unregisterReceiver(legacyReceiver);					
				}
	            
				Logger.debug("MediaButtonService", "Media button receiver unregistered");	            
			}
			catch (IllegalArgumentException e)
			{
				// Context.unregisterReceiver throws this for a receiver that is not registered.
				Logger.debug("MediaButtonService", "Media button receiver not registered");
			}
			// Cleared even after the exception, so a later registerReceiver registers afresh.
			receiverRegistered = false;
			status = true;
		}
		return status;
	}
	
	/*!
	 * \brief Set a key's state
	 * 
	 * \return	true Requested action was performed
	 * \return	false Requested action was not performed
	 */
	public boolean setKeyState(boolean enabled, int keyCode, long timeout)
	{
		boolean status = false;
		if (started)
		{		
			MediaButtonReceiver.setKeyState(enabled, keyCode, timeout);
			status = true;
		}		
		return status;
	}
	
    /*!
     * \brief Send media button event sequence
     * 
     * \param event Media button event
     * \return	true Requested action was performed
     * \return	false Requested action was not performed
     */
    public boolean sendMediaButtonEvent(MediaButtonEvent event)
    {
    	boolean status = false;
    	Logger.info("MediaButtonService", "sendMediaButtonIntent");
    	if (receiverRegistered)
    	{
    		// Before API 14 the own receiver is unregistered while events are sent, and
    		// onTimerFinished registers it again when the 300 timer fires. Any pending timer is
    		// cancelled first so only one re-registration is scheduled.
    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    		{
    			if (null != retryTimer)
    			{
    				retryTimer.cancel();
    			}
    			retryTimer = new CallbackTimer(300L, this);
    			retryTimer.start();
    			
    			// If unregistering fails nothing is sent, but the timer started above still runs.
    			if (!unregisterReceiver())
    			{
    				return status;
    			}    			
    		}
    		
    		// Each key event is its own ordered broadcast, sent in list order, for example key
    		// down before key up.
    		for (Iterator<KeyEvent> it = event.getKeyEvents().iterator(); it.hasNext();)
    		{
    			Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
    	    	KeyEvent keyEvent = it.next();
    	    	mediaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
    	    	
    	    	// Set up component name for media button receiver
    	    	mediaButtonIntent.setComponent(ComponentName.unflattenFromString(receiverName));    	    	
    	    	Logger.info("MediaButtonService", "Send key event to " + receiverName);
    	    	Logger.debug("MediaButtonService", keyEvent.toString());
	    		context.sendOrderedBroadcast(mediaButtonIntent, null);
    		}
    		status = true;
    	}
	    return status;
    }
    
	/*!
	 * \brief Start media button observer service
	 */
    public void startObserver()
    {
    	Logger.info("MediaButtonService", "Start media button observer");
        // Set up observer service
    	AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// Class, action and request code 0 must match stopObserver so getService yields the same
		// PendingIntent and cancel removes this alarm.
		Intent observerServiceIntent = new Intent(context, observerServiceClass);
		observerServiceIntent.setAction("dalridor.app.ACTION_RESTART_MEDIA_BUTTON_RECEIVER");
		PendingIntent pendingServiceIntent = PendingIntent.getService(context, 0, observerServiceIntent, 0);		
		// First fires now, then roughly every 5000 ms, waking the device; inexact, so the system
		// may shift each firing.
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 5000, pendingServiceIntent);
    }
    
	/*!
	 * \brief Stop media button observer service
	 */
    public void stopObserver()
    {
    	Logger.info("MediaButtonService", "Stop media button observer");
        // Cancel observer service
    	AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent observerServiceIntent = new Intent(context, observerServiceClass);
		observerServiceIntent.setAction("dalridor.app.ACTION_RESTART_MEDIA_BUTTON_RECEIVER");
		PendingIntent pendingServiceIntent = PendingIntent.getService(context, 0, observerServiceIntent, 0);		
		alarmManager.cancel(pendingServiceIntent);		
    }
    
    /**
     * Retry timer callback; its registration result is ignored.
     */
    @Override
    public void onTimerFinished()
    {
    	registerReceiver();
    }
}
