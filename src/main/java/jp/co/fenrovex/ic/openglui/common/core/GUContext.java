/*
 * Loads the shared C++ runtime and the native UI library when the class is first used. It also
 * declares the native calls for screen setup, touch input and rendering that subclasses drive.
 */
package jp.co.fenrovex.ic.openglui.common.core;

public abstract class GUContext {
    static {
        System.loadLibrary("c++_shared");
        System.loadLibrary("CameraConnectUI");
    }

    public static native String getVersion();
    protected abstract void init();
    protected abstract void clearFlagsOnRestart();

    public abstract void destroy();
    public native boolean async();
    public native void updateScreen(int width, int height, float density);
    public native void setBgArgb(int bgArgb);
    public native void touchDown(float x, float y);
    public native void touchMove(float x, float y);
    public native void touchUp();
    public native void touchPinch(float p1x, float p1y, float p2x, float p2y);
    public native boolean render();
    public native boolean stockAndClearLoadedImage();

    public GUContext() {
        // init() runs before the subclass constructor body, so subclass field initializers have
        // not yet run inside it.
        init();
    }
}
