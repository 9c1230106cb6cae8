/*
 * Describes one camera storage volume around an SDK handle: its type, access mode, free space and
 * label. The constructor takes a reference on the handle and finalize gives it back, so each
 * instance owns one reference for its lifetime. updateFromVolumeInfo overwrites the descriptive
 * fields from an SDK volume info record; until it runs, they keep the constructor defaults.
 */
package com.fenrovex.eos;

public final class StorageVolume {

    public long handle;
    public int storageType;
    public int accessMode;
    public long freeSpace;
    public boolean accessible;
    public boolean ready;
    public final int index;
    public String label;

    public StorageVolume(int index, long handle) {
        this.handle = handle;
        SDK.EdsRetain(handle);
        this.storageType = 1;
        this.accessMode = 4;
        this.freeSpace = 0;
        this.accessible = false;
        this.ready = false;
        this.index = index;
        this.label = null;
    }

    public final synchronized boolean isReady() {
        return this.ready;
    }

    /**
     * Labels are matched exactly and case-sensitively, and an unknown label gives type 1, the same
     * as the default. For example, label SD2 with access 1 gives type 3 and access mode 2, so
     * accessible becomes true. Any access value outside 0 to 2 gives mode 4 and accessible false.
     */
    public final void updateFromVolumeInfo(SDK.VolumeInfo volumeInfo) {
        if (volumeInfo.mVolumeLabel.equals("CF")) {
            this.storageType = 4;
        } else if (volumeInfo.mVolumeLabel.equals("CF1")) {
            this.storageType = 5;
        } else if (volumeInfo.mVolumeLabel.equals("CF2")) {
            this.storageType = 6;
        } else if (volumeInfo.mVolumeLabel.equals("HDD")) {
            this.storageType = 7;
        } else if (volumeInfo.mVolumeLabel.equals("CFast")) {
            this.storageType = 8;
        } else if (volumeInfo.mVolumeLabel.equals("Built-in Memory")) {
            this.storageType = 9;
        } else if (volumeInfo.mVolumeLabel.equals("CFe")) {
            this.storageType = 10;
        } else if (volumeInfo.mVolumeLabel.equals("CFe1")) {
            this.storageType = 11;
        } else if (volumeInfo.mVolumeLabel.equals("CFe2")) {
            this.storageType = 12;
        } else if (volumeInfo.mVolumeLabel.equals("SD1")) {
            this.storageType = 2;
        } else if (volumeInfo.mVolumeLabel.equals("SD2")) {
            this.storageType = 3;
        } else {
            this.storageType = 1;
        }
        if (volumeInfo.mAccess == 0) {
            this.accessMode = 1;
        } else if (volumeInfo.mAccess == 1) {
            this.accessMode = 2;
        } else if (volumeInfo.mAccess == 2) {
            this.accessMode = 3;
        } else {
            this.accessMode = 4;
        }
        this.accessible = this.accessMode != 4;
        this.freeSpace = volumeInfo.mFreeSpaceInBytes;
        this.label = new String(volumeInfo.mVolumeLabel);
    }


    @Override
    public final void finalize() throws Throwable {
        try {
            // Zeroing the handle after release keeps a second finalize call from releasing it
            // again.
            if (this.handle != 0) {
                SDK.EdsRelease(this.handle);
                this.handle = 0;
            }
        } finally {
            super.finalize();
        }
    }
}
