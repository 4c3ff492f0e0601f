package app.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java serialization of an object to a Base64 string, for storing it in preferences, and back.
 */
public class SerializationUtils {

    public static String serialize(Serializable object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            Logger.logException(e);
            // A field that isn't serializable raises NotSerializableException, an IOException, so
            // the result is null.
            return null;
        }
        // NO_WRAP leaves out line breaks; deserialize must decode with the same flag.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Null for a null string or one that no longer reads back (e.g. after the class changed).
     */
    public static Object deserialize(String text) {
        if (text == null) {
            return null;
        }
        // Base64.decode throws IllegalArgumentException on malformed text; that case is caught
        // below.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            // The caller casts the result, so a stored object of another type fails there with
            // ClassCastException.
            return in.readObject();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            Logger.logException(e);
            return null;
        }
    }
}
