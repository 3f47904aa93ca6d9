/*
 * Stand-in for the java.rmi.activation package, which Java 17 removed and Apache River 2.2.2
 * still loads. Only the types and members River touches; any use of activation itself throws.
 * Compiled apart and loaded with --patch-module java.rmi=... (see README).
 */
package java.rmi.activation;

/**
 * Every member throws, unlike the real class.
 */
public abstract class ActivationGroup extends java.rmi.server.UnicastRemoteObject {
    protected ActivationGroup(ActivationGroupID groupID) throws java.rmi.RemoteException {
        throw new java.rmi.RemoteException("activation is not supported");
    }

    public static ActivationSystem getSystem() throws ActivationException {
        throw new ActivationException("activation is not supported");
    }

    public static ActivationGroup createGroup(ActivationGroupID id, ActivationGroupDesc desc, long incarnation)
            throws ActivationException {
        throw new ActivationException("activation is not supported");
    }
}
