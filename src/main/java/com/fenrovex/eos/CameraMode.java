/*
 * Five camera modes; ordinals follow declaration order from OFF to REC_MOV.
 */
package com.fenrovex.eos;

public enum CameraMode {
    OFF,
    ON,
    PLAY,
    REC,
    REC_MOV;

}
