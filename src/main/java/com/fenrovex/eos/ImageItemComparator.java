/*
 * Comparator for camera items with a key chosen by sortMode: 0 creation date, 1 file name, 2
 * object id, any other value priority then date. Date ties go to the file name when both items are
 * initialized and named, and otherwise to the index. The result is negated unless order is
 * EOS_ORDER_LOW_TO_HIGH.
 */
package com.fenrovex.eos;

import java.util.Comparator;

import u1.AudioLevelMapper;

public final class ImageItemComparator implements Comparator {
    public final int sortMode;
    public final SortOrder order;

    public ImageItemComparator(SortOrder sortOrder, int mode) {
        this.sortMode = mode;
        this.order = sortOrder;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        CameraItem item = (CameraItem) obj;
        CameraItem item2 = (CameraItem) obj2;
        int result;
        // Before the final negation a null sorts after any item, so nulls come last in low-to-high
        // order and first otherwise.
        if (item == null && item2 == null) {
            result = 0;
        } else if (item == null && item2 != null) {
            result = 1;
        } else if (item != null && item2 == null) {
            result = -1;
        } else {
            switch (this.sortMode) {
                case 0:
                    result = item.getCreatedDate().compareTo(item2.getCreatedDate());
                    if (result == 0) {
                        if (item.initialized && item2.initialized) {
                            String fileName = item.fileName;
                            if (fileName != null && item2.fileName != null) {
                                // Upper-casing makes the compare ignore case: with equal dates,
                                // img_2.jpg and IMG_10.JPG compare as IMG_2.JPG against
                                // IMG_10.JPG, and '2' > '1' puts IMG_10.JPG first.
                                result = fileName.toUpperCase().compareTo(item2.fileName.toUpperCase());
                                break;
                            }
                        }
                        // Used when either item is uninitialized or has no name; the lower index
                        // sorts first.
                        result = item.index - item2.index;
                    }
                    break;
                case 1:
                    if (item.initialized && item2.initialized) {
                        String fileName = item.fileName;
                        if (fileName != null && item2.fileName != null) {
                            result = fileName.toUpperCase().compareTo(item2.fileName.toUpperCase());
                            break;
                        }
                    }
                    result = item.index - item2.index;
                    break;
                case 2:
                    result = Integer.compare(item.objectId, item2.objectId);
                    break;
                default:
                    {
                        // orderOf maps each priority to a rank; for example, ranks 1 and 3 give
                        // -2, so the first item comes first without checking dates.
                        int priority = AudioLevelMapper.orderOf(item.getPriority());
                        int priority2 = AudioLevelMapper.orderOf(item2.getPriority());
                        if (priority != priority2) {
                            result = priority - priority2;
                            break;
                        }
                        result = item.getCreatedDate().compareTo(item2.getCreatedDate());
                        if (result == 0) {
                            if (item.initialized && item2.initialized) {
                                String fileName = item.fileName;
                                if (fileName != null && item2.fileName != null) {
                                    result = fileName.toUpperCase().compareTo(item2.fileName.toUpperCase());
                                    break;
                                }
                            }
                            result = item.index - item2.index;
                        }
                        break;
                    }
            }
        }
        // Any order other than EOS_ORDER_LOW_TO_HIGH reverses every key, including where nulls go.
        if (this.order == SortOrder.EOS_ORDER_LOW_TO_HIGH) {
            return result;
        }
        return -result;
    }
}
