// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package paca;

import java.util.ArrayList;

/**
 * Reports app events to the privacy-preserving attribution service: init() sets it up once
 * (enabled only where the service exists, which it does not here); processed keeps the names.
 */
public final class PacaProcessor {
    public static final PacaProcessor instance = new PacaProcessor();
    public static boolean initialized;
    public static boolean enabled;
    public final ArrayList<String> processed = new ArrayList<>();

    private PacaProcessor() {
    }

    public static void init() {
        initialized = true;
        enabled = false;
    }

    public synchronized void processEvent(String appId, String eventName) {
        processed.add(eventName);
    }
}
