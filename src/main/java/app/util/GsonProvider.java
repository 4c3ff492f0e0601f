package app.util;

import com.google.gson.Gson;

/**
 * The one Gson instance shared by the Retrofit Gson converters.
 */
public class GsonProvider {
    /**
     * Gson is thread-safe, so this one instance serves every thread.
     */
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
