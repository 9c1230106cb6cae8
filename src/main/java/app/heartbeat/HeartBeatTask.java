/*
 * Callable run on the controller's executor, with mode choosing the job. Mode 0 reads the stored
 * heartbeats, queues a StoreAction edit on the store, and returns the heartbeats as JSON that is
 * gzip-compressed and then Base64-encoded. Any other mode queues a HeartBeatUpdate built from the
 * current time's date key and the version description from idProvider. Each branch holds the
 * controller lock, then the store lock around its store edit.
 */
package app.heartbeat;

import android.util.Base64OutputStream;

import app.actions.StoreAction;
import app.libversion.LibraryVersionSet;
import app.prefs.PrefKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HeartBeatTask implements Callable {
    public final int mode;
    public final HeartBeatController owner;

    public HeartBeatTask(HeartBeatController heartBeatController, int mode) {
        this.mode = mode;
        this.owner = heartBeatController;
    }

    @Override
    public final Object call() throws IOException, JSONException {
        // The controller passes 0 for reading and 1 for recording; any value other than 0 takes
        // the recording branch.
        switch (this.mode) {
            case 0:
                // Serialises the stored heartbeats as gzip-compressed, Base64-encoded JSON.
                synchronized (this.owner) {
                    HeartBeatStore store = (HeartBeatStore) this.owner.store.get();
                    // The list is read before the StoreAction edit is queued, so the payload
                    // reflects the entries present at that point.
                    ArrayList heartBeats = store.getHeartBeats();
                    synchronized (store) {
                        store.queue.edit(new StoreAction(2, store));
                    }
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < heartBeats.size(); i++) {
                        HeartBeatResult result = (HeartBeatResult) heartBeats.get(i);
                        JSONObject entry = new JSONObject();
                        entry.put("agent", result.userAgent);
                        entry.put("dates", new JSONArray(result.usedDates));
                        array.put(entry);
                    }
                    // Payload shape is {"heartbeats":[{"agent":...,"dates":[...]}],"version":"2"};
                    // an empty store gives an empty heartbeats array.
                    JSONObject payload = new JSONObject();
                    payload.put("heartbeats", array);
                    payload.put("version", "2");
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Gzip writes into the Base64 stream, which writes into the byte buffer.
                    // Closing gzip first flushes its trailer into Base64, and closing Base64 then
                    // flushes its final block, so the buffer is complete only after both try
                    // blocks end.
                    try (Base64OutputStream base64Stream = new Base64OutputStream(stream, 11)) {
                        try (OutputStream gzipStream = new GZIPOutputStream(base64Stream)) {
                            gzipStream.write(payload.toString().getBytes("UTF-8"));
                        }
                    }
                    return stream.toString("UTF-8");
                }
            default:
                // Records a heartbeat for the current user agent.
                synchronized (this.owner) {
                    HeartBeatStore store = (HeartBeatStore) this.owner.store.get();
                    long currentTimeMillis = System.currentTimeMillis();
                    // The user agent is the describe() text of the LibraryVersionSet from
                    // idProvider.
                    String userAgent = ((LibraryVersionSet) this.owner.idProvider.get()).describe();
                    synchronized (store) {
                        String datesKey = store.datesKeyFor(currentTimeMillis);
                        PrefKey agentKey = com.google.android.gms.internal.auth.j_2.j(userAgent);
                        // HeartBeatUpdate takes (store, agent, tag, datesKey), so here the date
                        // key string becomes its agent, the user agent its tag, and the PrefKey
                        // its datesKey.
                        store.queue.edit(new HeartBeatUpdate(store, datesKey, userAgent, agentKey));
                    }
                }
                return null;
        }
    }
}
