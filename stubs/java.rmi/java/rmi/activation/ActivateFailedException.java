/*
 * Stand-in for the java.rmi.activation package, which Java 17 removed and Apache River 2.2.2
 * still loads. Only the types and members River touches; any use of activation itself throws.
 * Compiled apart and loaded with --patch-module java.rmi=... (see README).
 */
package java.rmi.activation;

public class ActivateFailedException extends java.rmi.RemoteException {
    public ActivateFailedException(String s) {
        super(s);
    }

    public ActivateFailedException(String s, Exception ex) {
        super(s, ex);
    }
}
