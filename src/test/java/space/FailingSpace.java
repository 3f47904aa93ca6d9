package space;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;

import net.jini.space.JavaSpace;

/**
 * Test helper: a JavaSpace whose named methods (write, take, takeIfExists, ...) throw a
 * RemoteException, as a space does after the connection is lost. The other calls go to the given
 * space, or return null when there is none.
 */
public class FailingSpace {
	public static JavaSpace failing(final JavaSpace real, String... methods) {
		// Matched on the method name only, so every overload of a named method fails.
		final List failing = Arrays.asList(methods);
		return (JavaSpace) Proxy.newProxyInstance(JavaSpace.class.getClassLoader(),
				new Class[] { JavaSpace.class }, (proxy, m, args) -> {
					if (failing.contains(m.getName()))
						throw new RemoteException("connection lost");
					if (real == null)
						return null;
					try {
						return m.invoke(real, args);
					} catch (InvocationTargetException e) {
						// Passes on the space's own exception, not the reflection wrapper, so
						// callers see what the real space threw.
						throw e.getCause();
					}
				});
	}
}
