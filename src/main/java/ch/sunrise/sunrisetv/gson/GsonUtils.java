package ch.sunrise.sunrisetv.gson;

import com.google.gson.Gson;

/**
 * Holds the one {@link Gson} instance the app parses and writes its JSON with.
 */
public final class GsonUtils {

    /**
     * Gson instances are thread-safe, so every caller shares this one.
     */
    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
