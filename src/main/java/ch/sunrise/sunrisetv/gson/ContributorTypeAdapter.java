/*
 * Gson adapter for Contributor.Type. write emits the constant's name or JSON null, and read turns
 * a JSON string back into a constant.
 */
package ch.sunrise.sunrisetv.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import ch.sunrise.sunrisetv.model.Contributor;

import java.io.IOException;

/**
 * Reads the contributor type from its JSON string regardless of case; a value the app does not know becomes
 * {@link Contributor.Type#UNKNOWN}.
 */
public class ContributorTypeAdapter extends TypeAdapter<Contributor.Type> {

    @Override
    public void write(JsonWriter out, Contributor.Type value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value.name());
        }
    }

    @Override
    public Contributor.Type read(JsonReader in) throws IOException {
        // JSON null reads as null rather than UNKNOWN. The token is consumed so the reader can go
        // on.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Surrounding whitespace is trimmed and case is ignored, so " unknown " matches UNKNOWN.
        // Any string that matches no constant also yields UNKNOWN.
        String value = in.nextString().trim();
        for (Contributor.Type candidate : Contributor.Type.values()) {
            if (candidate.name().equalsIgnoreCase(value)) {
                return candidate;
            }
        }
        return Contributor.Type.UNKNOWN;
    }
}
