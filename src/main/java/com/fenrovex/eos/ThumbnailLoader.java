package com.fenrovex.eos;

import java.util.List;
import java.util.Objects;

public class ThumbnailLoader implements CommandCallback {
        public final long handle;
        public final Object value;

        public ThumbnailLoader(long handle, Object value) {
            this.handle = handle;
            this.value = value;
        }

        // Downloads the thumbnail; if the file is not known yet, its directory entry is fetched first.
        @Override
        public void onComplete(Command command) {
            EOSCamera camera = ((CameraCommand) command).camera;
            // A missing database is handled the same way as a file the database does not know yet.
            CameraFile thumbnail = camera.getDatabase() != null ? camera.getDatabase().getFile(handle) : null;
            EOSCamera.ThumbnailListener listener = new ThumbnailListenerImpl(this, camera);
            if (thumbnail == null) {
                // Looks up the entry for this handle so there is a file to download.
                Command directoryCommand = new EOSDirectoryTreeCommand(camera, 0, handle);
                directoryCommand.callback = new CommandCallback() {
                    @Override
                    public void onComplete(Command cmd) {
                        // On a nonzero error code nothing is downloaded and no callback is
                        // reached.
                        if(cmd.result.errorCode==0){
                            EOSDirectoryTreeCommand directoryCmd = (EOSDirectoryTreeCommand) cmd;
                            List<CameraFile> memoryCardFiles = directoryCmd.files;
                            if(memoryCardFiles.size()!=0){
                                // Only the first returned entry is used, and an empty list ends
                                // the request.
                                CameraFile memoryCardFile = memoryCardFiles.get(0);
                                if(memoryCardFile !=null){
                                    // The cast always holds, since the listener is built as this
                                    // type above.
                                    ThumbnailListenerImpl listenerImpl = (ThumbnailListenerImpl) listener;
                                    Objects.requireNonNull(listenerImpl);
                                    Command downloadCmd = new EOSDownloadThumbCommand(listenerImpl.camera, memoryCardFile);
                                    downloadCmd.callback = new DownloadCallback(listenerImpl);
                                    // Queued from the directory callback, so the download only
                                    // starts after the lookup completes.
                                    CommandQueue.queue.enqueue(downloadCmd);
                                }
                            }

                        }
                    }
                };
                CommandQueue.queue.enqueue(directoryCommand);
            }else{
                Command downloadCmd = new EOSDownloadThumbCommand(camera, thumbnail);
                downloadCmd.callback = new DownloadCallback((ThumbnailListenerImpl) listener);

                CommandQueue.queue.enqueue(downloadCmd);
            }
        }
    }
