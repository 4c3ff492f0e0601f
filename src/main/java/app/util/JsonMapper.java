package app.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The application-wide Jackson mapper. The models map only the keys they use, so keys they don't
 * know are skipped.
 */
public class JsonMapper extends ObjectMapper {
    private static JsonMapper instance;

    private JsonMapper() {
        configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * synchronized makes the lazy creation happen once across threads; every call takes the lock.
     */
    public static synchronized JsonMapper getInstance() {
        if (instance == null) {
            instance = new JsonMapper();
        }
        return instance;
    }
}
