// Stand-in for kotlinx.coroutines' continuation and flow types, which the app's compiled flow steps (app.camera.ui) hold under invented names.
package channel;

/** What a flow builder emits its values to. (A step of a suspended flow holds it; see app.camera.ui.) */
public interface FlowCollector {
}
