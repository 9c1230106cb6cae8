/*
 * Request body that writes one object as JSON through Gson's JsonWriter wrapped by a
 * JsonGenerator. writeTo takes the charset from the media type's charset parameter. When rootName
 * is set, it nests the output inside an object under that single field name.
 */
package app.json;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.TreeMap;

import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;

import t6.BaseHttpContent;
import t6.MediaType;

import x6.JsonGenerator;

public final class JsonHttpContent extends BaseHttpContent {
    public final Object data;
    /**
     * Null by default, so the data is written unwrapped unless a caller sets this field before
     * writeTo.
     */
    public String rootName;
    public final Gson serializer;

    public JsonHttpContent(Gson jsonFactory, Object data) {
        super("application/json; charset=UTF-8");
        Objects.requireNonNull(jsonFactory);
        this.serializer = jsonFactory;
        Objects.requireNonNull(data);
        this.data = data;
    }

    @Override
    public final void writeTo(OutputStream outputStream) throws IOException {
        Charset charset;
        Charset resolved;
        MediaType mediaType = this.mediaType;
        if (mediaType != null) {
            TreeMap treeMap = mediaType.parameters;
            Locale locale = Locale.US;
            String lowerCase = "charset".toLowerCase(locale);
            // The parameter is looked up under the lowercase key. A present name goes through
            // Charset.forName, which throws for an unknown or unsupported name. An absent
            // parameter, or no media type at all, falls back to ISO-8859-1.
            if ((treeMap.get(lowerCase) == null ? null : Charset.forName((String) treeMap.get(lowerCase))) != null) {
                String lowerCase2 = "charset".toLowerCase(locale);
                resolved = treeMap.get(lowerCase2) == null ? null : Charset.forName((String) treeMap.get(lowerCase2));
            } else {
                resolved = StandardCharsets.ISO_8859_1;
            }
            charset = resolved;
        } else {
            charset = StandardCharsets.ISO_8859_1;
        }
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, charset);
        JsonWriter writer = new JsonWriter(outputStreamWriter);
        JsonGenerator generator = new JsonGenerator(writer);
        String str = this.rootName;
        // Example: with rootName "data" the output is {"data": value}, where value is the
        // serialized object.
        if (str != null) {
            // open the wrapping object and write the root name as its only field
            writer.beginObject();
            generator.writeFieldName(str);
        }
        generator.serialize(this.data, false);
        String str2 = this.rootName;
        if (str2 != null) {
            writer.endObject();
        }
        generator.flush();
    }
}
