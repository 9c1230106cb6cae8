package channel;

/** The scope that a flow builder runs in. (A step of a suspended flow holds it; see app.camera.ui.) */
public interface FlowOwner {
}
