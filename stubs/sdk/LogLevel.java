// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package sdk;

/** Areas of the SDK's log. */
public enum LogLevel {
    REQUESTS,
    APP_EVENTS,
    DEVELOPER_ERRORS
}
