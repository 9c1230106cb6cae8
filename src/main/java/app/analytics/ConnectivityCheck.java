package app.analytics;

public class ConnectivityCheck {
}
