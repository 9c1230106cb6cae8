package sdk;

/** Areas of the SDK's log. */
public enum LogLevel {
    REQUESTS,
    APP_EVENTS,
    DEVELOPER_ERRORS
}
