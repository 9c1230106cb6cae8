/*
 * Keeps a synchronized history of download batches: each list handed to addDownloadList becomes
 * one CCDownloadGroup, and its items are stamped with the group index and their own position.
 * Later, updateDownloadHistoryList uses those two stamps to put a finished CCDownloadItem back
 * into its slot and, when the item has a save path, counts it by file extension in a
 * CCHistoryCounter. The counter is created lazily on the first update, so getHistCounter returns
 * null until then; clearAllHistory empties the groups and zeroes the counter but keeps the counter
 * object.
 */
package jp.co.fenrovex.ic.cameraconnect.download;

import java.util.ArrayList;
import java.util.Date;

public class CCDownloadHistory {
    /**
     * Per-extension tallies of saved items; only updateHistcount raises them and clearAllNum
     * resets them, both called from the enclosing history.
     */
    public class CCHistoryCounter {
        int mJpgNum = 0;
        int mCr2Num = 0;
        int mCr3Num = 0;
        int mMp4Num = 0;
        int mMovNum = 0;

        CCHistoryCounter() {
            clearAllNum();
        }

        public int getJpgNum() {
            return mJpgNum;
        }
        public int getCr2Num() {
            return mCr2Num;
        }
        public int getCr3Num() {
            return mCr3Num;
        }
        public int getMp4Num() {
            return mMp4Num;
        }
        public int getMovNum() {
            return mMovNum;
        }

        private void clearAllNum() {
            mJpgNum = 0;
            mCr2Num = 0;
            mCr3Num = 0;
            mMp4Num = 0;
            mMovNum = 0;
        }

        /**
         * Compares the extension including its dot and ignoring case, so "IMG_0001.jpg" gives
         * ".jpg" and raises mJpgNum; extensions outside the five listed are not counted.
         */
        private void updateHistcount(CCDownloadItem downloadItem) {
            String extension = downloadItem.getDLItemFileType();
            if (extension.equalsIgnoreCase(".JPG")) {
                mJpgNum++;
            } else if (extension.equalsIgnoreCase(".CR2")) {
                mCr2Num++;
            } else if (extension.equalsIgnoreCase(".CR3")) {
                mCr3Num++;
            } else if (extension.equalsIgnoreCase(".MP4")) {
                mMp4Num++;
            } else if (extension.equalsIgnoreCase(".MOV")) {
                mMovNum++;
            }
        }
    }

    public class CCDownloadGroup {
        private Date mDownloadDate = null;
        private Date mDownloadEndDate = null;
        /**
         * Holds the list passed to addDownloadItemList itself, not a copy, so the caller and the
         * group share one list.
         */
        private ArrayList<CCDownloadItem> mDownloadItemList = new ArrayList<>();

        public Date getDownloadDate() {
            return mDownloadDate;
        }

        public void setDownloadDate(Date data) {
            mDownloadDate = data;
        }

        public void setDownloadEndDate(Date data) {
            mDownloadEndDate = data;
        }

        /**
         * ダウンロード開始から終了までの時間を返す
         *
         * @return 開始から終了までの時間(mSec)
         */
        public long getElapsedDownloadGroupTime() {
            // Returns 0 until both dates are set; for a start at 1000 ms and an end at 4500 ms it
            // returns 3500.
            long ret = 0L;
            if ((mDownloadDate != null) && (mDownloadEndDate != null)) {
                long endTime = mDownloadEndDate.getTime();
                long startTime = mDownloadDate.getTime();
                ret = endTime - startTime;
            }
            return ret;
        }

        public int getCount() {
            return mDownloadItemList.size();
        }

        public void addDownloadItemList(ArrayList<CCDownloadItem> downloadList ) {
            // Replaces the current list with the given one rather than appending to it.
            mDownloadItemList = downloadList;
        }

        public void updateDownloadItemList(int pos, CCDownloadItem downloadItem ) {
            // pos must be within the current list size; set replaces the element at pos and does
            // not insert.
            mDownloadItemList.set(pos,downloadItem);
        }

        public CCDownloadItem getDownloadItem(int pos ){
            return mDownloadItemList.get(pos);
        }

        public ArrayList<CCDownloadItem> getDownloadItems() {
            return mDownloadItemList;
        }
    }


    /**
     * Null until the first updateDownloadHistoryList call made while the history is not empty.
     */
    private CCHistoryCounter mHistCounter = null;
    private ArrayList<CCDownloadGroup> mDownloadHistory = new ArrayList<>();

    public synchronized void clearAllHistory() {

        mDownloadHistory.clear();

        if (mHistCounter != null) {
            mHistCounter.clearAllNum();
        }
    }

    public synchronized void addDownloadList(ArrayList<CCDownloadItem> downloadList) {

        // ダウンロード実行時に保持するダウンロードリストですので、そのまま追加してもかまいません。
        int grpId = mDownloadHistory.size();
        // The group index is the history size before adding, so with two groups present a list of
        // three gets group 2 and ids 0, 1 and 2, the same indices updateDownloadHistoryList later
        // uses to find each slot.
        for (int ii=0; ii<downloadList.size();ii++) {
            CCDownloadItem dlItem = downloadList.get(ii);
            dlItem.setDownloadGroup(grpId);
            dlItem.setDLId(ii);
        }

        // 履歴に追加
        CCDownloadGroup grp = new CCDownloadGroup();
        grp.addDownloadItemList(downloadList);
        grp.setDownloadDate(new Date());

        mDownloadHistory.add(grp);
    }

    /**
     * Requires at least one group: on an empty history the index is -1 and ArrayList.get throws.
     */
    public synchronized CCDownloadGroup lastDownloadGroup(){
        int ii = mDownloadHistory.size()-1;
        return mDownloadHistory.get(ii);
    }

    public synchronized CCDownloadGroup getDownloadGroup(int ii){
        return mDownloadHistory.get(ii);
    }

    public synchronized int countDownloadGroup() {
        return mDownloadHistory.size();
    }

    public synchronized int countDownloadGroupItem(int grpIndex) {
        // Returns -1 when grpIndex is at or beyond the group count; only that upper bound is
        // checked.
        int ret = -1;
        if (grpIndex < mDownloadHistory.size()) {
            ret = mDownloadHistory.get(grpIndex).getCount();
        }
        return ret;
    }

    public synchronized CCDownloadItem getDownloadGroupItem(int grpIndex, int imgIndex) {
        CCDownloadItem item = null;
        // Only the group index is range-checked; imgIndex goes straight to ArrayList.get, which
        // throws when it is out of range.
        if ((grpIndex >= 0) &&
                (grpIndex < mDownloadHistory.size()))
        {
            item = mDownloadHistory.get(grpIndex).getDownloadItem(imgIndex);
        }
        return item;
    }
    /**
     * ダウンロード履歴にダウンロード結果を追加する。
     *
     * @param result 追加するダウンロード結果
     */
    public synchronized void updateDownloadHistoryList(CCDownloadItem result) {

        int sz = mDownloadHistory.size();
        // With no groups nothing is replaced or counted, and the counter is left as it was.
        if (sz > 0) {
            int grpIndex = result.getDownloadGroup();
            int itemIndex = result.getDLId();

            mDownloadHistory.get(grpIndex).updateDownloadItemList(itemIndex, result);
            if (mHistCounter == null){
                mHistCounter = new CCHistoryCounter();
            }
            if (result.getSavePath() != null) {
                // Only items with a save path are counted, and every such call adds one to the
                // matching tally.
                mHistCounter.updateHistcount(result);
            }
        }
    }


    /**
     * Not synchronized, unlike the other history methods, and returns null before the first
     * update.
     */
    public CCHistoryCounter getHistCounter() {
        return mHistCounter;
    }
}
