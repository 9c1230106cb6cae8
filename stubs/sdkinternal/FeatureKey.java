// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package sdkinternal;

/** Features of the Facebook SDK that the server can switch on. */
public enum FeatureKey {
    OnDevicePostInstallEventProcessing,
    GPSARATriggers,
    GPSPACAProcessing
}
