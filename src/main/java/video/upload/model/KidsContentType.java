/*
 * Two-value yes/no setting for kids content, each value carrying its madeForKids boolean.
 */
package video.upload.model;

public enum KidsContentType {
    KIDS_CONTENTS_YES(true),
    KIDS_CONTENTS_NO(false);

    public final boolean madeForKids;

    KidsContentType(boolean madeForKids) {
        this.madeForKids = madeForKids;
    }
}
