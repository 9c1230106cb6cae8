/*
 * A raw HashMap subclass that adds no members of its own.
 */
package com.fenrovex.eos;

import java.util.HashMap;

public final class CameraMap extends HashMap {
}
