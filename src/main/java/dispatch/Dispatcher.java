package dispatch;

/** Where a resumed step runs. (A step of a suspended flow holds it; see app.camera.ui.) */
public interface Dispatcher {
}
