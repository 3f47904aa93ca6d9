package space;

import java.net.DatagramPacket;
import java.net.MulticastSocket;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.entry.Name;

/**
 *
 * Finds services registered by name with a lookup service.
 *
 *
 */
public class LookupFinder {

    private MulticastSocket sock;
    private DatagramPacket dgram;
    ServiceRegistrar lookup;
    private int retry;

    private static final boolean DEBUG=false;

    private static final int MAX_DISCOVERY_RETRY=10;
    private static final byte PACKET_TTL=100;

    public LookupFinder() {
    }

    /**
     * Locates a lookup service and waits until a service registered
     * under the specified name can be found there.
     *
     *
     * @param locator the locator used to reach the lookup service
     * @param name the String name the service is registered under
     * @return Object service found or null
     */
    public Object find(DiscoveryLocator locator,String name) {
        Entry[] attrs={new Name(name)};
        ServiceRegistrar registrar;
        Object server = null;

        try {

            // Only a null locator fails this check; the thrown exception is caught below and find
            // returns null.
            if( !(locator instanceof DiscoveryLocator))
                throw new ClassCastException(
						     "LookupFinder: find:  locator must be a LookupLocator");

	    registrar = (ServiceRegistrar) locator.locate();
	    ServiceTemplate template = new ServiceTemplate (null, null, attrs);
	    // Polls every two seconds with no limit until a service with the given Name attribute is
	    // registered or the thread is interrupted.
	    do {
		server = registrar.lookup (template);
		if (server == null) {
		    try {
			System.out.println("waiting for "+name);
			Thread.sleep(2000);
                    }catch(InterruptedException e){
			Thread.currentThread().interrupt();
			break;
		    }
                }
	    } while (server == null);
	}catch(Exception e) {
	    System.out.println(
			       "LookupLocator: find: "+e.getMessage());
	    e.printStackTrace();
	}

	System.out.println("found "+name+" = "+server);
	return server;
    }
}
