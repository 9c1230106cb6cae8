/*
 * Serves unrelated roles depending on the constructor, with source, data, height and width holding
 * different things in each. Built with an ImageLinkCamera, it is a response callback. Built with a
 * width, height and text, it is a byte matrix filled with -1, where setModuleBit and
 * placeFinderPattern store bits of the text's characters as 0 or 1. The View constructors only
 * store the view alongside a SparseArray or a two-element int array.
 */
package com.fenrovex.eos;

import android.content.res.TypedArray;
import android.util.SparseArray;
import android.view.View;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class ModuleMatrixWriter implements ResponseCallback {
    public int height;
    public int width;
    public final Object source;
    public final Object data;

    public ModuleMatrixWriter(ImageLinkCamera imageLinkCamera, int connectionMode, int operationType, CameraState2 cameraState2) {
        this.data = imageLinkCamera;
        this.height = connectionMode;
        this.width = operationType;
        this.source = cameraState2;
    }

    @Override
    public final void onResponse(AsyncCommand task) {
        int status;
        ImageLinkCamera imageLinkCamera = (ImageLinkCamera) this.data;
        if (task.status.code == 0) {
            // On success the camera's two task-pool counters return to 0 and its list is emptied
            // before the new status is set.
            CommandHandler taskPool = imageLinkCamera.taskPool;
            ((AtomicInteger) taskPool.first).set(0);
            ((AtomicInteger) taskPool.second).set(0);
            ((CopyOnWriteArrayList) taskPool.third).clear();
            // Connection mode 2 sets status 1 whatever the operation type; mode 1 with operation
            // type 3 sets 3.
            if (this.height == 2) {
                status = 1;
            } else {
                status = this.width;
            }
            imageLinkCamera.setStatus(status);
        }
        CameraState2 cameraState2 = (CameraState2) this.source;
        if (cameraState2 != null) {
            EOSCamera.notifyCompletion(cameraState2, task.status);
        }
    }

    /**
     * Sets one cell to bit current_shift of character char_index, counted from the most
     * significant bit: shift 1 tests 0x80 and shift 8 tests 0x01. A negative row wraps by adding
     * height and shifts the column by 4 - (height + 4) % 8; a negative column wraps symmetrically.
     * With height 12 and width 10, row -1, column 3 becomes row 11, column 7, which is index 117.
     */
    public void setModuleBit(int bitIndex, int bitValue, int char_index, int current_shift) {
        char char_value = ((CharSequence) this.source).charAt(char_index);

        int original_N_ROWS = this.height;
        int original_N_COLS = this.width;

        int fallback_N_ROWS = 8;
        int fallback_N_COLS = 8;

        int mask = 0x01 << (8 - current_shift);

        boolean msg_data = (char_value & mask) != 0;

        int iterableValue = bitIndex;
        int channelValue = bitValue;

        // Wrap negative positions around the matrix edges.
        if (iterableValue < 0) {
            iterableValue = iterableValue + original_N_ROWS;
            channelValue = bitValue + (4 - (original_N_ROWS + 4) % fallback_N_ROWS);
        }
        if (channelValue < 0) {
            iterableValue = iterableValue + (4 - (original_N_COLS + 4) % fallback_N_COLS);
            channelValue = channelValue + original_N_COLS;
        }

        ((byte[]) this.data)[iterableValue * original_N_COLS + channelValue] = msg_data ? (byte) 1 : (byte) 0;
    }

    /**
     * Writes the eight bits of one character, most significant first: row bitIndex-2 takes columns
     * bitValue-2 and bitValue-1, and rows bitIndex-1 and bitIndex each take columns bitValue-2 to
     * bitValue.
     */
    public void placeFinderPattern(int bitIndex, int bitValue, int char_index) {

        setModuleBit(bitIndex - 2, bitValue - 2, char_index, 1);
        setModuleBit(bitIndex - 2, bitValue - 1, char_index, 2);
        setModuleBit(bitIndex - 1, bitValue - 2, char_index, 3);
        setModuleBit(bitIndex - 1, bitValue - 1, char_index, 4);
        setModuleBit(bitIndex - 1, bitValue, char_index, 5);
        setModuleBit(bitIndex, bitValue - 2, char_index, 6);
        setModuleBit(bitIndex, bitValue - 1, char_index, 7);
        setModuleBit(bitIndex, bitValue, char_index, 8);
    }

    public ModuleMatrixWriter(int a, int b, String text) {
        this.source = text;
        this.width = a;
        this.height = b;
        this.data = new byte[this.width * this.height];
        Arrays.fill((byte[]) this.data, (byte) -1);
    }

    /**
     * attrs are the styled attributes of the view (what androidx.emoji2.text.s_2 holds in r).
     */
    public ModuleMatrixWriter(View view, TypedArray attrs) {
        this.source = new SparseArray();
        this.data = view;
        this.height = attrs.getResourceId(28, 0);
        this.width = attrs.getResourceId(53, 0);
    }

    public ModuleMatrixWriter(View view) {
        this.data = new int[2];
        this.source = view;
    }
}
