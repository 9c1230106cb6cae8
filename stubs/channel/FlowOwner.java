// Stand-in for kotlinx.coroutines' continuation and flow types, which the app's compiled flow steps (app.camera.ui) hold under invented names.
package channel;

/** The scope that a flow builder runs in. (A step of a suspended flow holds it; see app.camera.ui.) */
public interface FlowOwner {
}
