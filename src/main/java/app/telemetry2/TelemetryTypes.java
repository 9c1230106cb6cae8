package app.telemetry2;

import g4.Feature;

public abstract class TelemetryTypes {

    public static final Feature clientTelemetry = new Feature("CLIENT_TELEMETRY", 1L);
    /**
     * Lists every feature declared in this class; currently only clientTelemetry.
     */
    public static final Feature[] allTypes = new Feature[]{clientTelemetry};
}
