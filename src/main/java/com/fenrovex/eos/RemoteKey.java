/*
 * Remote control keys; each constant's ordinal is noted beside it.
 */
package com.fenrovex.eos;

public enum RemoteKey {
    UP,     /* 0 */
    DOWN,   /* 1 */
    LEFT,   /* 2 */
    RIGHT,  /* 3 */
    OK,     /* 4 */
    BACK,   /* 5 */
    TELE,   /* 6 */
    WIDE,   /* 7 */
    SLIDESHOW, /* 8 */
}
