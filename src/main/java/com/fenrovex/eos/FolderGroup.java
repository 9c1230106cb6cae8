package com.fenrovex.eos;

import java.util.LinkedList;

/**
 * One folder of EOSItemDatabase.groupItems(EOS_DATABASE_INFO_DIRECTORY): the folder's retained ref,
 * its display name and the files in it.
 */
public final class FolderGroup {
    public long ref;
    public String name;
    public LinkedList<CameraItem> children;

    // The old API's name (EOSItemDatabase.EOSFolderInfo).
    public String getName() {
        return name;
    }
}
