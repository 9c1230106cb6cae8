package com.fenrovex.eos;

import java.util.LinkedList;

/**
 * One rating bucket of EOSItemDatabase.groupItems(EOS_DATABASE_INFO_RATING): count is the bucket's
 * priority value (1 unrated, 2..6 ratings 1..5) and entries the files with that priority.
 */
public final class DirectoryEntries {
    public int count;
    public LinkedList<CameraItem> entries;

    // The old API's view (EOSItemDatabase.EOSRatingInfo): the rating of the bucket.
    public EOSItem.RatingValue getRating() {
        return EOSItem.RatingValue.valueOf(count - 1);
    }
}
