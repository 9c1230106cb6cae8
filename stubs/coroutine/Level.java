// Stand-in for kotlinx.coroutines' continuation and flow types, which the app's compiled flow steps (app.camera.ui) hold under invented names.
package coroutine;

/** The context a coroutine runs in; DEFAULT_LEVEL is the empty one. */
public final class Level {
    public static final Level DEFAULT_LEVEL = new Level();

    private Level() {
    }
}
