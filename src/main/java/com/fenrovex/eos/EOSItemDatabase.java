/*
 * Keeps an in-memory list of a camera's directory items for one storage volume and builds browsing
 * views from it. allItems holds every known item. addItem, replaceItems, mergeItems and removeItem
 * route the items whose stream ref equals the current volume's handle into folderItems and
 * fileItems. On the way, addFileItem folds consecutive items of one shooting group into a single
 * listed entry and applies the optional DateFilter. groupItems turns fileItems into folder, rating
 * or date groups and caches the result with its type and order; addItem (for the current volume),
 * removeItem and replaceItems drop that cache. The EOSItem methods near the end wrap these views
 * in EOSItem lists and comparator-based sorts.
 */
package com.fenrovex.eos;

import enums.EnumCodes;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import util.BleUtil;

public class EOSItemDatabase
{
    /**
     * Every item known to the database, on any volume. Adds and removes lock on this list;
     * iterations in collectChildren, findItem and mergeItems do not.
     */
    public final LinkedList<CameraItem> allItems = new LinkedList<CameraItem>();
    /**
     * Listed files of the current volume, in arrival order. Grouped companions are folded into a
     * neighbour, so this can hold fewer entries than the volume has files.
     */
    public final LinkedList<CameraItem> fileItems = new LinkedList<CameraItem>();
    public final LinkedList<CameraItem> folderItems = new LinkedList<CameraItem>();
    public StorageVolume volume = null;
    public boolean childrenOnly;
    public int sortIndex = 0;
    /**
     * Last result of groupItems: first holds the SortOrder, second the DatabaseInfoType and third
     * the group list. Null means it must be rebuilt.
     */
    public CommandHandler cachedGrouping = null;
    /**
     * Optional filter applied in addFileItem. Its year field selects the test and its other fields
     * are that test's parameters.
     */
    public DateFilter dateFilter = null;

    /**
     * childrenOnly is false here, so mergeItems compares against allItems and never adds new
     * items.
     */
    public EOSItemDatabase() {
        this.childrenOnly = false;
    }

    public EOSItemDatabase(final StorageVolume volume, final DateFilter valueSnapshot) {
        this(volume, valueSnapshot, true);
    }

    public EOSItemDatabase(final StorageVolume volume, final DateFilter dateFilter, final boolean childrenOnly) {
        this();
        this.volume = volume;
        volume.isReady();
        if (dateFilter != null) {
            this.dateFilter = dateFilter;
        }
        this.childrenOnly = childrenOnly;
    }

    /**
     * Collapses runs of equal groupId into their first item, but only for storage types whose
     * GroupFilter flag is in set. Each item is compared with the last item kept, not with the
     * previous input. Example with CONTI_SHOT in set and type index 2: groupIds 7,7,7,8 give the
     * first 7 and the 8. A set containing NONE returns the same list object unchanged; set must
     * not be null.
     */
    public static List filterByGroup(final EnumSet<GroupFilter> set, final LinkedList linkedList) {
        if (set.contains(GroupFilter.EOS_GROUP_FILTER_NONE)) {
            return linkedList;
        }
        if (linkedList == null) {
            return null;
        }
        final LinkedList<CameraItem> list = new LinkedList<CameraItem>();
        for (final CameraItem next : (LinkedList<CameraItem>) linkedList) {
            boolean b = true;
            if (list.size() != 0) {
                final CameraItem cameraItem = list.getLast();
                // Index 1 and indexes not listed below fall to default, so those items are always
                // kept even when they share a group.
                if (!next.equals(cameraItem) && next.groupId == cameraItem.groupId) {
                    switch (EnumCodes.toIndex(next.storageType)) {
                        default: {
                            break;
                        }
                        case 5: {
                            final boolean positive = set.contains(GroupFilter.EOS_GROUP_FILTER_TIME_LAPSE);
                            b = !positive;
                            break;
                        }
                        case 4: {
                            final boolean positive2 = set.contains(GroupFilter.EOS_GROUP_FILTER_CREATIVE_SHOT);
                            b = !positive2;
                            break;
                        }
                        case 3:
                        case 2: {
                            final boolean positive3 = set.contains(GroupFilter.EOS_GROUP_FILTER_CONTI_SHOT);
                            b = !positive3;
                            break;
                        }
                        case 0: {
                            final boolean positive4 = set.contains(GroupFilter.EOS_GROUP_FILTER_RAW_AND_JPEG);
                            b = !positive4;
                            break;
                        }
                    }
                }
            }
            if (b) {
                list.add(next);
            }
        }
        return list;
    }

    /**
     * Duplicates are detected with equals() and ignored. Requires volume to be set, because its
     * handle is read for every new item.
     */
    public final void addItem(final CameraItem cameraItem) {
        synchronized (this.allItems) {
            if (this.allItems.contains(cameraItem)) {
                return;
            }
            this.allItems.add(cameraItem);
        }
        if (cameraItem.getStreamRef() == this.volume.handle) {
            if (cameraItem.mediaType == 0) {
                // DCIM and MISC are not listed as browsable folders. replaceItems also skips
                // EOSMISC and MUSIC, which this path does not.
                if (!cameraItem.fileName.equals("DCIM") && !cameraItem.fileName.equals("MISC")) {
                    this.folderItems.add(cameraItem);
                }
            }
            else if (!CameraItem.getExtension(cameraItem.fileName).equalsIgnoreCase("MRK")) {
                this.addFileItem(cameraItem);
            }
            // The cache is only dropped when the item lands on the current volume; items of other
            // volumes leave the groups unchanged.
            this.cachedGrouping = null;
        }
    }

    /**
     * Pairing looks only at the last listed file, so it depends on group members arriving back to
     * back; replaceItems sorts allItems first for this reason. Items rejected here still remain in
     * allItems.
     */
    public final void addFileItem(final CameraItem item) {
        boolean passesFilter = true;
        boolean keep;
        final EosFormat format = EosFormat.EOS_FORMAT_XML;
        final LinkedList<CameraItem> fileItems = this.fileItems;
        // Media type 4 items are listed only when their directory item name is AUDIO; any other
        // name drops them before pairing.
        if (item.mediaType == 4) {
            keep = SDK.GetDirectoryItemName(item.itemRef).equalsIgnoreCase("AUDIO");
            if (!keep) {
                return;
            }
        }
        else {
            keep = true;
        }
        // Items of the same group shot together are paired with the previous file
        if (!fileItems.isEmpty()) {
            final CameraItem cObject = fileItems.get(-1 + fileItems.size());
            // Pairing needs the same groupId, storageType 1 on both items, and a distinct object.
            // The previous item's extension then selects one of three cases.
            if (item != cObject && item.groupId == cObject.groupId && cObject.storageType == 1 && item.storageType == 1) {
                String extension = "";
                final int lastIndex = cObject.fileName.lastIndexOf(".");
                if (lastIndex != -1) {
                    extension = cObject.fileName.substring(lastIndex);
                }
                // Previous file is not jpg, hif or mp4: the new item replaces it in the list with
                // the previous one as its parent. If the previous one was XML, it becomes the
                // companion instead and the parent link is cleared.
                if (!extension.equalsIgnoreCase(".jpg") && !extension.equalsIgnoreCase(".hif") && !extension.equalsIgnoreCase(".mp4")) {
                    item.setParent(cObject);
                    fileItems.removeLast();
                    if (cObject.format == format) {
                        synchronized (item) {
                            item.companion = cObject;
                        }
                        item.setParent(null);
                    }
                }
                else if (!extension.equalsIgnoreCase(".jpg") && !extension.equalsIgnoreCase(".hif")) {
                    if (extension.equalsIgnoreCase(".mp4") && item.format == format) {
                        synchronized (cObject) {
                            cObject.companion = item;
                        }
                        keep = false;
                    }
                }
                else {
                    // Previous file is jpg or hif: it stays listed with the new item as its
                    // parent, and the new item is not listed itself.
                    cObject.setParent(item);
                    if (extension.equalsIgnoreCase(".jpg") && item.format == EosFormat.EOS_FORMAT_HDR_CR3) {
                        cObject.getParent().format = EosFormat.EOS_FORMAT_CR3;
                    }
                    keep = false;
                }
            }
        }
        if (keep) {
            final DateFilter dateFilter = this.dateFilter;
            if (dateFilter != null) {
                // Mode 1 treats dateFilter.month as a day count. Items with no created date cannot
                // pass.
                if (dateFilter.year == 1 && item.getCreatedDate() == null) {
                    passesFilter = false;
                }
                else if (dateFilter.year == 1) {
                    // Keep only items created within the given number of days up to the filter date
                    final Calendar filterDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    filterDay.setTime(dateFilter.date);
                    final Calendar createdDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    createdDay.setTime(item.getCreatedDate());
                    // Calendar fields 9 to 14 are AM_PM through MILLISECOND, so both calendars are
                    // truncated to the start of their UTC day.
                    int i = 9;
                    while (i <= 14) {
                        filterDay.clear(i);
                        createdDay.clear(i);
                        ++i;
                    }
                    if (createdDay.after(filterDay)) {
                        passesFilter = false;
                    }
                    else {
                        // Field 5 is DATE, so the window opens month days before the filter day,
                        // inclusive at both ends. Example: filter day 10 with month 3 accepts days
                        // 7 to 10.
                        filterDay.add(5, dateFilter.month * -1);
                        if (filterDay.compareTo(createdDay) > 0) {
                            passesFilter = false;
                        }
                    }
                }
                else if (dateFilter.year == 2) {
                    // Mode 2 compares dateFilter.day with BleUtil.toIndex of the item's priority.
                    // The value 6 instead accepts any item whose index is not 0.
                    final int third = dateFilter.day;
                    if (third != 6) {
                        if (third != BleUtil.toIndex(item.getPriority())) {
                            passesFilter = false;
                        }
                    }
                    else if (BleUtil.toIndex(item.getPriority()) == 0) {
                        passesFilter = false;
                    }
                }
                else if (dateFilter.year == 3) {
                    // Mode 3 drops the low four bits of objectId and keeps items whose result lies
                    // in the range hour to minute, inclusive. Example: objectId 0x1234 is tested
                    // as 0x1230.
                    final int n = item.objectId & 0xFFFFFFF0;
                    if (n < dateFilter.hour || dateFilter.minute < n) {
                        passesFilter = false;
                    }
                }
            }
            keep = passesFilter;
        }
        if (keep) {
            fileItems.add(item);
        }
    }

    /**
     * Returns ERROR_NONE without any work when the volume is unchanged. Otherwise it validates the
     * camera and newVolume, queues a directory-tree listing of newVolume and returns ERROR_NONE
     * once queued; this.volume is not assigned here.
     */
    public final CameraErrorCode changeVolume(final StorageVolume newVolume) {
        final CameraErrorCode result = CameraErrorCode.ERROR_NONE;
        if (this.volume != newVolume) {
            final EOSCamera camera = EOSCore.instance.camera;
            CameraErrorCode error;
            try {
                final CameraErrorCode unavailable = CameraErrorCode.ERROR_CAMERA_UNAVAILABLE;
                SdkException.throwIfNullWithError(unavailable, camera);
                SdkException.throwIf(!camera.connected, unavailable);
                SdkException.throwIfNullWithError(new CameraErrorCode(268436225), newVolume);
                final AsyncCommand command = new EOSDirectoryTreeCommand(camera, newVolume.handle, 0L);
                command.listener = new CameraEventHandler2(this, 2, newVolume);
                TaskQueue.instance.enqueue(command);
                return result;
            }
            catch (SdkException ex) {
                error = ex.error;
            }
            catch (Exception ex) {
                // Any failure other than an SdkException is reported as ERROR_COMMON_5.
                error = CameraErrorCode.ERROR_COMMON_5;
            }
            return error;
        }
        return result;
    }

    /**
     * Recursively appends to list the item whose itemRef is n, plus every item whose thumb ref is
     * n, descending into folders. Each nested folder is added on its own recursion through the
     * itemRef match, so the result holds folder n, its subfolders and all their files.
     */
    public final void collectChildren(final LinkedList list, final long n) {
        for (final CameraItem cameraItem : this.allItems) {
            if (n == cameraItem.getThumbRef()) {
                if (cameraItem.mediaType == 0) {
                    this.collectChildren(list, cameraItem.itemRef);
                }
                else {
                    list.add(cameraItem);
                }
            }
            if (n == cameraItem.itemRef) {
                list.add(cameraItem);
            }
        }
    }

    /**
     * Linear search of allItems; returns the first match by itemRef, or null.
     */
    public final CameraItem findItem(final long n) {
        for (final CameraItem cameraItem : this.allItems) {
            if (cameraItem.itemRef == n) {
                return cameraItem;
            }
        }
        return null;
    }

    /**
     * Returns the cached grouping when its type matches, re-sorting it in place if only the order
     * differs. Otherwise it rebuilds and caches the groups. Any exception while building clears
     * the cache and returns null.
     */
    public final CommandHandler groupItems(final DatabaseInfoType databaseInfoType, final SortOrder sortOrder) {
        try {
            final CommandHandler cached = this.cachedGrouping;
            if (cached != null && (DatabaseInfoType) cached.second == databaseInfoType) {
                if ((SortOrder) cached.first != sortOrder) {
                    Collections.sort((LinkedList) cached.third, new GroupComparator(databaseInfoType, sortOrder));
                    this.cachedGrouping.first = sortOrder;
                }
                return this.cachedGrouping;
            }
            final LinkedList<CameraItem> fileItems = this.fileItems;
            final LinkedList list;
            if (databaseInfoType == DatabaseInfoType.EOS_DATABASE_INFO_DIRECTORY) {
                final LinkedList<FolderGroup> folders = new LinkedList<FolderGroup>();
                final Iterator<CameraItem> iterator = this.folderItems.iterator();
                while (iterator.hasNext()) {
                    final CameraItem cameraItem = iterator.next();
                    String s = cameraItem.fileName;
                    // A folder named REEL... (any case) with a nonzero thumb ref is named
                    // parentName/folderName when the SDK lookup succeeds. getItemListFolder must
                    // be given that combined name.
                    if (s != null && s.toUpperCase().startsWith("REEL") && cameraItem.getThumbRef() != 0L) {
                        final SDK.ObjectContainer container = new SDK.ObjectContainer();
                        if (SDK.EdsGetDirectoryItemInfo(cameraItem.getThumbRef(), container) == 0) {
                            final SDK.DirectoryItemInfo directoryItemInfo = (SDK.DirectoryItemInfo) container.getObject();
                            if (directoryItemInfo.mFileName != null) {
                                s = directoryItemInfo.mFileName + "/" + cameraItem.fileName;
                            }
                        }
                    }
                    final FolderGroup folderGroup = new FolderGroup();
                    // Each folder group retains its directory ref through the SDK.
                    SDK.EdsRetain(folderGroup.ref = cameraItem.itemRef);
                    folderGroup.name = s;
                    folderGroup.children = new LinkedList<CameraItem>();
                    folders.add(folderGroup);
                }
                final Iterator<CameraItem> fileIterator = fileItems.iterator();
                FolderGroup lastGroup = null;
                long lastThumbRef = 0L;
                // Files are attached to the folder whose ref equals their thumb ref. lastThumbRef
                // skips the search while consecutive files share a folder, and files with no
                // matching folder are left out of every group.
                while (fileIterator.hasNext()) {
                    final CameraItem file = fileIterator.next();
                    final long thumbRef = file.getThumbRef();
                    if (lastThumbRef != thumbRef) {
                        final Iterator<FolderGroup> groupIterator = folders.iterator();
                        while (groupIterator.hasNext()) {
                            final FolderGroup group = groupIterator.next();
                            if (thumbRef == group.ref) {
                                group.children.add(file);
                                lastGroup = group;
                                lastThumbRef = thumbRef;
                                break;
                            }
                        }
                    }
                    else {
                        lastGroup.children.add(file);
                    }
                }
                list = folders;
            }
            else if (databaseInfoType == DatabaseInfoType.EOS_DATABASE_INFO_RATING) {
                final LinkedList<DirectoryEntries> ratingGroups = new LinkedList<DirectoryEntries>();
                // Six buckets, one per BleUtil index 0 to 5, each labelled with BleUtil.fromIndex
                // of its index. Priority 7 is left out, and an index outside 0 to 5 throws, which
                // ends in a null result.
                final DirectoryEntries[] buckets = { null, null, null, null, null, null };
                int i = 0;
                while (i < 6) {
                    final int f = BleUtil.fromIndex(i);
                    final DirectoryEntries directoryEntries = new DirectoryEntries();
                    directoryEntries.count = f;
                    directoryEntries.entries = new LinkedList<CameraItem>();
                    buckets[i] = directoryEntries;
                    ratingGroups.add(directoryEntries);
                    ++i;
                }
                final Iterator<CameraItem> fileIterator = fileItems.iterator();
                while (fileIterator.hasNext()) {
                    final CameraItem file = fileIterator.next();
                    if (file.getPriority() != 7) {
                        buckets[BleUtil.toIndex(file.getPriority())].entries.add(file);
                    }
                }
                list = ratingGroups;
            }
            else {
                final Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                final LinkedList<ListBuffer> dateGroups = new LinkedList<ListBuffer>();
                // -1 means the month or day is ignored when grouping
                int monthFlag;
                int dayFlag;
                // YEAR_MONTH ignores the day and YEAR ignores month and day; any other type, such
                // as YEAR_MONTH_DAY, groups by full day. All dates are read in UTC.
                if (databaseInfoType == DatabaseInfoType.EOS_DATABASE_INFO_DATE_YEAR_MONTH) {
                    monthFlag = 0;
                    dayFlag = -1;
                }
                else if (databaseInfoType != DatabaseInfoType.EOS_DATABASE_INFO_DATE_YEAR) {
                    monthFlag = 0;
                    dayFlag = 0;
                }
                else {
                    monthFlag = -1;
                    dayFlag = -1;
                }
                ListBuffer listBuffer = null;
                int year = 0;
                int month = 0;
                int day = 0;
                // Items without a created date are not grouped. Example for YEAR_MONTH: files from
                // day 5 and day 20 of one month share a group whose position is -1.
                for (final CameraItem file : fileItems) {
                    final Date time = file.getCreatedDate();
                    if (time == null) {
                        continue;
                    }
                    instance.setTime(time);
                    final int itemYear = instance.get(1);
                    // Calendar.MONTH is zero-based, so 1 is added to store months 1 to 12.
                    final int itemMonth = instance.get(2) + 1;
                    final int itemDay = instance.get(5);
                    // Fast path: the item falls in the same group as the previous one. Otherwise
                    // every group is searched, and a new group is made only when none matches.
                    if (itemYear == year && (monthFlag == -1 || itemMonth == month) && (dayFlag == -1 || itemDay == day)) {
                        listBuffer.items.add(file);
                        continue;
                    }
                    boolean found = false;
                    for (final ListBuffer candidate : dateGroups) {
                        if (candidate.capacity == itemYear && (monthFlag == -1 || candidate.size == itemMonth) && (dayFlag == -1 || candidate.position == itemDay)) {
                            candidate.items.add(file);
                            month = candidate.size;
                            year = candidate.capacity;
                            found = true;
                            day = candidate.position;
                            listBuffer = candidate;
                            break;
                        }
                    }
                    if (!found) {
                        time.getTime();
                        if (monthFlag == -1) {
                            month = -1;
                        }
                        else {
                            month = itemMonth;
                        }
                        if (dayFlag == -1) {
                            day = -1;
                        }
                        else {
                            day = itemDay;
                        }
                        listBuffer = new ListBuffer();
                        listBuffer.capacity = itemYear;
                        listBuffer.size = month;
                        listBuffer.position = day;
                        (listBuffer.items = new LinkedList<CameraItem>()).add(file);
                        dateGroups.add(listBuffer);
                        year = itemYear;
                    }
                }
                list = dateGroups;
            }
            // The same comparator type re-sorts cached groups above, so a fresh build and a
            // re-sort give the same order.
            Collections.sort(list, new GroupComparator(databaseInfoType, sortOrder));
            final CommandHandler grouping = new CommandHandler(2);
            grouping.first = sortOrder;
            grouping.second = databaseInfoType;
            grouping.third = list;
            this.cachedGrouping = grouping;
        }
        catch (Exception ex) {
            this.cachedGrouping = null;
        }
        return this.cachedGrouping;
    }

    /**
     * Returns the listed files whose groupId equals n, or null rather than an empty list when none
     * match.
     */
    public final LinkedList itemsOfType(final int n) {
        final LinkedList<CameraItem> list = new LinkedList<CameraItem>();
        for (final CameraItem cameraItem : this.fileItems) {
            if (cameraItem.groupId == n) {
                list.add(cameraItem);
            }
        }
        if (list.size() > 0) {
            return list;
        }
        return null;
    }

    /**
     * Sorts in place; replaceItems relies on this order for addFileItem's pairing.
     */
    public void sortItems(final LinkedList linkedList) {
        Collections.sort(linkedList, new ImageItemComparator(SortOrder.EOS_ORDER_LOW_TO_HIGH, 2));
    }

    /**
     * Every call drops the cached grouping, even for a null item.
     */
    public final void removeItem(final CameraItem item) {
        if (item != null) {
            synchronized (this.allItems) {
                this.allItems.remove(item);
            }
            if (item.getStreamRef() == this.volume.handle) {
                if (item.mediaType == 0) {
                    this.folderItems.remove(item);
                }
                else {
                    final int index = this.fileItems.indexOf(item);
                    if (index != -1) {
                        // A listed file with a parent is replaced in the same slot by that parent
                        // while the parent is still in allItems. If the parent is gone, the file
                        // is removed outright.
                        final CameraItem parent = item.getParent();
                        if (parent != null) {
                            if (!this.allItems.contains(parent)) {
                                item.setParent(null);
                                this.fileItems.remove(index);
                            }
                            else {
                                // Keeps the upper 16 bits of the parent's image quality and sets
                                // the lower 16 to 0xFF0F. Example: 0x00130000 becomes 0x0013FF0F.
                                final int n = 0xFF0F | (parent.getImageQuality() & 0xFFFF0000);
                                synchronized (parent) {
                                    parent.imageQuality = n;
                                }
                                // The parent takes the removed item's shooting time only if it has
                                // none. Its createdDate ends up equal to that time in every case.
                                final Date shootingTime = item.getShootingTime();
                                if (shootingTime != null && parent.getShootingTime() == null) {
                                    synchronized (parent) {
                                        parent.shootingTime = shootingTime;
                                        if (parent.createdDate != null) {
                                            parent.createdDate = shootingTime;
                                        }
                                    }
                                    synchronized (parent) {
                                        parent.createdDate = shootingTime;
                                    }
                                }
                                this.fileItems.set(index, parent);
                            }
                        }
                        else {
                            this.fileItems.remove(index);
                        }
                    }
                    else {
                        // A file that was not listed was folded into another entry. Unless it is
                        // jpg or hif, listed files of its group (storageType 1 on both) have their
                        // parent link cleared.
                        String extension = "";
                        final int lastIndex = item.fileName.lastIndexOf(".");
                        if (lastIndex != -1) {
                            extension = item.fileName.substring(lastIndex);
                        }
                        if (!extension.equalsIgnoreCase(".jpg") && !extension.equalsIgnoreCase(".hif")) {
                            for (final CameraItem cameraItem : this.fileItems) {
                                if (cameraItem != item && cameraItem.groupId == item.groupId && cameraItem.storageType == 1 && item.storageType == 1 && cameraItem.getParent() != null) {
                                    cameraItem.setParent(null);
                                }
                            }
                        }
                    }
                }
            }
        }
        this.cachedGrouping = null;
    }

    /**
     * Rebuilds everything from list, which may be null and then empties the database. Requires
     * volume and EOSCore.instance.camera to be set.
     */
    public final void replaceItems(final List list) {
        this.cachedGrouping = null;
        synchronized (this.allItems) {
            this.allItems.clear();
            if (list != null) {
                this.allItems.addAll(list);
            }
        }
        this.fileItems.clear();
        this.folderItems.clear();
        final LinkedList<CameraItem> items = this.allItems;
        this.sortItems(items);
        for (final CameraItem next : items) {
            if (next.getStreamRef() != this.volume.handle) {
                continue;
            }
            if (next.mediaType == 0) {
                if (!next.fileName.equals("DCIM") && !next.fileName.equals("MISC") && !next.fileName.equals("EOSMISC") && !next.fileName.equals("MUSIC")) {
                    this.folderItems.add(next);
                }
            }
            else {
                final String extension = CameraItem.getExtension(next.fileName);
                if (extension.equalsIgnoreCase("MRK") || extension.equalsIgnoreCase("FI2")) {
                    continue;
                }
                this.addFileItem(next);
            }
        }
        // In camera mode 5, XML-format files are removed after the build. The loop walks a clone
        // because removeItem edits fileItems.
        if (EOSCore.instance.camera.getCameraMode() == 5) {
            for (final CameraItem next2 : (LinkedList<CameraItem>) this.fileItems.clone()) {
                if (next2.format == EosFormat.EOS_FORMAT_XML) {
                    this.removeItem(next2);
                }
            }
        }
    }

    /**
     * Sorts list in place and returns the same object.
     */
    public List sortBy(final SortOrder sortOrder, final List list) {
        Collections.sort(list, new ImageItemComparator(sortOrder, 1));
        return list;
    }

    /**
     * Syncs the database with a fresh listing, matched by itemId. Matched items take the incoming
     * refs; stale candidates are removed and returned. Unmatched incoming items are added only
     * when childrenOnly is set. Example, childrenOnly: existing ids 1, 2, 3 and incoming 2, 4
     * refresh 2, remove and return 1 and 3, and add 4.
     */
    public final LinkedList mergeItems(final long n, final List list) {
        final LinkedList<CameraItem> candidates = new LinkedList<CameraItem>();
        final LinkedList<CameraItem> matched = new LinkedList<CameraItem>();
        final LinkedList<CameraItem> toAdd = new LinkedList<CameraItem>();
        if (!this.childrenOnly) {
            candidates.addAll(this.allItems);
        }
        else {
            this.collectChildren(candidates, n);
        }
        for (final CameraItem cameraItem : (List<CameraItem>) list) {
            boolean found = false;
            for (final CameraItem next : candidates) {
                if (cameraItem.itemId != next.itemId) {
                    continue;
                }
                next.setItemRef(cameraItem.itemRef);
                next.setThumbRef(cameraItem.getThumbRef());
                final long streamRef = cameraItem.getStreamRef();
                // The new stream ref is retained before the old one is released, so a ref shared
                // by both keeps its count above zero.
                if (streamRef != 0L) {
                    SDK.EdsRetain(streamRef);
                }
                if (next.streamRef != 0L) {
                    SDK.EdsRelease(next.streamRef);
                }
                next.streamRef = streamRef;
                matched.add(next);
                found = true;
                break;
            }
            if (this.childrenOnly && !found) {
                toAdd.add(cameraItem);
            }
        }
        candidates.removeAll(matched);
        final Iterator<CameraItem> staleIterator = candidates.iterator();
        while (staleIterator.hasNext()) {
            this.removeItem(staleIterator.next());
        }
        final Iterator<CameraItem> toAddIterator = toAdd.iterator();
        while (toAddIterator.hasNext()) {
            this.addItem(toAddIterator.next());
        }
        return candidates;
    }

    // ---- old API (EOSItem callers) ----
    // The older image screens ask for EOSItems; they get one EOSItem per directory item, kept by
    // item ref so that download states and paths stay with it.
    private final HashMap<Long, EOSItem> eosItems = new HashMap<>();

    /**
     * Converts each item once per itemRef and reuses the cached EOSItem afterwards. Null
     * conversions are skipped and not cached. A null files gives an empty list.
     */
    List<EOSItem> toEOSItems(List<?> files) {
        List<EOSItem> list = new ArrayList<>();
        if (files != null) {
            for (Object object : files) {
                CameraItem file = (CameraItem) object;
                EOSItem item;
                synchronized (eosItems) {
                    item = eosItems.get(file.itemRef);
                    if (item == null) {
                        item = EOSCamera.toEOSItem(file);
                        if (item != null) {
                            eosItems.put(file.itemRef, item);
                        }
                    }
                }
                if (item != null) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * The groups of one kind, in the order the last getDatabaseInfo asked for.
     */
    List<?> groupsOf(DatabaseInfoType type) {
        // Reuses the cached order only when the cache holds this type. Otherwise it asks for
        // LOW_TO_HIGH, which rebuilds and replaces the cache with this type.
        CommandHandler cached = cachedGrouping;
        SortOrder order = cached != null && cached.second == type ? (SortOrder) cached.first : SortOrder.EOS_ORDER_LOW_TO_HIGH;
        CommandHandler grouping = groupItems(type, order);
        return grouping != null ? grouping.getInfoList() : new LinkedList<>();
    }

    public CommandHandler getDatabaseInfo(DatabaseInfoType type, SortOrder order) {
        return groupItems(type, order);
    }

    /**
     * itemsOfType may return null; toEOSItems turns that into an empty list.
     */
    public List<EOSItem> getItemListGroup(int groupId) {
        return toEOSItems(itemsOfType(groupId));
    }

    /**
     * Returns the first folder whose name matches exactly. filter must not be null, because
     * filterByGroup calls contains on it.
     */
    public List<EOSItem> getItemListFolder(String name, EnumSet<GroupFilter> filter) {
        for (Object group : groupsOf(DatabaseInfoType.EOS_DATABASE_INFO_DIRECTORY)) {
            FolderGroup folder = (FolderGroup) group;
            if (folder.name != null && folder.name.equals(name)) {
                return toEOSItems(filterByGroup(filter, folder.children));
            }
        }
        return new ArrayList<>();
    }

    public List<EOSItem> getItemListRating(EOSItem.RatingValue rating, EnumSet<GroupFilter> filter) {
        for (Object group : groupsOf(DatabaseInfoType.EOS_DATABASE_INFO_RATING)) {
            DirectoryEntries bucket = (DirectoryEntries) group;
            if (bucket.getRating() == rating) {
                return toEOSItems(filterByGroup(filter, bucket.entries));
            }
        }
        return new ArrayList<>();
    }

    /**
     * Always groups by full day, so calling this replaces a cached grouping of another type.
     */
    public List<EOSItem> getItemListDate(int year, int month, int day, EnumSet<GroupFilter> filter) {
        for (Object group : groupsOf(DatabaseInfoType.EOS_DATABASE_INFO_DATE_YEAR_MONTH_DAY)) {
            ListBuffer date = (ListBuffer) group;
            if (date.getYear() == year && date.getMonth() == month && date.getDay() == day) {
                return toEOSItems(filterByGroup(filter, date.items));
            }
        }
        return new ArrayList<>();
    }

    public List<EOSItem> sortItemListFileNumber(final SortOrder order, List<EOSItem> list) {
        Collections.sort(list, new Comparator<EOSItem>() {
            @Override
            public int compare(EOSItem a, EOSItem b) {
                int result = Integer.compare(a.getFileNumber(), b.getFileNumber());
                // Any order other than HIGH_TO_LOW sorts ascending.
                return order == SortOrder.EOS_ORDER_HIGH_TO_LOW ? -result : result;
            }
        });
        return list;
    }

    public List<EOSItem> sortItemListRating(final SortOrder order, List<EOSItem> list) {
        Collections.sort(list, new Comparator<EOSItem>() {
            @Override
            public int compare(EOSItem a, EOSItem b) {
                int result = Integer.compare(a.getRating().getIntValue(), b.getRating().getIntValue());
                if (result == 0) {
                    result = Integer.compare(a.getFileNumber(), b.getFileNumber());
                }
                // Negating the whole result also reverses the file-number tie-break.
                return order == SortOrder.EOS_ORDER_HIGH_TO_LOW ? -result : result;
            }
        });
        return list;
    }

    /**
     * By shooting time; items without one come first.
     */
    public List<EOSItem> sortItemListDate(final SortOrder order, List<EOSItem> list) {
        Collections.sort(list, new Comparator<EOSItem>() {
            @Override
            public int compare(EOSItem a, EOSItem b) {
                Date first = a.getShootingTime();
                Date second = b.getShootingTime();
                // With HIGH_TO_LOW the negated result puts items without a shooting time last
                // instead of first.
                int result = first == null ? (second == null ? 0 : -1) : (second == null ? 1 : first.compareTo(second));
                if (result == 0) {
                    result = Integer.compare(a.getFileNumber(), b.getFileNumber());
                }
                return order == SortOrder.EOS_ORDER_HIGH_TO_LOW ? -result : result;
            }
        });
        return list;
    }

    public EOSStorageInfo getTargetStorage() {
        StorageVolume current = volume;
        return current != null ? EOSCamera.toStorageInfo(current) : null;
    }

    public EOSError changeTargetStorage(EOSStorageInfo storage) {
        EOSCamera camera = EOSCore.instance.camera;
        // With no camera, null is passed on. changeVolume returns ERROR_NONE if volume is already
        // null; otherwise it reports the camera as unavailable.
        return EOSCamera.toEOSError(changeVolume(camera != null ? camera.findVolume(storage) : null));
    }

    /**
     * Which database changes are announced (EOSEvent.EOS_ITEM_DATABASE_* bits).
     */
    public void setFilterNotifyChangeInfo(int mask) {
        // Only stored here, in sortIndex.
        sortIndex = mask;
    }
    // ---- end of old API ----
}
