package jp.co.fenrovex.ic.openglui.common.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native OpenGL UI library CameraConnectUI behind GUContext (Robolectric shadow,
 * registered in robolectric.properties). The renderer itself is not rebuilt: this keeps the screen
 * size, background and touch position that the library is given, and render() draws nothing.
 */
@Implements(className = "jp.co.fenrovex.ic.openglui.common.core.GUContext", isInAndroidSdk = false)
public class ShadowGUContext {
    public static final String VERSION = "stand-in";

    protected int width;
    protected int height;
    protected float density;
    protected int bgArgb;
    protected float touchX;
    protected float touchY;
    protected boolean touching;

    @Implementation
    protected static String getVersion() {
        return VERSION;
    }

    @Implementation
    protected boolean async() {
        return false;
    }

    @Implementation
    protected void updateScreen(int width, int height, float density) {
        this.width = width;
        this.height = height;
        this.density = density;
    }

    @Implementation
    protected void setBgArgb(int bgArgb) {
        this.bgArgb = bgArgb;
    }

    @Implementation
    protected void touchDown(float x, float y) {
        touching = true;
        touchX = x;
        touchY = y;
    }

    @Implementation
    protected void touchMove(float x, float y) {
        touchX = x;
        touchY = y;
    }

    @Implementation
    protected void touchUp() {
        touching = false;
    }

    @Implementation
    protected void touchPinch(float p1x, float p1y, float p2x, float p2y) {
        touchX = (p1x + p2x) / 2;
        touchY = (p1y + p2y) / 2;
    }

    /** Nothing is drawn, so there is never a new frame to show. */
    @Implementation
    protected boolean render() {
        return false;
    }

    @Implementation
    protected boolean stockAndClearLoadedImage() {
        return false;
    }
}
