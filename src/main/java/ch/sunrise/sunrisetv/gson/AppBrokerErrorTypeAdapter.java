package ch.sunrise.sunrisetv.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import ch.sunrise.sunrisetv.model.enums.AppBrokerErrorCode;

import java.io.IOException;

/**
 * Reads the app broker error code from its JSON string regardless of case; a value the app does not know becomes
 * {@link AppBrokerErrorCode#UNKNOWN}.
 */
public class AppBrokerErrorTypeAdapter extends TypeAdapter<AppBrokerErrorCode> {

    @Override
    public void write(JsonWriter out, AppBrokerErrorCode value) throws IOException {
        // Writes the enum name, which read accepts again.
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value.name());
        }
    }

    @Override
    public AppBrokerErrorCode read(JsonReader in) throws IOException {
        // A JSON null stays null and does not become UNKNOWN.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Surrounding spaces are trimmed and case is ignored, so " Unknown " reads as UNKNOWN.
        String value = in.nextString().trim();
        for (AppBrokerErrorCode candidate : AppBrokerErrorCode.values()) {
            if (candidate.name().equalsIgnoreCase(value)) {
                return candidate;
            }
        }
        // An unknown value does not fail the whole parse.
        return AppBrokerErrorCode.UNKNOWN;
    }
}
