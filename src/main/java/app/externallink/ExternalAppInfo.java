package app.externallink;

public class ExternalAppInfo {
}
