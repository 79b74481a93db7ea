package DalriDor.App;

import android.os.Binder;

/**
 * The binder hands out the service object itself. getService is package-private, so only classes
 * in this package can reach it.
 */
public class ServiceBinder extends Binder {
	
    final DalriDorService    service;
 
   
    public ServiceBinder(DalriDorService service) {
        super();
        this.service = service;
    }

    
    DalriDorService getService() {
        // Return the bound service so clients can call its public methods
        return service;
    }
}
