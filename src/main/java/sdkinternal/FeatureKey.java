package sdkinternal;

/** Features of the Facebook SDK that the server can switch on. */
public enum FeatureKey {
    OnDevicePostInstallEventProcessing,
    GPSARATriggers,
    GPSPACAProcessing
}
