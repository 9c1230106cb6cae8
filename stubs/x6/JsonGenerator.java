// Stand-in for Google's HTTP and API clients (google-http-client, google-api-client), whose internals the app's copies call under invented names.
package x6;

import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/** Writes JSON through a gson writer: field names, and whole values (objects by their fields, lists, maps). */
public final class JsonGenerator {
    private final JsonWriter writer;

    public JsonGenerator(JsonWriter writer) {
        this.writer = writer;
    }

    public void writeFieldName(String name) throws IOException {
        writer.name(name);
    }

    /** Writes the value; isJsonString is false for a value that is not JSON text already. */
    public void serialize(Object value, boolean isJsonString) throws IOException {
        if (value == null) {
            writer.nullValue();
        } else if (isJsonString) {
            writer.jsonValue(String.valueOf(value));
        } else {
            new Gson().toJson(value, value.getClass(), writer);
        }
    }

    public void flush() throws IOException {
        writer.flush();
    }
}
