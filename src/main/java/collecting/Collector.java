package collecting;

/** What reads the values of a flow. (A step of a suspended flow holds it; see app.camera.ui.) */
public interface Collector {
}
