// Stand-in for kotlinx.coroutines' continuation and flow types, which the app's compiled flow steps (app.camera.ui) hold under invented names.
package functions;

/** The function that a flow operator applies to each value. (A step of a suspended flow holds it; see app.camera.ui.) */
public interface FlowFunction {
}
