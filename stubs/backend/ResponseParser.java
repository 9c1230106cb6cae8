// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package backend;

import java.io.BufferedReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the server's answer to an upload: how long to wait before the next request (waitMillis). */
public final class ResponseParser {
    public final long waitMillis;

    private ResponseParser(long waitMillis) {
        this.waitMillis = waitMillis;
    }

    /** An answer without a wait (or one that can't be read as JSON) gives 0. */
    public static ResponseParser parse(BufferedReader reader) throws IOException {
        StringBuilder body = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            body.append(line);
        }
        try {
            JSONObject json = new JSONObject(body.toString());
            return new ResponseParser(json.optLong("nextRequestWaitMillis", 0L));
        } catch (JSONException e) {
            return new ResponseParser(0L);
        }
    }
}
