// Stand-in for Google's HTTP and API clients (google-http-client, google-api-client), whose internals the app's copies call under invented names.
package t6;

import java.util.Locale;
import java.util.TreeMap;

/** A media type such as "application/json; charset=UTF-8": its type and its parameters (names in lower case). */
public final class MediaType {
    public final String type;
    public final TreeMap<String, String> parameters = new TreeMap<>();

    public MediaType(String value) {
        String[] parts = value.split(";");
        this.type = parts[0].trim();
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0) {
                String name = parts[i].substring(0, eq).trim().toLowerCase(Locale.US);
                String parameter = parts[i].substring(eq + 1).trim();
                if (parameter.length() > 1 && parameter.startsWith("\"") && parameter.endsWith("\"")) {
                    parameter = parameter.substring(1, parameter.length() - 1);
                }
                parameters.put(name, parameter);
            }
        }
    }
}
