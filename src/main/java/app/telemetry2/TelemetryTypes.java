/*
 * Declares one d_2 constant, CLIENT_TELEMETRY with value 1, and an array holding it.
 */
package app.telemetry2;

import g4.d_2;

public abstract class TelemetryTypes {

    public static final d_2 clientTelemetry = new d_2("CLIENT_TELEMETRY", 1L);
    public static final d_2[] allTypes = new d_2[]{clientTelemetry};
}
