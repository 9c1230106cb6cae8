/*
 * Matches photo capture times against positions stored in NMEA GPS log files on the device, giving
 * each photo the GPGGA/GPRMC sentence pair logged just before it was taken. saveCameraDiffTime
 * records the offset between the camera clock and the phone clock. setLogFile then reads a log
 * into two index-aligned lists, one of sentence pairs and one of their times, with each time
 * shifted by that offset onto the camera clock. A caller sets a GpsInfomationData or
 * GpsInfomationDataForPTP holder and runs analizeExecute or analizeExecuteForPTP, which writes one
 * NMEA string, or an empty string, per capture. getLogFilePathList lists the candidate log files.
 */
package jp.co.fenrovex.ic.camcomapp.cw.gpsloger;

import android.text.format.Time;
import android.util.Log;

import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.VersionedStamp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import jp.co.fenrovex.ic.camcomapp.cw.data.DataDefine;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

public class GpsLogFileAnalizer {

    
    private final static String TAG = "GpsLogFileAnalizer";
    /**
     * Read once at class load; when false, every Log call in this class is skipped.
     */
    private final static Boolean DEBUG = CmnUtil.getLogStatus();
    /**
     * Prefixed to the two-digit year of a GPRMC date, so a year field of "07" becomes "2007".
     */
    private static final String CENTURY_UNIT = "20";
    
    /**
     * カメラと端末の時間差用データ
     */
    private long mCameraDiffTime;
        
    /**
     * 端末内のログファイルから読み出したNMEA情報リスト
     */
    private ArrayList<String> mNnmeaList;
    
    /**
     * 端末内のログファイルから読み出したNMEA情報の取得時間リスト
     */
    private ArrayList<Long> mNmeaTimeList;
    
    /**
     * 端末内のログファイル
     */
    private File mGpsLogFile;
    /**
     * 位置情報データ
     */
    private GpsInfomationData mGpsInfoDataList;
    
    /**
     * Holder for the PTP path; only setGpsInfoDataListForPTP creates or replaces it, and
     * analizeExecuteForPTP reads it, so that setter must run before the analysis.
     */
    private GpsInfomationDataForPTP mGpsInfoDataListForPTP;
    
    /**
     * 解析していGPSデータの数
     */
    private int mGpsTargetCount;
    
    /**
     * カメラと端末の時間差を保存する
     * @param utcString カメラから受け取ったUTCTime
     * @return 保存の成否を返す
     */
    public boolean saveCameraDiffTime(String utcString) {
        if(DEBUG) Log.v(TAG, "saveCameraDiffTime");
        boolean ifSuccess = false;
        
        // Reset first so that a parse failure below leaves the status false rather than keeping a
        // result from an earlier call.
        CmnUtil.setDiffTimeStatus(false);
        
        try {
            // Fixed character positions expect text laid out as yyyy?MM?dd?HH?mm?ss with a
            // separator at index 4, 7, 10, 13 and 16; shorter text or non-digits throw, are caught
            // below, and the method returns false.
            String yearStr = utcString.substring(0, 4);
            String monthStr = utcString.substring(5, 7);
            String dateStr = utcString.substring(8, 10);
            String hourStr = utcString.substring(11, 13);
            String minuteStr = utcString.substring(14, 16);
            String secondStr = utcString.substring(17, 19);
            
            // カメラから受け取ったUTCTimeから基準時刻から1970/01/01 00:00:00からの経過秒数に変換。
            Time cameraTime = makeUtcTime(Integer.parseInt(yearStr), Integer.parseInt(monthStr),
                    Integer.parseInt(dateStr), Integer.parseInt(hourStr), Integer.parseInt(minuteStr),
                    Integer.parseInt(secondStr));
            
            // 　端末時間のミリ秒を取得する。
            long myPhoneTime = System.currentTimeMillis();
            
            // カメラUTCの経過秒をミリ秒に変換
            long myCameraTime = cameraTime.toMillis(false);
            
            // Positive when the camera clock is ahead of the phone; setLogFile adds this value to
            // every log time to move it onto the camera clock.
            mCameraDiffTime = myCameraTime - myPhoneTime;
            // Clearing the cached file forces the next setLogFile to read the file again, because
            // times already loaded carry the previous offset.
            mGpsLogFile = null;
            if(DEBUG) Log.v(TAG, "saveCameraDiffTime myCameraTime = " + myCameraTime);
            if(DEBUG) Log.v(TAG, "saveCameraDiffTime myPhoneTime = " + myPhoneTime);
            if(DEBUG) Log.v(TAG, "saveCameraDiffTime mCameraDiffTime = " + mCameraDiffTime);
            
            long cameraDiffTimeWk = mCameraDiffTime;
            // The absolute offset is compared with 86,400,000 ms, one day: a camera 2 days ahead
            // gives 172,800,000 and sets the status true, while 3 hours gives 10,800,000 and
            // leaves it false.
            if(cameraDiffTimeWk < 0) {
                cameraDiffTimeWk = cameraDiffTimeWk * -1;
            }
            
            // 差が1日以上であれば
            if(cameraDiffTimeWk >= (1000 * 60 * 60 * 24)) {
                // UTC時刻差異判定結果を保存
                CmnUtil.setDiffTimeStatus(true);
            }
            
            ifSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) Log.e(TAG, "saveCameraDiffTime " + e.getMessage());
        }
        
        return ifSuccess;
    }
    
    
    /**
     * ログファイルを読み込む
     * @param logFile　ログファイル
     * @return ログファイルの読み出しの成否を返す
     */
    public boolean setLogFile(File logFile) {
        if(DEBUG) Log.v(TAG, "setLogFile");
        boolean ifSuccess = false;
        
        // 既に同じログファイルを読み込み済みの場合、処理しない。
        if(null != mGpsLogFile && mGpsLogFile.equals(logFile)) {
            // Same file as the last successful read: the lists already hold its pairs and times,
            // so nothing is parsed again.
            return true;
        }
        
        // From here on the old lists are dropped and the cache key is cleared, so any failure
        // leaves mGpsLogFile null and the next call reads the file again.
        mGpsLogFile = null;
        ifSuccess = false;
        mNnmeaList = new ArrayList<String>();
        mNmeaTimeList = new ArrayList<Long>();
        FileReader logReader = null;
        BufferedReader nmeaReader = null;
        
        try {
            logReader = new FileReader(logFile);
            nmeaReader = new BufferedReader(logReader);
            
            String gpggaData;
            String gprmcData;
            String nmeaData;
            String[] dataParts;
            String yearStr;
            String monthStr;
            String dateStr;
            String hourStr;
            String minuteStr;
            String secondStr;
            Time logfileTime;
            
            // Each pass consumes one GPGGA line and the line after it; a pair is kept only when
            // that next line is a GPRMC sentence with usable time and date fields.
            for(;;) {
                gpggaData = nmeaReader.readLine();
                
                // EOFに達したら終了
                if (null == gpggaData) {
                    // Only reaching end of file at this read counts as a successful load.
                    ifSuccess = true;
                    break;
                }
                
                // $GPGGAで開始していない場合は誤った行なので読み飛ばす。
                if(gpggaData.startsWith("$GPGGA") == false) {
                    // Lines before the first GPGGA, and stray lines between pairs, are skipped
                    // here.
                    continue;
                }
                

                // 再び$GPRMCを読み込みこみ
                gprmcData = nmeaReader.readLine();
                // A run of GPGGA lines keeps only the last one, so for GGA1, GGA2, RMC the stored
                // pair is GGA2 with RMC.
                while (null != gprmcData && gprmcData.startsWith("$GPGGA")) {
                    gpggaData = gprmcData;
                    gprmcData = nmeaReader.readLine();
                }
                
                // EOFに達したら終了
                if (null == gprmcData) {
                    // A GPGGA with no line after it ends the read with ifSuccess false, so the
                    // file is not recorded as loaded.
                    if(DEBUG) Log.e(TAG, "setLogFile 比較データの作成エラー");
                    break;
                }
                
                // $GPRMCで開始していない場合は誤った行なので読み飛ばす。
                if(gprmcData.startsWith("$GPRMC") == false) {
                    // The line after the GPGGA is already consumed, so a non-GPRMC line here drops
                    // that GPGGA and the loop looks for the next one.
                    continue;
                }
                
                dataParts = gprmcData.split(",");
                // Needs the time field at index 1 (hhmmss, at least six characters) and the date
                // field at index 9 (ddmmyy); shorter sentences are skipped before anything is
                // added, which keeps the two lists aligned.
                if(dataParts.length < 10 || dataParts[1].length() < 6 || dataParts[9].length() < 6) {
                    continue;
                }
                
                // 正しいRNEAデータ2種類が作成できたら、既存の情報リストに追加する。
                nmeaData = gpggaData + "\n" + gprmcData;
                // Index i of this list and of mNmeaTimeList describe the same pair; analizeExecute
                // depends on that alignment.
                mNnmeaList.add(nmeaData);
                
                // 取得テータから取得時間を抜き出し保存
                                    
                yearStr = CENTURY_UNIT + dataParts[9].substring(4, 6);
                // The date is read as ddmmyy and the time as hhmmss: time "083015" gives hour 8,
                // minute 30, second 15, and any fractional seconds after index 6 are ignored. A
                // parse error here is caught below and ends the whole read with false.
                monthStr = dataParts[9].substring(2, 4);
                dateStr = dataParts[9].substring(0, 2);
                hourStr = dataParts[1].substring(0, 2);
                minuteStr = dataParts[1].substring(2, 4);
                secondStr = dataParts[1].substring(4, 6);
                
                if(DEBUG) Log.v(TAG, "setLogFile yearStr=" + yearStr);
                if(DEBUG) Log.v(TAG, "setLogFile monthStr=" + monthStr);
                if(DEBUG) Log.v(TAG, "setLogFile dateStr=" + dateStr);
                if(DEBUG) Log.v(TAG, "setLogFile hourStr=" + hourStr);
                if(DEBUG) Log.v(TAG, "setLogFile minuteStr=" + minuteStr);
                if(DEBUG) Log.v(TAG, "setLogFile secondStr=" + secondStr);
                
                // ログファイル内の時間テータから基準時刻1970/01/01 00:00:00からの経過時間を算出
                logfileTime = makeUtcTime(Integer.parseInt(yearStr), Integer.parseInt(monthStr),
                        Integer.parseInt(dateStr), Integer.parseInt(hourStr), Integer.parseInt(minuteStr),
                        Integer.parseInt(secondStr));
                
                // カメラとの時間差を加えたミリ秒で保存
                mNmeaTimeList.add(logfileTime.toMillis(false) + mCameraDiffTime);
                
            }
            
            // Closing the BufferedReader also closes the FileReader under it; the finally block
            // covers the paths that skip this line.
            nmeaReader.close();
            
        } catch (IOException e) {
            e.printStackTrace();
            if(DEBUG) Log.e(TAG, "setLogFile " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) Log.e(TAG, "setLogFile Exception　" + e.getMessage());
        } finally {
            if(null != logReader) {
                try {
                    logReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        // Only a full read to end of file records the file as loaded, which enables the early
        // return at the top.
        if(ifSuccess) {
            mGpsLogFile = logFile;
        }
        
        return ifSuccess;
    }
    


    
    /**
     * ログファイル読み込み後の開始時間を返す
     * @return　開始時間のミリ秒
     */
    public long getStartTime() {
        if(DEBUG) Log.v(TAG, "getStartTime");
        long returnValue = 0;
        
        // Needs at least two entries; with zero or one the result is 0. Values are camera-clock
        // milliseconds, because setLogFile added the camera offset.
        if(null != mNmeaTimeList && mNmeaTimeList.size() > 1) {
            returnValue = mNmeaTimeList.get(0);
        }

        return returnValue;
    }
    
    /**
     * ログファイル読み込み後の終了時間を返す
     * @return　終了時間のミリ秒
     */
    public long getEndTime() {
        if(DEBUG) Log.v(TAG, "getEndTime");
        long returnValue = 0;
        
        // Same two-entry minimum as getStartTime, so a log with a single pair reports 0 for both
        // start and end.
        if(null != mNmeaTimeList && mNmeaTimeList.size() > 1) {
            int listSize = mNmeaTimeList.size();
            returnValue = mNmeaTimeList.get(listSize - 1);
        }
        
        return returnValue;
    }
    
    /**
     * 
     * @return　GPS情報が格納された状態のGpsInfomationDataオブジェクトにゲッター
     */
    public GpsInfomationData getGpsInfoDataList() {
        if(DEBUG) Log.v(TAG, "getGpsInfoDataList");
        
        return mGpsInfoDataList;
    }
    
    /**
     * Returns the PTP holder last passed to setGpsInfoDataListForPTP, or null before any call;
     * analizeExecuteForPTP writes its results into the VersionedStamp objects held there.
     */
    public GpsInfomationDataForPTP getGpsInfoDataListForPTP() {
        if(DEBUG) Log.v(TAG, "getGpsInfoDataList");
        
        return mGpsInfoDataListForPTP;
    }
    
    
    /**
     * 
     * @param gpsInfoData　GpsInfomationDataオブジェクトにGPS情報を格納
     */
    public void setGpsInfoDataList(GpsInfomationData gpsInfoData) {
        if(DEBUG) Log.v(TAG, "setGpsInfoDataList");
        
        // A null argument is replaced by an empty holder, so analizeExecute then finds no capture
        // times and returns false.
        if(null == gpsInfoData) {
            mGpsInfoDataList = new GpsInfomationData();
        } else {
            mGpsInfoDataList = gpsInfoData;
        }
    }
    
    /**
     * Same null rule as setGpsInfoDataList; an empty holder has list count 0, so
     * analizeExecuteForPTP returns false.
     */
    public void setGpsInfoDataListForPTP(GpsInfomationDataForPTP gpsInfoDataForPTP) {
        if(DEBUG) Log.v(TAG, "setGpsInfoDataList");
        
        if(null == gpsInfoDataForPTP) {
            mGpsInfoDataListForPTP = new GpsInfomationDataForPTP();
        } else {
            mGpsInfoDataListForPTP = gpsInfoDataForPTP;
        }
    }
    
    /**
     * 経度緯度を記録した写真の枚数を返す
     * @return 経度緯度を記録した写真の枚数
     */
    public int getGpsTargetCount() {
        if(DEBUG) Log.v(TAG, "getGpsTargetCount");
        return mGpsTargetCount;
    }
    
    /**
     * 経度緯度を記録した写真の枚数を格納する
     * @param gpsTargetCount 
     */
    public void setGpsTargetCount(int gpsTargetCount) {
        if(DEBUG) Log.v(TAG, "setGpsTargetCount");
        // Only stored and returned; no method here reads it.
        mGpsTargetCount = gpsTargetCount;
    }
    
    /**
     * GpsInfomationDataオブジェクトに格納底分けのデータから位置情報を算出し、格納する。
     * @return　位置情報を格納ができた時はtrueを返す。
     */
    public boolean analizeExecute() {
        if(DEBUG) Log.v(TAG, "analizeExecute");
        
        boolean isSuccess = false;
        
        // Needs setGpsInfoDataList and a successful setLogFile first. Each capture time appends
        // exactly one entry to the NMEA list, so the two lists line up only when the NMEA list
        // starts empty.
        for(String capTimeStr : mGpsInfoDataList.getCaptureTimeList()) {
            // Capture times use the same fixed positions as saveCameraDiffTime; a malformed entry
            // throws out of this method because nothing here catches it.
            String yearStr = capTimeStr.substring(0, 4);
            String monthStr = capTimeStr.substring(5, 7);
            String dateStr = capTimeStr.substring(8, 10);
            String hourStr = capTimeStr.substring(11, 13);
            String minuteStr = capTimeStr.substring(14, 16);
            String secondStr = capTimeStr.substring(17, 19);
            
            if(DEBUG) Log.v(TAG, "analizeExecute yearStr=" + yearStr);
            if(DEBUG) Log.v(TAG, "analizeExecute monthStr=" + monthStr);
            if(DEBUG) Log.v(TAG, "analizeExecute dateStr=" + dateStr);
            if(DEBUG) Log.v(TAG, "analizeExecute hourStr=" + hourStr);
            if(DEBUG) Log.v(TAG, "analizeExecute minuteStr=" + minuteStr);
            if(DEBUG) Log.v(TAG, "analizeExecute secondStr=" + secondStr);
            
            // 撮影時刻から基準時刻1970/01/01 00:00:00からの経過時間に変換。
            Time cameraTime = makeUtcTime(Integer.parseInt(yearStr), Integer.parseInt(monthStr),
                    Integer.parseInt(dateStr), Integer.parseInt(hourStr), Integer.parseInt(minuteStr),
                    Integer.parseInt(secondStr));
            // カメラUTCの経過秒をミリ秒に変換
            Long capMills = cameraTime.toMillis(false);
            
            // Stays 0 when no log time is at or after the capture; a value above 0 then marks a
            // match.
            Long capHigher = 0L;
            
            if(DEBUG) Log.v(TAG, "analizeExecute mNmeaTimeList.size()=" + mNmeaTimeList.size());
            
            int cnt;
            // Finds the first log time at or after the capture. A match at index 0 is remembered
            // but does not stop the loop, so a later match can still move cnt to 1 or more. For
            // times [100, 200, 300], capture 150 stops at cnt 1 and selects pair 0; capture 50
            // matches index 0, then stops at cnt 1, also pair 0; capture 350 matches nothing.
            for(cnt = 0; cnt < mNmeaTimeList.size(); cnt++) { // NMEA情報内の記録時刻が撮影時刻以上となる時刻を探す。
                if(capMills <= mNmeaTimeList.get(cnt)) {
                    capHigher = mNmeaTimeList.get(cnt);
                    if(cnt > 0) { // 例外以外の通常の位置情報
                        break;
                    }
                }
            }
        
            
            // The stored pair is at cnt - 1, the one logged before the first time at or after the
            // capture. With a single log entry and a capture at or before it, the loop ends with
            // cnt 1, so pair 0 is used.
            if(capHigher > 0L) { // 通常の位置情報
                if(DEBUG) Log.v(TAG, "analizeExecute capHigher = " + capHigher + ", リスト追加処理");
                // 一致した場合(若しくは一致する情報がない場合)は、一つ前のNMEA情報を保存。
                mGpsInfoDataList.getNmeaList().add(mNnmeaList.get(cnt - 1));
                isSuccess = true;
            } else { // 例外
                // 同期対象の記録の存在しない撮影データの場合
                if(DEBUG) Log.v(TAG, "analizeExecute capHigher = " + capHigher + ", 例外処理");
                // The empty string keeps the NMEA list in step with the capture time list when a
                // capture is later than every log time.
                mGpsInfoDataList.getNmeaList().add("");
            }
            
        }
        
        // True if at least one capture got a pair; false when none matched or the holder had no
        // capture times.
        return isSuccess;
    }
    
    
    /**
     * GpsInfomationDataForPTPオブジェクトに格納底分けのデータから位置情報を算出し、格納する。
     * @return　位置情報を格納ができた時はtrueを返す。
     */
    public boolean analizeExecuteForPTP() {
        if(DEBUG) Log.v(TAG, "analizeExecute");
        
        boolean isSuccess = false;
        
        // Loops up to the holder's list count, not the stamp list size, so setListCount must not
        // exceed the number of stamps added.
        for(int iLoop = 0; iLoop < mGpsInfoDataListForPTP.getListCount(); iLoop++) {
            
            Date capTimeDate = mGpsInfoDataListForPTP.getObjectIDList().get(iLoop).getUtcCaptureDate();
            // Turns the capture Date into the same fixed-position text, so the parsing below
            // matches analizeExecute.
            String capTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(capTimeDate);

            String yearStr = capTimeStr.substring(0, 4);
            String monthStr = capTimeStr.substring(5, 7);
            String dateStr = capTimeStr.substring(8, 10);
            String hourStr = capTimeStr.substring(11, 13);
            String minuteStr = capTimeStr.substring(14, 16);
            String secondStr = capTimeStr.substring(17, 19);
            
            if(DEBUG) Log.v(TAG, "analizeExecute yearStr=" + yearStr);
            if(DEBUG) Log.v(TAG, "analizeExecute monthStr=" + monthStr);
            if(DEBUG) Log.v(TAG, "analizeExecute dateStr=" + dateStr);
            if(DEBUG) Log.v(TAG, "analizeExecute hourStr=" + hourStr);
            if(DEBUG) Log.v(TAG, "analizeExecute minuteStr=" + minuteStr);
            if(DEBUG) Log.v(TAG, "analizeExecute secondStr=" + secondStr);
            
            // 撮影時刻から基準時刻1970/01/01 00:00:00からの経過時間に変換。
            Time cameraTime = makeUtcTime(Integer.parseInt(yearStr), Integer.parseInt(monthStr),
                    Integer.parseInt(dateStr), Integer.parseInt(hourStr), Integer.parseInt(minuteStr),
                    Integer.parseInt(secondStr));
            // カメラUTCの経過秒をミリ秒に変換
            Long capMills = cameraTime.toMillis(false);
            
            // Matching from here follows analizeExecute step by step; only the source of the
            // capture time and the place the result goes differ.
            Long capHigher = 0L;
            
            if(DEBUG) Log.v(TAG, "analizeExecute mNmeaTimeList.size()=" + mNmeaTimeList.size());
            
            int cnt;
            for(cnt = 0; cnt < mNmeaTimeList.size(); cnt++) { // NMEA情報内の記録時刻が撮影時刻以上となる時刻を探す。
                if(capMills <= mNmeaTimeList.get(cnt)) {
                    capHigher = mNmeaTimeList.get(cnt);
                    if(cnt > 0) { // 例外以外の通常の位置情報
                        break;
                    }
                }
            }
        
            
            if(capHigher > 0L) { // 通常の位置情報
                if(DEBUG) Log.v(TAG, "analizeExecute capHigher = " + capHigher + ", リスト追加処理");
                // 一致した場合(若しくは一致する情報がない場合)は、一つ前のNMEA情報を保存。
                mGpsInfoDataListForPTP.getObjectIDList().get(iLoop).setNmeaGpsStringValue(mNnmeaList.get(cnt - 1));
                // The result is written into the stamp at the same index instead of being
                // appended, so a repeated run overwrites earlier values.
                isSuccess = true;
            } else { // 例外
                // 同期対象の記録の存在しない撮影データの場合
                if(DEBUG) Log.v(TAG, "analizeExecute capHigher = " + capHigher + ", 例外処理");
                // An empty string marks a stamp whose capture is later than every log time.
                mGpsInfoDataListForPTP.getObjectIDList().get(iLoop).setNmeaGpsStringValue("");
            }
            
        }
        
        return isSuccess;
    }
    
    
    /**
     * UTCタイムの時刻を生成する。
     * @param year 年
     * @param month 月
     * @param day 日
     * @param hour 時
     * @param minute 分
     * @param second 秒
     * @return　引数で受け取った値を設定したUTCの時刻
     */
    private Time makeUtcTime(int year, int month, int day, int hour, int minute, int second) {
        // The month arrives 1-based and Time.set expects 0 to 11, hence month - 1 below. With the
        // zone set to UTC, toMillis(false) gives epoch milliseconds with no local offset.
        if(DEBUG) Log.v(TAG, "makeUtcTime");
        // UTCのタイムゾーン指定で時刻を生成する。
        Time utcTime = new Time("UTC");
                
        // 受け取った各値から時刻を設定する。
        utcTime.set(second, minute, hour, day, (month - 1), year);
                
        return utcTime;
    }

    
    /**
     * ログファイルの一覧をを取得
     * @return　ログファイルリスト
     */
    public static ArrayList<File> getLogFilePathList() {
        if(DEBUG) Log.v(TAG, "getLogFilePathList");
        
        ArrayList<File> list = new ArrayList<File>();
        
        // Only this folder is searched, not its subfolders; a missing folder gives an empty list.
        File targetFolder = new File(DataDefine.getPathLogFile());
        
        File[] pathList;
        
        if(targetFolder.exists() && targetFolder.isDirectory()) {
            // String.matches must match the whole file name, so a name such as "000000123.LOG"
            // passes.
            pathList = targetFolder.listFiles(getLogFileFilter("[0-9]{9}.LOG")); // 数字9桁のログファイル名を抽出する。
            for (int i = 0; i < pathList.length; i++) {
                list.add(pathList[i]);
            }
            // Sorted by number, largest first, using FileSorter.
            Collections.sort(list, new FileSorter());
        }

        return list;
    }
    
    /**
     * ログファイルのフィルタを生成
     * @param pathPattern フィルタをかける正規表現
     * @return　引数で受け取った値が適用されたFilenameFilter
     */
    private static FilenameFilter getLogFileFilter(final String pathPattern) {
        if(DEBUG) Log.v(TAG, "getLogFileFilter");
        
        final String path = pathPattern;
        
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                boolean isMatch = filename.matches(path);
                return isMatch;
            }
        };

        return filter;
    }
    

    /**
     * ファイルのソートクラス
     */
    private static class FileSorter implements Comparator<File>{
        
        /**
         * 大小比較
         * @param arg0 比較対象のファイルオブジェクト
         * @param arg1 比較対項のファイルオブジェクト
         * @return 比較の結果の数値
         */
        public int compare(File arg0, File arg1) {
            // Orders files by descending value of the integer before the first dot:
            // "000000002.LOG" comes before "000000001.LOG". Nine digits stay under the int limit,
            // so parseInt accepts every name the filter lets through, while a name that is not
            // numeric would throw.
            int result = 0;
            String[] name0 = arg0.getName().split("\\.");
            String[] name1 = arg1.getName().split("\\.");
            Integer num0 = Integer.parseInt(name0[0]);
            Integer num1 = Integer.parseInt(name1[0]);

            if(num0 < num1){
                result = 1;
            } else if(num0 > num1){
                result = -1;
            }
            
            return result;
        }
        
    }
    
    
    /**
     * 位置情報を格納するクラス
     */
    public class GpsInfomationData {

        /**
         * Inner class, so each instance belongs to an enclosing analyzer. The count and path
         * fields are only stored for callers and are not read by any method here.
         */
        private int mTotalNumber;
        private int mListCount;
        private String mLogFilePath;
        private ArrayList<String> mObjectIDList;
        /**
         * Capture times in yyyy?MM?dd?HH?mm?ss layout, read one by one by analizeExecute.
         */
        private ArrayList<String> mCaptureTimeList;
        /**
         * Filled by analizeExecute with one entry per capture time: a GPGGA and GPRMC pair joined
         * by a newline, or an empty string.
         */
        private ArrayList<String> mNmeaList;
        
        /**
         * GpsInfomationDataのコンストラクタ
         */
        public GpsInfomationData() {
            // The lists start empty and are handed out by reference, so callers fill the capture
            // times through getCaptureTimeList.
            mObjectIDList = new ArrayList<String>();
            mCaptureTimeList = new ArrayList<String>();
            mNmeaList = new ArrayList<String>();
        }
        
        /**
         * @return 取得したオブジェクトの総数
         */
        public int getTotalNumber() {
            return mTotalNumber;
        }
        /**
         * 取得したオブジェクトの総数を格納する。
         * @param totalNumber　取得したオブジェクトの数
         */
        public void setTotalNumber(int totalNumber) {
            this.mTotalNumber = totalNumber;
        }
        /**
         * 
         * @return マップの格納数
         */
        public int getListCount() {
            return mListCount;
        }
        /**
         * マップの格納数を格納
         * @param listNumber マップの格納数
         */
        public void setListCount(int listNumber) {
            this.mListCount = listNumber;
        }
        /**
         * @return ログファイルのパス
         */
        public String getLogFilePath() {
            return mLogFilePath;
        }
        /**
         * ログファイルのパスを格納
         * @param logFilePath　ログファイルのパス
         */
        public void setLogFilePath(String logFilePath) {
            this.mLogFilePath = logFilePath;
        }
        /**
         * @return オブジェクトＩＤのリスト
         */
        public ArrayList<String> getObjectIDList() {
            return mObjectIDList;
        }
        
        /**
         * @return オブジェクトの取得時刻のリスト
         */
        public ArrayList<String> getCaptureTimeList() {
            return mCaptureTimeList;
        }
        
        /**
         * @return 生成したNMEA情報のリスト
         */
        public ArrayList<String> getNmeaList() {
            return mNmeaList;
        }
    }
    
    /**
     * Inner class, so each instance belongs to an enclosing analyzer; it holds the stamps whose
     * capture dates analizeExecuteForPTP reads and whose NMEA value it sets.
     */
    public class GpsInfomationDataForPTP {

        /**
         * Bound for the loop in analizeExecuteForPTP; it is set on its own and does not follow the
         * stamp list size automatically.
         */
        private int mListCount;
        private String mLogFilePath;
        private ArrayList<VersionedStamp> mEOSGpsObjectList;
        
        /**
         * GpsInfomationDataForPTPのコンストラクタ
         */
        public GpsInfomationDataForPTP() {
            mEOSGpsObjectList = new ArrayList<VersionedStamp>();
        }
        
        /**
         * 
         * @return マップの格納数
         */
        public int getListCount() {
            return mListCount;
        }
        /**
         * マップの格納数を格納
         * @param listNumber マップの格納数
         */
        public void setListCount(int listNumber) {
            this.mListCount = listNumber;
        }
        /**
         * @return ログファイルのパス
         */
        public String getLogFilePath() {
            return mLogFilePath;
        }
        /**
         * ログファイルのパスを格納
         * @param logFilePath　ログファイルのパス
         */
        public void setLogFilePath(String logFilePath) {
            this.mLogFilePath = logFilePath;
        }
        /**
         * @return オブジェクトＩＤのリスト
         */
        public ArrayList<VersionedStamp> getObjectIDList() {
            // Returns the live list, so stamps added through it are the ones analizeExecuteForPTP
            // updates.
            return mEOSGpsObjectList;
        }
    }
    
}
