// Stand-in for kotlinx.coroutines' continuation and flow types, which the app's compiled flow steps (app.camera.ui) hold under invented names.
package coroutine;

/**
 * A suspended computation waiting for a value. Only a type here: the steps that resume it
 * (BaseContinuation and the continuations of app.camera.ui) call their own members.
 */
public interface Continuation {
}
