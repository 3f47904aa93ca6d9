package space;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class ObjectUtility {
    /**
     * Serialize an object into the given file.
     *
     * @param o the object which needs to be serialized (including all
     * referenced objects)
     * @param filename the name of the file which the object will be
     * serialized into
     * @see #deserialize
     */
    public static void serialize( Object o, String filename) {
        // A failed write is reported on the error stream.
        try ( ObjectOutput output =
                new ObjectOutputStream( new FileOutputStream(filename) ) ) {
            output.writeObject(o);
        } catch( IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deserialize an object from the given file.
     *
     * @param filename the name of the file which contains the deserialized
     * object
     * @see #serialize
     */
    public static Object deserialize( String filename) {
        // Returns null on a missing file, an unreadable stream or an unknown class, and also when
        // null was stored.
        try ( ObjectInputStream input =
                new ObjectInputStream( new FileInputStream(filename) ) ) {
            return input.readObject();
        } catch( ClassNotFoundException | IOException e) {
            return null;
        }
    }
}
