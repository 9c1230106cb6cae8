// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package apiconfig;

/**
 * Settings of the web API client that the live-stream sharing uses: the API version that its
 * requests name and whether its automatic reporting is on. CCApp sets both at start outside the
 * China region (version "v24.0", reporting off).
 */
public final class ApiVersionConfig {
    /** The one settings object; its values are static, so this only marks the class as loaded. */
    public static final ApiVersionConfig INSTANCE = new ApiVersionConfig();

    /** The API version that requests name, e.g. "v24.0"; null until set. */
    public static volatile String apiVersion = null;

    /** Whether the client reports on its own; on until switched off. */
    public static volatile boolean enabled = true;

    private ApiVersionConfig() {
    }
}
