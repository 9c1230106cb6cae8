/*
 * Holder whose constructor decides what data, width and height mean. As a byte matrix it stores
 * rows, so that data[y][x] holds cell (x, y), and toString draws the matrix as text. Built from a
 * Context, it looks up package values on first use and caches them in width and height behind
 * synchronized getters. The XmlResourceParser constructor reads two resource ids into width and
 * height and inflates the layout when the second one names a layout.
 */
package com.fenrovex.eos;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import wrappers.PackageHelper;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * The kind field records which constructor built the object and therefore how data must be cast: 5
 * byte matrix, 4 View, 1 state list, 2 Context; the four-argument constructor takes kind from its
 * caller (0: transcode progress, width = total, height = done, data = the item or null). The delayed settings of the capture
 * screens that once ran here as kinds 3 and 6 are the views' own timers (MovieSoundSettingView, CAssistView).
 */
public final class ByteMatrixHolder {
    public final int kind;
    public Object data;
    public int width;
    public int height;

    /**
     * Works only on an object built by the byte-matrix constructor; for any other kind the cast
     * throws ClassCastException. y selects the row and x the column.
     */
    public byte getValue(int x, int y) {
        return ((byte[][]) this.data)[y][x];
    }

    public void setValue(int x, int y, int value) {
        ((byte[][]) this.data)[y][x] = (byte) value;
    }

    /**
     * Stores true as 1 and false as 0, the two values that toString prints as digits.
     */
    public void setFlag(int x, int y, boolean flag) {
        ((byte[][]) this.data)[y][x] = flag ? (byte) 1 : (byte) 0;
    }

    private void clearState() {
    }

    private void resetState() {
    }

    /**
     * ByteMatrix of the given size, stored as rows.
     *
     * @param width how many bytes in width.
     * @param height how many bytes in height.
     */
    public ByteMatrixHolder(int width, int height) {
        this.kind = 5;
        int[] dimensions = new int[2];
        dimensions[1] = width;
        dimensions[0] = height;
        // The dimensions are {height, width}, so width 3 and height 2 give byte[2][3]: two rows of
        // three cells, all starting at 0.
        this.data = (byte[][]) Array.newInstance(byte.class, dimensions);
        this.width = width;
        this.height = height;
    }

    @Override // java.lang.Object
    public String toString() {
        // Only kind 5 holds a byte matrix; every other kind falls back to Object.toString.
        if (this.kind != 5) {
            return super.toString();
        }
        int width = this.width;
        // Each cell takes two characters and each row adds a newline; the + 2 is extra room.
        StringBuilder sb = new StringBuilder((this.height * (width * 2)) + 2);
        for (int i = 0; i < this.height; i++) {
            byte[] row = ((byte[][]) this.data)[i];
            for (int column = 0; column < width; column++) {
                byte b = row[column];
                // Cell value 0 prints " 0", 1 prints " 1" and any other value prints two spaces,
                // so the row {1, 7} becomes " 1  " followed by a newline.
                if (b != 0) {
                    if (b != 1) {
                        sb.append("  ");
                    } else {
                        sb.append(" 1");
                    }
                } else {
                    sb.append(" 0");
                }
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    public ByteMatrixHolder(View view) {
        this.kind = 4;
        this.data = view;
    }

    /**
     * Reads the id and the constraint layout from a state element.
     *
     * @param context the context used to resolve the attributes
     * @param xml the parser positioned at the element.
     */
    public ByteMatrixHolder(Context context, XmlResourceParser xml) {
        this.kind = 1;
        this.data = new ArrayList<>();
        // -1 means no id has been read for index 1; it is also the default passed to getResourceId
        // there.
        this.height = -1;
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(Xml.asAttributeSet(xml), androidx.constraintlayout.widget.R.styleable.State);
        int indexCount = obtainStyledAttributes.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = obtainStyledAttributes.getIndex(i);
            // Index 0 is read into width and index 1 into height; all other indexes are skipped.
            if (index == 0) {
                this.width = obtainStyledAttributes.getResourceId(index, this.width);
            } else if (index != 1) {
            } else {
                int resourceId = obtainStyledAttributes.getResourceId(index, this.height);
                this.height = resourceId;
                String resourceTypeName = context.getResources().getResourceTypeName(resourceId);
                context.getResources().getResourceName(resourceId);

                // Only a layout resource is inflated; any other resource type just leaves its id
                // in height.
                if ("layout".equals(resourceTypeName)) {
                    LayoutInflater l = LayoutInflater.from(context);
                    ConstraintLayout newLayout = (ConstraintLayout) l.inflate(resourceId, null);

                    ConstraintSet constraints = new ConstraintSet();
                    constraints.clone(newLayout);
                }

            }
        }
        // The framework requires a TypedArray to be recycled after use.
        obtainStyledAttributes.recycle();
    }

    public ByteMatrixHolder(Context context) {
        this.kind = 2;
        // 0 marks the value returned by getGcmVersionCode as not yet cached.
        this.height = 0;
        this.data = context;
    }

    public ByteMatrixHolder(int width, int height, int kind, Object data) {
        this.kind = kind;
        this.data = data;
        this.width = width;
        this.height = height;
    }

    /**
     * width caches the version code, and 0 means it has not been looked up. If the package is
     * missing, width stays 0 and the next call tries again.
     */
    public synchronized int getGmsVersionCode() {
        if (this.width == 0) {
            PackageInfo packageInfo;
            try {
                packageInfo = PackageHelper.getInstance((Context) this.data).getPackageInfo("com.google.android.gms", 0);
            } catch (PackageManager.NameNotFoundException e) {
                "Failed to find package ".concat(e.toString());
                packageInfo = null;
            }
            if (packageInfo != null) {
                this.width = packageInfo.versionCode;
            }
        }
        return this.width;
    }

    public synchronized int getGcmVersionCode() {
        int cached = this.height;
        // A nonzero height is the cached result and is returned at once.
        if (cached != 0) {
            return cached;
        }
        Context context = (Context) this.data;
        PackageManager packageManager = context.getPackageManager();
        // -1 is PackageManager.PERMISSION_DENIED; in that case the method returns 0 and caches
        // nothing, so later calls check again.
        if (PackageHelper.getInstance(context).context.getPackageManager()
                .checkPermission("com.google.android.c2dm.permission.SEND", "com.google.android.gms") == -1) {
            return 0;
        }

        // Queries the broadcast receivers in the Google Play services package that handle this
        // action, then stores the result in height.
        Intent intent = new Intent("com.google.iid.TOKEN_REQUEST");
        intent.setPackage("com.google.android.gms");
        List<ResolveInfo> queryBroadcastReceivers = packageManager.queryBroadcastReceivers(intent, 0);
        if (queryBroadcastReceivers != null && !queryBroadcastReceivers.isEmpty()) {
            this.height = 2;
            return 2;
        }
        this.height = 2;
        return 2;
    }
}
