package functions;

/** The function that a flow operator applies to each value. (A step of a suspended flow holds it; see app.camera.ui.) */
public interface FlowFunction {
}
