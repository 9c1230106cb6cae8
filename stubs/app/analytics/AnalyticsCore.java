// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package app.analytics;

import java.util.HashMap;

/**
 * The measurement code's store of per-app data: settings (checkboxAction), fetched data, consent
 * and app-instance ids, kept in memory here. verifyState throws once the core was shut down (ready false).
 */
public final class AnalyticsCore {
    public CheckboxAction checkboxAction;
    public boolean ready = true;
    private final HashMap<String, Object> fetched = new HashMap<>();
    private final HashMap<String, ConsentState> consents = new HashMap<>();
    private final HashMap<String, AppRecord> records = new HashMap<>();
    private final TaskDiagnostics log = new TaskDiagnostics();

    public static void requireInitialized(Object part) {
        if (part == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    public void verifyState() {
        if (!ready) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public synchronized Object fetchData(String id) {
        return fetched.get(id);
    }

    public synchronized ConsentState getConsent(String id) {
        ConsentState state = consents.get(id);
        return state == null ? ConsentState.parse(null, 100) : state;
    }

    public TaskDiagnostics getLog() {
        return log;
    }

    public synchronized AppRecord getRecord(RequestParams params) {
        AppRecord record = records.get(params.id);
        if (record == null) {
            record = new AppRecord(java.util.UUID.randomUUID().toString().replace("-", ""));
            records.put(params.id, record);
        }
        return record;
    }

    /** What the core keeps about one app: its app-instance id. */
    public static final class AppRecord {
        private final String appInstanceId;

        public AppRecord(String appInstanceId) {
            this.appInstanceId = appInstanceId;
        }

        public String getAppInstanceId() {
            return appInstanceId;
        }
    }
}
