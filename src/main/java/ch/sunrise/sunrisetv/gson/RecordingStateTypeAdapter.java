/*
 * Converts RecordingState to and from JSON for Gson. Writing emits the constant's name, or a JSON
 * null. Reading trims the string and matches it to a constant name, ignoring case.
 */
package ch.sunrise.sunrisetv.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import ch.sunrise.sunrisetv.model.enums.RecordingState;

import java.io.IOException;

/**
 * Reads the recording state from its JSON string regardless of case; a value the app does not know becomes
 * {@link RecordingState#UNKNOWN}.
 */
public class RecordingStateTypeAdapter extends TypeAdapter<RecordingState> {

    @Override
    public void write(JsonWriter out, RecordingState value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value.name());
        }
    }

    @Override
    public RecordingState read(JsonReader in) throws IOException {
        // A JSON null must be consumed with nextNull before returning, or the reader stays on the
        // null token; the field then becomes null, not UNKNOWN.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Trimming lets a value such as " recorded " match RECORDED.
        String value = in.nextString().trim();
        for (RecordingState candidate : RecordingState.values()) {
            if (candidate.name().equalsIgnoreCase(value)) {
                return candidate;
            }
        }
        // A string that matches no constant ends here as UNKNOWN, so an unexpected value does not
        // stop the whole response from parsing.
        return RecordingState.UNKNOWN;
    }
}
