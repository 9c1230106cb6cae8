package backend;

/** A backend that the uploader can send events to (the CCT backend is the one the app has). */
public interface TransportBackend {
}
