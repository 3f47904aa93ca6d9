/*
 * Stand-in for the java.rmi.activation package, which Java 17 removed and Apache River 2.2.2
 * still loads. Only the types and members River touches; any use of activation itself throws.
 * Compiled apart and loaded with --patch-module java.rmi=... (see README).
 */
package java.rmi.activation;

/**
 * Both methods always throw, unlike the real class.
 */
public abstract class Activatable {
    public static java.rmi.Remote exportObject(java.rmi.Remote obj, ActivationID id, int port,
            java.rmi.server.RMIClientSocketFactory csf, java.rmi.server.RMIServerSocketFactory ssf)
            throws java.rmi.RemoteException {
        throw new java.rmi.RemoteException("activation is not supported");
    }

    public static boolean unexportObject(java.rmi.Remote obj, boolean force) throws java.rmi.NoSuchObjectException {
        throw new java.rmi.NoSuchObjectException("activation is not supported");
    }
}
