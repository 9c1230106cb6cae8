// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package cct;

import android.util.Base64;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.EncodingException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes an upload batch as JSON: each object becomes a JSON object of its public fields (null
 * values left out), lists become arrays, enums their names and byte arrays Base64 text.
 */
public final class JsonBatchEncoder implements DataEncoder {
    @Override
    public void encode(Object value, Writer writer) throws IOException {
        writer.write(encode(value));
    }

    @Override
    public String encode(Object value) {
        try {
            return String.valueOf(toJson(value));
        } catch (JSONException | IllegalAccessException e) {
            throw new EncodingException("Couldn't encode " + value, e);
        }
    }

    private static Object toJson(Object value) throws JSONException, IllegalAccessException {
        if (value == null || value instanceof Number || value instanceof Boolean || value instanceof CharSequence) {
            return value;
        }
        if (value instanceof Enum) {
            return ((Enum) value).name();
        }
        if (value instanceof byte[]) {
            return Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection) value) {
                array.put(toJson(item));
            }
            return array;
        }
        JSONObject object = new JSONObject();
        if (value instanceof Map) {
            for (Map.Entry entry : ((Map<?, ?>) value).entrySet()) {
                object.putOpt(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return object;
        }
        for (Field field : value.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                object.putOpt(field.getName(), toJson(field.get(value)));
            }
        }
        return object;
    }
}
