/*
 * Stand-in for the java.rmi.activation package, which Java 17 removed and Apache River 2.2.2
 * still loads. Only the types and members River touches; any use of activation itself throws.
 * Compiled apart and loaded with --patch-module java.rmi=... (see README).
 */
package java.rmi.activation;

/**
 * Holds only four of the real interface's methods.
 */
public interface ActivationSystem extends java.rmi.Remote {
    ActivationID registerObject(ActivationDesc desc) throws ActivationException, java.rmi.RemoteException;

    void unregisterObject(ActivationID id) throws ActivationException, java.rmi.RemoteException;

    ActivationGroupID registerGroup(ActivationGroupDesc desc) throws ActivationException, java.rmi.RemoteException;

    void unregisterGroup(ActivationGroupID id) throws ActivationException, java.rmi.RemoteException;
}
