/*
 * Holds one AtomicReference, starting as null, so its value can be read and replaced atomically.
 */
package app.camera.ui;

import java.util.concurrent.atomic.AtomicReference;

public final class AtomicHolder {
    public final AtomicReference holder = new AtomicReference(null);
}
