package space;

import com.sun.jini.mahout.ParseUtils;

import java.io.IOException;
import java.net.MalformedURLException;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.LookupDiscovery;

  public class DiscoveryLocator {

      /** Internal reference to the locator itself. */
      private LookupLocator locator;

      /** Set of groups to use when doing multicast discovery. */
      private String[] groups = { "" };

      /**
       * Milliseconds added to the start time; Long.MAX_VALUE overflows in timeOutP and so means
       * waiting forever.
       */
      private long timeOut;

      /** Public Constructor. Go look for a lookup service
       *	using the default arguments.
       */
      public DiscoveryLocator() {
	  this(Long.MAX_VALUE);
      }

      public DiscoveryLocator(long timeOut) {
          this.timeOut = timeOut;
	  /* Use the "com.sun.jini.lookup.locator" property
	   * to contact a known host to get a proxy to the lookup operation
	   */
	  String s = System.getProperty("com.sun.jini.lookup.locator");

	  // A well-formed unicast locator takes priority and skips the group setup entirely.
	  if(s != null) {
	      try {
		  locator = new LookupLocator(s);
		  return;
	      } catch (MalformedURLException e) {
		  System.err.println("com.sun.jini.lookup.locator was given "
				     +"a malformed URL:"
				     +s+" trying multicast discovery protocol");
	      }
	  }

	  locator = null;

	  /* use the "com.sun.jini.lookup.groups" property (Group1,Group2,GroupN)
	   * to contact all lookup services within these groups
	   */
	  s = System.getProperty("com.sun.jini.lookup.groups");

	  if(s != null) {
	      try {
		  // On a parse failure the default group list { "" } is kept.
		  groups = ParseUtils.extractGroups(s);
	      } catch (IllegalArgumentException e) {
		  System.err.println("com.sun.jini.lookup.groups was given "
				     +"a malformed group list, will use the group \"\"");
	      }
	  }
      }

      /** Look up a service. Return a Registrar so that the service
       *	can be accessed programatically.
       */
      public Object locate() {
	  // Multicast discovery is used whenever no unicast locator was built.
	  if(locator == null)
	      return discoveryLocate(groups);
	  else
	      return locatorLocate();
      }

      /** Look up a service, specifying the group to use. Return a 
       *	Registrar so that the service can be accessed.
       */
      public Object locate(String[] groupNames) {
	  return discoveryLocate(groupNames);
      }

      /**
       * True once the timeout has elapsed since the given start time.
       */
      private boolean timeOutP(long time) {
	  long timeOutTime = time + timeOut;

	  // overflow means no time out
	  if(timeOutTime < 0)
	      return false;

	  if(timeOutTime < System.currentTimeMillis())
	      return true;
	  else
	      return false;
      }

      /** Look up a service. The service may be specified via locator protocol
       *	instead of by multicast discovery protocol
       */
      private Object locatorLocate() {
          Object reg = null;
	  IOException lastException = null;
          int tries = 0;

	  if(locator == null)
	      return null;

	  long start = System.currentTimeMillis();
	  do {
	      try {
		  tries++;		
		  // The result is checked against null before stopping; the loop keeps retrying otherwise.
		  reg = locator.getRegistrar();
		  if (reg != null)
                     break;	
	      } catch (IOException e) {
		  lastException = e;
              } catch (Exception e) { 
		  System.out.println("DiscoveryLocator: find: "+e.getMessage());
		  e.printStackTrace();
	      }
	      // Reports every tenth attempt, about every ten seconds given the one-second sleep, and
	      // prints the latest IOException once.
	      if (tries % 10 == 0) {
		  System.err.println("Having trouble finding lookup host:"+
			  locator.getHost()+":"+locator.getPort());
		  if (lastException != null) {
		      lastException.printStackTrace();
		      lastException = null;
		  }
	      }
	      try {
		  Thread.sleep(1000);
	      } catch (InterruptedException e) {
		  Thread.currentThread().interrupt();
		  break;
	      }
	  } while(!timeOutP(start));

	  // Null if the timeout expired, or the thread was interrupted, before any registrar was obtained.
	  return reg;
      }

      private Object discoveryLocate(String[] groupNames)  {

	  OurDiscoveryListener l;	 
	  
	  try {
	      l = new OurDiscoveryListener(groupNames);
	  } catch (IOException e) {
	      System.out.println("Failure setting up discovery:");
	      e.printStackTrace();
	      // An IOException can occur in LookupDiscovery.
	      throw new RuntimeException("IOException in LookupDiscovery setup:"+
					 e.getMessage());
	  }

	  try {
	      
	      long start = System.currentTimeMillis();
	      do {
		  // Checked before waiting because discovery may already have finished during listener
		  // setup.
		  if (l.registrar != null)
		      return l.registrar;

		  synchronized(l) {
		      // Wakes early when discovered() calls notifyAll, otherwise retries every ten
		      // seconds.
		      l.wait(10000);
		  }
		  
		  if (l.registrar != null)
		      return l.registrar;

		  System.err.println(
		      "Having trouble finding a lookup server in the group(s):");
		  for (int i = 0; i < groupNames.length; i++) 
		      System.err.println("\t"+groupNames[i]);
		  System.err.println("...trying again");
	      } while(!timeOutP(start));

	  } catch (InterruptedException e) {
	  } finally {
	      // Stops discovery on every exit path, including a successful return.
	      l.terminate();
	  }

	  return null;
      }

      private class OurDiscoveryListener implements DiscoveryListener {
	  ServiceRegistrar registrar = null;
	  /** The LookupDiscovery class that does the work */
	  private LookupDiscovery discoverer;
	  
	  private OurDiscoveryListener(String[] groups) throws IOException {
	      discoverer = new LookupDiscovery(groups);
	      discoverer.addDiscoveryListener(this);
	  }
	      
	  public void discovered(DiscoveryEvent e) {
				    // Have we already been here?
	      if (registrar != null)
		  return;

	      // Only the first registrar of the first event is kept; later events return early.
	      registrar = e.getRegistrars()[0];
	      discoverer.removeDiscoveryListener(this);
	      
	      synchronized(this) {
		  this.notifyAll();
	      }
	  }

	  public void discarded(DiscoveryEvent e) {
				    // Not interested
	  }

	  private void terminate() {
	      discoverer.terminate();
	  }

      }
  }
