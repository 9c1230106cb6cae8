package channel;

/** What a flow builder emits its values to. (A step of a suspended flow holds it; see app.camera.ui.) */
public interface FlowCollector {
}
