/*
 * Serves as the callback of an earlier camera command. It uses that command's camera to queue a
 * thumbnail download for the item with the stored handle. A ThumbnailListenerImpl built here
 * receives the download result. If the camera database cannot find the handle, a directory-tree
 * command for the handle is queued first, and the download is queued from its callback.
 */
package com.fenrovex.eos;

import java.util.List;
import java.util.Objects;

public class ThumbnailLoader implements ResponseCallback {
        public final long handle;
        public final Object value;

        public ThumbnailLoader(long handle, Object value) {
            this.handle = handle;
            this.value = value;
        }

        // Downloads the thumbnail; if the file is not known yet, its directory entry is fetched first.
        @Override
        public void onResponse(AsyncCommand command) {
            EOSCamera camera = ((BaseCameraCommand) command).camera;
            // A missing database is treated like an unknown handle, so both cases take the
            // directory-lookup path.
            CameraItem thumbnail = camera.getDatabase() != null ? camera.getDatabase().findItem(handle) : null;
            // One listener is created up front and used by both paths, so either download reports
            // to the same camera.
            ThumbnailListenerImpl listener = new ThumbnailListenerImpl(this, camera);
            if (thumbnail == null) {
                AsyncCommand directoryCommand = new EOSDirectoryTreeCommand(camera, 0, handle);
                directoryCommand.listener = new ResponseCallback() {
                    @Override
                    public void onResponse(AsyncCommand cmd) {
                        // If the directory command fails, nothing more is queued and the listener
                        // is never called.
                        if(cmd.status.code==0){
                            EOSDirectoryTreeCommand directoryCmd = (EOSDirectoryTreeCommand) cmd;
                            List<CameraItem> memoryCardFiles = directoryCmd.directoryItems;
                            // Only the first returned entry is used, and an empty list queues no
                            // download.
                            if(memoryCardFiles.size()!=0){
                                CameraItem memoryCardFile = memoryCardFiles.get(0);
                                if(memoryCardFile !=null){
                                    Objects.requireNonNull(listener);
                                    AsyncCommand downloadCmd = new EOSDownloadThumbCommand(listener.camera, memoryCardFile);
                                    downloadCmd.listener = listener;
                                    TaskQueue.instance.enqueue(downloadCmd);
                                }
                            }

                        }
                    }
                };
                // Only the directory command is queued here, so the download always comes after
                // its result.
                TaskQueue.instance.enqueue(directoryCommand);
            }else{
                AsyncCommand downloadCmd = new EOSDownloadThumbCommand(camera, thumbnail);
                downloadCmd.listener = listener;

                TaskQueue.instance.enqueue(downloadCmd);
            }
        }
    }
