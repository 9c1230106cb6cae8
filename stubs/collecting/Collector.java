// Stand-in for kotlinx.coroutines' continuation and flow types, which the app's compiled flow steps (app.camera.ui) hold under invented names.
package collecting;

/** What reads the values of a flow. (A step of a suspended flow holds it; see app.camera.ui.) */
public interface Collector {
}
