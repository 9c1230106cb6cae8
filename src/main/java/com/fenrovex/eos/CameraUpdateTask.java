/*
 * Handles the completion of camera commands, choosing its behaviour by a mode fixed at
 * construction. Mode 0, built from a camera and a storage volume, rebuilds the camera's item
 * database from a directory listing and merges in the earlier items. It then broadcasts the
 * database on the EventBus. The download modes set the item's name, thumbnail state and full state
 * from the payload command's status, and broadcast on success. They then pass the status to
 * EOSCamera.notifyCompletion with owner as the CameraState2. The no-argument constructor sets mode
 * 4, which also lands in the default branch.
 */
package com.fenrovex.eos;

import android.util.SparseArray;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;


public final class CameraUpdateTask implements ResponseCallback {
    public static int counter;
    public static int timeoutMillis = 2000;
    public static Boolean enabledFlag = Boolean.FALSE;
    public final int mode;
    public Object payload;
    /**
     * Holds the boolean third constructor argument. In mode 0, true skips the retain-and-release
     * step; in the download modes, true selects name slot 2 and false slot 1.
     */
    public boolean retained;
    public Object owner;

    public CameraUpdateTask() {
        this.mode = 4;
    }

    public CameraUpdateTask(EOSCamera camera, StorageVolume volume, boolean fromEvent) {
        this.mode = 0;
        this.owner = camera;
        this.payload = volume;
        this.retained = fromEvent;
    }

    /**
     * The index becomes the mode, and the casts in onResponse depend on it: 1 expects an
     * MpfDownloadCommand payload, 2 an EOSDownloadImageCommand, any other value a
     * FullDownloadCommand.
     */
    public CameraUpdateTask(EOSCamera camera, EOSDownloadImageCommand command, boolean resized, CameraState2 listener, int index) {
        this.mode = index;
        this.payload = command;
        this.retained = resized;
        this.owner = listener;
    }

    @Override
    public void onResponse(AsyncCommand result) {
        switch (this.mode) {
            case 0: {
                EOSDirectoryTreeCommand cmd = (EOSDirectoryTreeCommand) result;
                // A new database is built only for a connected camera and a zero status code;
                // otherwise event 54 is dispatched with no payload.
                if (cmd.camera.connected && cmd.status.code == 0) {
                    DateFilter dateInfo = null;
                    // A date filter is built only when the show-image config property has a value;
                    // otherwise the database gets a null filter.
                    if (((EOSCamera) this.owner).showImageConfigProperty.getValue() != null) {
                        // Time zone offset in minutes, plus one hour when daylight saving is active
                        long offset = (short) ((((EOSCamera) this.owner).timeZoneProperty.getValue() != null
                                ? ((Integer) ((EOSCamera) this.owner).timeZoneProperty.getValue()).intValue() : 0) & 0xffff) * 60;
                        // The mask and short cast read the property's low 16 bits as signed, so
                        // 540 gives 32400 seconds and 65476 gives -60, that is -3600 seconds. With
                        // summer time setting 1, 32400 becomes 36000 seconds, which is scaled to
                        // milliseconds and added to the camera's date time.
                        long seconds = ((EOSCamera) this.owner).getSummerTimeSetting() == 1 ? offset + 3600L : offset;
                        Date date = new Date(seconds * 1000L + ((EOSCamera) this.owner).getCameraDateTime().getTime());
                        dateInfo = new DateFilter((int[]) ((EOSCamera) this.owner).showImageConfigProperty.getValue(), date);
                    }
                    // Synchronizes on this task object so that two responses delivered to the same
                    // task cannot interleave the database swap and merge.
                    synchronized (this) {
                        EOSCamera camera = (EOSCamera) this.owner;
                        EOSItemDatabase old = camera.itemDatabase;
                        try {
                            // The database class is loaded reflectively through the camera's
                            // findClass and built with the volume and the filter. If any step
                            // throws, the exception is swallowed and itemDatabase keeps its
                            // previous value, which is the same object as old.
                            Class cls = camera.findClass("com.fenrovex.eos.EOSItemDatabase");
                            Constructor<?> constructor = cls.getConstructor(StorageVolume.class, DateFilter.class);
                            ((EOSCamera) this.owner).itemDatabase = (EOSItemDatabase) constructor.newInstance((StorageVolume) this.payload, dateInfo);
                        } catch (Exception e) {
                        }
                        if (old != null) {
                            // Keep the known items and append the new ones that are not yet present
                            SparseArray<CameraItem> map = new SparseArray<CameraItem>();
                            ArrayList<CameraItem> newList = new ArrayList<CameraItem>();
                            LinkedList<CameraItem> copy = new LinkedList<CameraItem>();
                            // The old list is copied under its own lock, so the merge works from a
                            // snapshot while other threads may still use the old database.
                            synchronized (old.allItems) {
                                copy.addAll(old.allItems);
                            }
                            newList.addAll(copy);
                            for (CameraItem item : newList) {
                                // Items are keyed by hashCode, so a listed item whose hashCode
                                // matches an existing item is dropped as a duplicate. The earlier
                                // items keep their order at the front of the merged list.
                                map.put(item.hashCode(), item);
                            }
                            for (CameraItem item : (LinkedList<CameraItem>) cmd.directoryItems) {
                                if (map.get(item.hashCode()) == null) {
                                    newList.add(item);
                                }
                            }
                            ((EOSCamera) this.owner).itemDatabase.replaceItems(newList);
                        } else {
                            ((EOSCamera) this.owner).itemDatabase.replaceItems(cmd.directoryItems);
                        }
                    }
                    // Event 53 carries the rebuilt database to listeners of the camera that ran
                    // the command.
                    CameraEventTask2 evt = new CameraEventTask2(53, 1, ((EOSCamera) this.owner).itemDatabase);
                    EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, ((BaseCameraCommand) result).camera, evt);
                    // When retained is false and the volume is ready, the volume handle gets an
                    // extra SDK retain before being handed to releaseAfterDownload.
                    if (!this.retained && ((StorageVolume) this.payload).isReady()) {
                        SDK.EdsRetain(((StorageVolume) this.payload).handle);
                        EOSCamera.releaseAfterDownload((EOSCamera) this.owner, ((StorageVolume) this.payload).handle);
                    }
                    return;
                }
                CameraEventTask2 evt = new CameraEventTask2(54, 1, null);
                EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, ((BaseCameraCommand) result).camera, evt);
                return;
            }
            case 1: {
                boolean original = this.retained;
                MpfDownloadCommand cmd2 = (MpfDownloadCommand) this.payload;
                CameraItem item = cmd2.imageItem;
                int code = cmd2.status.code;
                // On success the output path goes into the chosen name slot, the thumbnail state
                // becomes 4 and the full state 3, and event 59 announces the item.
                if (code == 0) {
                    int a = original ? 2 : 1;
                    item.setName(cmd2.outputPath, a);
                    item.setThumbState(4);
                    item.setFullState(3);
                    CameraEventTask2 evt = new CameraEventTask2(59, 1, item);
                    EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, ((BaseCameraCommand) result).camera, evt);
                } else if (code == 268435974) {
                    item.setThumbState(1);
                    item.setName(null, original ? 2 : 1);
                } else {
                    item.setThumbState(item.getName() != null || item.getDescription() != null ? 4 : 1);
                }
                // Completion is reported with the status of the command passed in as result. The
                // branch above was chosen by the payload command's own status.
                EOSCamera.notifyCompletion((CameraState2) this.owner, result.status);
                return;
            }
            case 2: {
                boolean isOriginal = this.retained;
                EOSDownloadImageCommand dlCmd = (EOSDownloadImageCommand) this.payload;
                CameraItem item = dlCmd.imageItem;
                int code = dlCmd.status.code;
                if (code == 0) {
                    int b = isOriginal ? 2 : 1;
                    item.setName(dlCmd.outputPath, b);
                    item.setThumbState(4);
                    item.setFullState(3);
                    CameraEventTask2 evt = new CameraEventTask2(59, 1, item);
                    EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, ((BaseCameraCommand) result).camera, evt);
                } else if (code == 268435974) {
                    item.setThumbState(1);
                    item.setName(null, isOriginal ? 2 : 1);
                } else {
                    item.setThumbState(item.getName() != null || item.getDescription() != null ? 4 : 1);
                }
                EOSCamera.notifyCompletion((CameraState2) this.owner, result.status);
                return;
            }
            // Unlike modes 1 and 2, success here sets the full state to 5 and dispatches event 61
            // instead of 3 and 59.
            default: {
                boolean isResized = this.retained;
                FullDownloadCommand thumbCmd = (FullDownloadCommand) this.payload;
                CameraItem item = thumbCmd.imageItem;
                int code = thumbCmd.status.code;
                if (code == 0) {
                    int c = isResized ? 2 : 1;
                    item.setName(thumbCmd.outputPath, c);
                    item.setThumbState(4);
                    item.setFullState(5);
                    CameraEventTask2 evt = new CameraEventTask2(61, 1, item);
                    EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, ((BaseCameraCommand) result).camera, evt);
                } else if (code == 268435974) {
                    item.setThumbState(1);
                    item.setName(null, isResized ? 2 : 1);
                } else {
                    item.setThumbState(item.getName() != null || item.getDescription() != null ? 4 : 1);
                }
                EOSCamera.notifyCompletion((CameraState2) this.owner, result.status);
                return;
            }
        }
    }
}
