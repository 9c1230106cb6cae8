// Stand-in for kotlinx.coroutines' continuation and flow types, which the app's compiled flow steps (app.camera.ui) hold under invented names.
package flowcore;

/** A stream of values that a collector reads step by step. (A step of a suspended flow holds it; see app.camera.ui.) */
public interface Flow {
}
