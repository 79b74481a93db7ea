package com.talratro.android.mediabutton;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.talratro.android.timer.Logger;

/*!
 * \class MediaButtonObserver
 * 
 * \brief Detects media button receiver settings change
 * 
 * The observer class detects external media button receiver settings
 * changes, reports the new receiver name to the service and makes the
 * service register its own receiver again.
 */
public class MediaButtonObserver
	extends ContentObserver
{	
    private ContentResolver resolver = null;
    private MediaButtonService service = null;
    private boolean attached = false;
    private boolean observing = false;
    
    ///////////////
    // Constructor
    ///////////////
    public MediaButtonObserver()
    {
        // Handler binds to the constructing thread's Looper, so onChange runs there; that thread
        // must have a Looper.
        super(new Handler());
    }
    
    /////////////
    // Destructor
    /////////////
    public boolean detach()
    {
    	boolean status = false;
    	// Refuses while still observing; call unregisterObserver first.
    	if (!observing && attached)
    	{
	    	resolver = null;
	    	attached = false;
	    	status = true;
    	}
    	return status;
    }
    
    /////////////
    // Public methods
    /////////////    
    public boolean attach(MediaButtonService service, Context context)
    {
    	boolean status = false;
    	if (null != service && null != context)
    	{
    		this.service = service;
    		this.resolver = context.getContentResolver();
    		if (null != resolver)
    		{
    			attached = true;
    			status = true;
    		}    		
    	}
    	return status;
    }
    
    /*!
     * \brief Register media button event observer
     * 
     * \return	true Requested action was performed
     * \return	false Requested action was not performed
     */    
    public boolean registerObserver()
    {
    	boolean status = false;
    	if (attached)
    	{
	        // false: only changes to this exact setting are reported, not to descendant URIs.
	        resolver.registerContentObserver(Settings.System.getUriFor("media_button_receiver"), false, this);
	        observing = true;
	        status = true;
    	}
        return status;
    }
    
    /*!
     * \brief Unregister media button event observer
     * 
     * \return	true Requested action was performed
     * \return	false Requested action was not performed
     */
    public boolean unregisterObserver()
    {
    	boolean status = false;
    	if (observing)
    	{
	    	resolver.unregisterContentObserver(this);
	    	observing = false;
	    	status = true;
    	}
    	return status;
    }

    @Override
    public void onChange(boolean selfChange)
    {
        super.onChange(selfChange);
        Logger.debug("MediaButtonService", "onChange("+selfChange + ")");
        
        // Ignores notifications still delivered after unregisterObserver.
        if (observing)
        {
	        String mediaButtonReceiver = Settings.System.getString(resolver, "media_button_receiver");
	        
	        // Update external media button receiver name if the event was generated externally
	        if (!selfChange && null != mediaButtonReceiver && 0 != mediaButtonReceiver.compareTo("DalriDor.App/com.talratro.android.mediabutton.MediaButtonReceiver"))
	        {
	    		service.setReceiverName(mediaButtonReceiver);
	        }        
	        // Runs on every change, so the service reclaims the media buttons whenever the setting
	        // changes.
	        service.registerReceiver();
        }
    }
}
