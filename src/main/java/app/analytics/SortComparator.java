package app.analytics;

import java.io.File;
import java.util.Comparator;

import com.fenrovex.eos.CameraItem;

import app.image.GalleryManager;

/**
 * The orders the app sorts its lists in, chosen by kind:
 * <ul>
 * <li>1: files, oldest first (last-modified time, then name), so index 0 is the one to drop when
 * a folder is over its cap (error report files).</li>
 * <li>4: files by name (the GPS log files, whose names carry their start time).</li>
 * <li>5: camera items of a split movie by their part number (GalleryManager.parseSequenceNumber).</li>
 * </ul>
 * Any other kind compares the string forms.
 */
public final class SortComparator implements Comparator<Object> {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (this.kind) {
            case 1: {
                File first = (File) a;
                File second = (File) b;
                int byTime = Long.compare(first.lastModified(), second.lastModified());
                return byTime != 0 ? byTime : first.getName().compareTo(second.getName());
            }
            case 4:
                return ((File) a).getName().compareTo(((File) b).getName());
            case 5:
                return Integer.compare(GalleryManager.parseSequenceNumber((CameraItem) a),
                        GalleryManager.parseSequenceNumber((CameraItem) b));
            default:
                return String.valueOf(a).compareTo(String.valueOf(b));
        }
    }
}
