/*
 * Stores GPS fixes and logging periods in a local SQLite database with two tables: fixes keyed by
 * their time, and terms keyed by their start time with an end time. Fixes enter through
 * saveLocation, which first looks up any stored fix with the same time and then inserts, replaces
 * or skips it depending on the two accuracy values. Terms are opened with an end of 0 by
 * saveLoggingStartTerm and closed by saveLoggingEndTerm, and the two collect methods fill in ends
 * left open. A one-time import reads older NMEA log files from the app's .geolog folder, and each
 * file with at least one parsed fix becomes one term plus its fixes. Each method that runs a query
 * or write gets the database from the helper and closes it in a finally block, so nested calls
 * such as saveLocation calling getContentLocation reopen it afterwards.
 */
package jp.co.fenrovex.ic.cameraconnect.gps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.common.CCUserSetting;

/**
 * <pre>
 * GPS Log Database 管理クラス.
 * V1のログファイルからDBへのロードもここで行う.
 * </pre>
 *
 */
public class CCGpsLogDatabase extends SQLiteOpenHelper {
	/** DataBaseバージョン */
	private static final int DATABASE_VERSION = 1;
	/** DataBase Name */
	private static final String DATABASE_NAME = "CCGpsLogDatabase.db";

	/** GpsLogData Entity Name */
	public static final String ENTITY_LOG_DATA = "CCGpsLogData";
	/** GpsLogTerm Entity Name */
	public static final String ENTITY_LOG_TERM = "CCGpsLogTerm";

	/** GpsLogData Table Create SQL */
	private static final String CREATE_TABLE_LOG_DATA =
			"create table " +
					ENTITY_LOG_DATA +
					" (" +
					CCGpsLogData.keyTime +
					" integer primary key," +
					CCGpsLogData.keyLatitude +
					" real not null," +
					CCGpsLogData.keyLongitude +
					" real not null," +
					CCGpsLogData.keyAltitude +
					" real not null," +
					CCGpsLogData.keyAccuracy +
					" real not null," +
					CCGpsLogData.keySpeed +
					" real not null," +
					CCGpsLogData.keyBearing +
					" real not null," +
					CCGpsLogData.keyNmea +
					" text not null)";
	/** GpsLogTerm Table Create SQL */
	private static final String CREATE_TABLE_LOG_TERM =
			"create table " +
					ENTITY_LOG_TERM +
					" (" +
					CCGpsLogTerm.keyStart +
					" integer primary key," +
					CCGpsLogTerm.keyEnd +
					" integer)";

	/**
	 * Set only when getInstance first creates the singleton; a later call with another context
	 * leaves it unchanged.
	 */
	private Context mContext = null;
	/**
	 * Shared by every caller; getInstance is synchronized, so concurrent first calls still build a
	 * single helper.
	 */
	private static CCGpsLogDatabase sSingleton = null;
	/**
	 * checkDatabaseLogAccuracy picks one of these, and saveLocation maps them to insert, skip and
	 * replace respectively.
	 */
	enum CheckAccuracyResult {
		NONE_ACCURACY,		// 保存のためのデータなし.
		BEST_ACCURACY,	// より精度のいいロケーション情報が保存されているため、なにもせず.
		BAD_ACCURACY,		// より精度の悪いロケーション情報が保存されているため、アップデートを行う.
	}
	/**
	 * The helper is built from the first context passed, and later contexts are ignored.
	 */
	public static synchronized CCGpsLogDatabase getInstance(Context context){
		if(null == sSingleton){
			sSingleton = new CCGpsLogDatabase(context);
			sSingleton.mContext = context;
		}
		return sSingleton;
	}
	private CCGpsLogDatabase(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs the legacy import only while the user setting says it has not been done yet, then
	 * returns the singleton either way.
	 */
	public static CCGpsLogDatabase initialize(Context context){
		CCGpsLogDatabase database = CCGpsLogDatabase.getInstance(context);
		if(!CCUserSetting.getInstance().isLoadCCV1GpsLogData()){
			try {
				CCGpsLogDatabase.getInstance(context).loadCCV1GpsLogData();
			} catch ( IOException e) {
				e.printStackTrace();
			}
			// The flag is set even when the import threw, so a failed import is not retried by
			// later calls.
			CCUserSetting.getInstance().setIsLoadCCV1GpsLogData(true);
		}
		return database;
	}

	// DataBaseが新規作成された場合に呼び出される
	@Override
	public void onCreate(SQLiteDatabase db){
		// Column order here fixes the cursor indexes read by getGpsLogData: time 0, latitude 1,
		// longitude 2, altitude 3, accuracy 4, speed 5, bearing 6 and NMEA 7.
		db.execSQL(CREATE_TABLE_LOG_DATA);
		// Term columns come back with start at index 0 and end at index 1, which is how
		// getGpsLogTerm and collectLastGpsLogTermEnd read them.
		db.execSQL(CREATE_TABLE_LOG_TERM);
	}
	// DataBaseを変更する場合に呼び出される.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
	}

	/**
	 * Maps each field of logData to its column by name, so the order of the puts need not match
	 * the table order.
	 */
	private ContentValues getContentValues(Location location, CCGpsLogData logData){
		ContentValues values = null;
		values = new ContentValues();
		values.put(CCGpsLogData.keyTime, logData.getTime());
		values.put(CCGpsLogData.keyLatitude, logData.getLatitude());
		values.put(CCGpsLogData.keyLongitude, logData.getLongitude());
		values.put(CCGpsLogData.keyAltitude, logData.getAltitude());
		values.put(CCGpsLogData.keyAccuracy, logData.getAccuracy());
		values.put(CCGpsLogData.keyBearing, logData.getBearing());
		values.put(CCGpsLogData.keySpeed, logData.getSpeed());
		values.put(CCGpsLogData.keyNmea, logData.getNmea());
		return values;
	}
	/**
	 * Reads by position, which holds because every query here passes null columns and so gets all
	 * columns in table order. If a read throws, the partly filled object is still returned.
	 */
	private CCGpsLogData getGpsLogData(Cursor cursor){
		CCGpsLogData logData = new CCGpsLogData();
		try{
			logData.setTime(cursor.getLong(0));
			logData.setLatitude(cursor.getDouble(1));
			logData.setLongitude(cursor.getDouble(2));
			logData.setAltitude(cursor.getDouble(3));
			logData.setAccuracy(cursor.getFloat(4));
			logData.setSpeed(cursor.getFloat(5));
			logData.setBearing(cursor.getFloat(6));
			logData.setNmea(cursor.getString(7));
		}catch( Exception e ){
			e.printStackTrace();
		}
		return  logData;
	}

	/** ログファイルをファイル名の番号の降順に並べる */
	private static class FileSorter implements Comparator<File> {
		/**
		 * Parses the digits before the first dot as an int and puts higher numbers first. Names
		 * passed the nine-digit filter, so the value stays below 1000000000 and fits an int; for
		 * example 000000012.LOG sorts before 000000003.LOG.
		 */
		public int compare(File f1, File f2) {
			int rc = 0;
			String[] p1 = f1.getName().split("\\.");
			String[] p2 = f2.getName().split("\\.");
			Integer n1 = Integer.parseInt(p1[0]);
			Integer n2 = Integer.parseInt(p2[0]);
			if (n1 < n2) {
				rc = 1;
			} else if (n1 > n2) {
				rc = -1;
			}
			return rc;
		}
	}

	/**
	 * V1のGPS Logデータをロードしてそれをデータベースにセットする.
	 */
	public boolean loadCCV1GpsLogData() throws IOException {
		// ログファイルを検索.
		ArrayList<File> files = new ArrayList<>();
		// V1の対応のため宣言.
		// * V1ログファイル保存フォルダ(.geolog)
		String logDirName = CCApp.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + "/.geolog/";
		// A missing folder leaves the list empty and the method returns without touching the
		// database.
		File geologDir = new File(logDirName);
		if(geologDir.exists() && geologDir.isDirectory()){
			File[] logFiles = geologDir.listFiles( new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					// The regex must match the whole name: nine digits, then any single character,
					// then LOG.
					return name.matches("[0-9]{9}.LOG");
				}
			});
			// 配列に格納.
			for(int i = 0 ; i < logFiles.length; ++i){
				files.add(logFiles[i]);
			}
			Collections.sort(files, new FileSorter());
		}
		if(files.size() > 0 ){
			// ファイルの存在確認できたらデータベースにLogを取り込む.
			for(File fd : files){
				// The reader is closed in the finally below even when reading throws; an
				// IOException then leaves the method and the remaining files are not read.
				FileReader fReader = new FileReader(fd);
				BufferedReader bReader = new BufferedReader(fReader);
				// ログデータとして認識できたらリストに格納しておく.
				List<CCGpsLogData> findGpsLogData = new ArrayList<>();
				try{
				while(true){
					String line = bReader.readLine();
					if(line == null){
						break;
					}
					// A $GPGGA line only counts when the next line that is not $GPGGA is $GPRMC; a
					// later $GPGGA replaces an earlier one. A $GPGGA on the last line stops the read.
					if(line.startsWith("$GPGGA")){
						String firstLine = "";
						String secondLine = "";
						firstLine = line;
						secondLine = bReader.readLine();
						while(secondLine != null && secondLine.startsWith("$GPGGA")){
							firstLine = secondLine;
							secondLine = bReader.readLine();
						}
						if(secondLine == null){
							break;
						}
						if(secondLine.startsWith("$GPRMC")){
							// The two sentences are joined with a newline and parsed together; a
							// parse failure drops only this pair and reading goes on.
							String logLine  = firstLine + "\n" + secondLine;
							CCGpsLogData tmpData = new CCGpsLogData();
							try{
								tmpData.initFromNmeaData(logLine);
								findGpsLogData.add(tmpData);
							}catch ( RuntimeException e ){
								e.printStackTrace();
							}
						}
					}
				}
				}finally {
					bReader.close();
				}
				if(findGpsLogData.size() > 0 ){
					// Term bounds come from the first and last parsed fixes in file order.
					// Example: fixes at times 100 and 160 give a term from 100 to 165.
					long start_time = findGpsLogData.get(0).getTime();
					long end_time = findGpsLogData.get(findGpsLogData.size()-1).getTime();
					end_time += 5;
					CCGpsLogTerm logTerm = new CCGpsLogTerm();
					try{
						logTerm.setStart(start_time);
						logTerm.setEnd(end_time);
					}catch ( Exception e ){
						e.printStackTrace();
					}
					// The term is written before its fixes. Start is the primary key, so a start
					// already stored makes this insert fail, yet the fixes below are still saved.
					this.saveLoggingTerm(logTerm);
					for(CCGpsLogData logData : findGpsLogData){
						// Each fix goes through saveLocation, so a time already stored is kept or
						// replaced by the accuracy rule rather than added twice.
						this.saveLocation(logData.getLocation());
					}
				}
			}
		}
		return false;
	}
	/**
	 * 指定時間のLogデータをデータベースから検索し、
	 * 一致したら見つかったCCGpsLogDataを、そうでなければnullを返す.
	 */
	public CCGpsLogData getContentLocation(Location location){
		// Time is the primary key, so the exact-time query returns zero or one row, and only a
		// single row yields a result.
		SQLiteDatabase db = this.getWritableDatabase();
		CCGpsLogData content = null;
		CCGpsLogData logData = new CCGpsLogData();
		logData.initFromLocation(location);
		logData.toString();
		ContentValues values = getContentValues(location, logData);
		try{
			Cursor cursor = db.query(ENTITY_LOG_DATA, null, CCGpsLogData.keyTime + " = " + String.valueOf(logData.getTime()),
					null, null, null, null);
			cursor.moveToFirst();
			if(cursor.getCount() == 1){
				content =  this.getGpsLogData(cursor);
			}
			cursor.close();
		}catch ( Exception e ){
			e.printStackTrace();
		}finally {
			db.close();
		}
		return  content;
	}
	/** Locationの精度検証.*/
	private CheckAccuracyResult checkDatabaseLogAccuracy(CCGpsLogData logData){
		CheckAccuracyResult result = CheckAccuracyResult.NONE_ACCURACY;
		// 時間が一致したレコードに対して、精度の検証を行う。
		// 同じ時間の場合のみ発生。
		CCGpsLogData resultLogData = this.getContentLocation(logData.getLocation());
		if(null != resultLogData) {
			if(resultLogData.getAccuracy() >= logData.getAccuracy()) {
				result = CheckAccuracyResult.BAD_ACCURACY;
			} else {
				result = CheckAccuracyResult.BEST_ACCURACY;
			}
		}else{
			// 次の発生にそなえて、精度の検証のための情報が
			// なにもないため検索の必要はない
			result = CheckAccuracyResult.NONE_ACCURACY;
		}
		return result;
	}
	/** Log Dataの保存 */
	public boolean saveLocation(Location location){
		boolean isSaveAccuracy = false;
		CCGpsLogData logData = new CCGpsLogData();
		logData.initFromLocation(location);

		// 時間が一致したレコードに対して、精度の検証を行う。
		// 同じ時間の場合のみ発生。
		CheckAccuracyResult result = null;
		// This lookup opens and closes the database before the write below reopens it.
		result = checkDatabaseLogAccuracy(logData);
		// 精度を確認して保存する.
		if(result != CheckAccuracyResult.BEST_ACCURACY){
			String msg = logData.toString();
			CCLog.out(CCLog.TAG.GPS, String.format("saveLocation:%s", msg));
			SQLiteDatabase db = null;
			db = this.getWritableDatabase();
			ContentValues values = getContentValues(location, logData);
			try{
				if(result == CheckAccuracyResult.NONE_ACCURACY){
					db.insert(ENTITY_LOG_DATA,null,values);
				}else if(result == CheckAccuracyResult.BAD_ACCURACY){
					db.replace(ENTITY_LOG_DATA, null, values);
				}
			}catch ( Exception e){
				e.printStackTrace();
			}finally {
				db.close();
			}
		}
		return isSaveAccuracy;
	}
	/** Log Term を新規作成する. 旧CCV1からのインポート時に使用する.*/
	public void saveLoggingTerm(CCGpsLogTerm logTerm){
		SQLiteDatabase db = null;
		db = this.getWritableDatabase();
		ContentValues values = null;
		values = new ContentValues();
		values.put(CCGpsLogTerm.keyStart, logTerm.getStart());
		values.put(CCGpsLogTerm.keyEnd, logTerm.getEnd());
		try{
			db.insert(ENTITY_LOG_TERM, null, values);
		}catch ( Exception e){
			e.printStackTrace();
		}finally {
			db.close();
		}
		CCLog.out(CCLog.TAG.GPS, "<<-- Set DataBase Logging START:"+
				CCGpsLogTerm.getDateString(logTerm.getStart()) +
				" END:"+CCGpsLogTerm.getDateString(logTerm.getEnd()));
	}
	/** Log Term を新規作成する. 通常動作*/
	public void saveLoggingStartTerm(){
		SQLiteDatabase db = null;
		db = this.getWritableDatabase();
		ContentValues values = null;
		values = new ContentValues();
		Date date = new Date();
		// The start is the current time in milliseconds, which also makes it the row's primary
		// key.
		long time = date.getTime();
		values.put(CCGpsLogTerm.keyStart, time);
		// An end of 0 marks the term as still open until saveLoggingEndTerm or one of the collect
		// methods sets it.
		values.put(CCGpsLogTerm.keyEnd, 0);
		try{
			db.insert(ENTITY_LOG_TERM, null, values);
		}catch ( Exception e){
			e.printStackTrace();
		}finally {
			db.close();
		}
		CCLog.out(CCLog.TAG.GPS, "<<-- Set DataBase Logging START:"+
				CCGpsLogTerm.getDateString(time));
	}
	/** 最新の Log Term に現在時刻を終了時間として設定する. 通常動作*/
	public void saveLoggingEndTerm(){
		SQLiteDatabase db = null;
		db = this.getWritableDatabase();
		ContentValues values = null;
		Cursor cursor = null;
		long time = 0;
		try{
			// The newest term is the one with the greatest start, fetched with a limit of 1.
			cursor = db.query(ENTITY_LOG_TERM, null, null,
					null, null, null, CCGpsLogTerm.keyStart + " DESC",
					String.valueOf(1));
			cursor.moveToFirst();
			if(cursor.getCount() > 0){
				// 取り出しかた要注意.
				CCGpsLogTerm gpsLogTerm  = this.getGpsLogTerm(cursor);
				values = new ContentValues();
				Date date = new Date();
				time = date.getTime();
				values.put(CCGpsLogTerm.keyStart, gpsLogTerm.getStart());
				values.put(CCGpsLogTerm.keyEnd, time);
				try{
					// Replacing with the same start deletes the old row and inserts one carrying
					// the new end. With no term stored nothing is written, and the log line below
					// shows a time of 0.
					db.replace(ENTITY_LOG_TERM, null, values);
				}catch ( Exception e){
					e.printStackTrace();
				}
			}
			cursor.close();
		}catch ( Exception e){
			e.printStackTrace();
		}finally {
			db.close();
		}
		CCLog.out(CCLog.TAG.GPS, "-->> Set DataBase Logging END:"+
				CCGpsLogTerm.getDateString(time));
	}

	/** Log Dataの取得 */
	public CCGpsLogData[] getLogData(long startDate, long endDate, int order, int fetch){
		SQLiteDatabase db = this.getWritableDatabase();
		CCGpsLogData[] logData = null;
		Cursor cursor = null;
		String cond = null;
		String orderBy = null;
		String limit = null;
		// A date of 0 means no bound on that side and prints as NONE.
		String start_txt = String.format("startDate:%s", (startDate == 0 ? "NONE" : CCGpsLogData.getDateString(startDate)));
		String end_txt = String.format("endDate:%s", (endDate == 0 ? "NONE" : CCGpsLogData.getDateString(endDate)));
		CCLog.out(CCLog.TAG.GPS, String.format("<%s - %s> fetch:%d", start_txt, end_txt, fetch));
		// With order 0 or less no ORDER BY is sent, so the row order is left to SQLite.
		if(order>0){
			orderBy = CCGpsLogData.keyTime + " DESC";
		}
		limit = String.valueOf(fetch);
		try{
			// Example: start 0 and end E gives the condition time <= E, while both 0 gives no
			// filter at all.
			if(startDate != 0 && endDate != 0){
				cond = CCGpsLogData.keyTime + " >= " + String.valueOf(startDate)
						+ " and " + CCGpsLogData.keyTime + " <= " + String.valueOf(endDate);
			}else if(startDate == 0 && endDate != 0){
				cond = CCGpsLogData.keyTime + " <= " + String.valueOf(endDate);
			}else if(startDate != 0 && endDate == 0){
				cond = CCGpsLogData.keyTime + " >= " + String.valueOf(startDate);
			}else{
				cond = null;
			}

			// A fetch of 0 or less returns every matching row.
			if(fetch>0){
				cursor = db.query(ENTITY_LOG_DATA, null, cond,
						null, null, null, orderBy, limit);
			}else{
				cursor = db.query(ENTITY_LOG_DATA, null, cond,
						null, null, null, orderBy);
			}
			// Returns an empty array when nothing matches, and null when the query throws before
			// the array is built.
			int size = cursor.getCount();
			logData = new CCGpsLogData[size];
			cursor.moveToFirst();
			for(int i = 0; i<size; i++){
				logData[i] = this.getGpsLogData(cursor);
				CCLog.out(CCLog.TAG.GPS , "LogData:" + logData[i].toString());
				cursor.moveToNext();
			}
			cursor.close();
		}catch ( Exception e ){
			e.printStackTrace();
		}finally {
			db.close();
		}
		return logData;
	}
	// Database Dump[START]
	public void printAllGpsLogData(){
		CCGpsLogData[] data = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		CCLog.out(CCLog.TAG.GPS, "GpsLogDataBase --------------< Log Data >---------------");
		// Reads every fix newest first and logs each one; the array only holds them for the
		// logging and is not returned.
		db = this.getReadableDatabase();
		try{
			cursor = db.query(ENTITY_LOG_DATA, null, null,
					null, null, null, CCGpsLogData.keyTime + " DESC");
			cursor.moveToFirst();
			int size = cursor.getCount();
			data = new CCGpsLogData[size];
			for(int i=0; i<size; i++){
				data[i] = getGpsLogData(cursor);
				CCLog.out(CCLog.TAG.GPS , "LogData:" + data[i].toString());
				cursor.moveToNext();
			}
			cursor.close();
		}catch ( Exception e ){
			e.printStackTrace();
		}finally {
			db.close();
		}
	}
	private CCGpsLogTerm getGpsLogTerm(Cursor cursor){
		CCGpsLogTerm gpsLogTerm = new CCGpsLogTerm();
		try {
			gpsLogTerm.setStart(cursor.getLong(0));
			gpsLogTerm.setEnd(cursor.getLong(1));
		} catch ( Exception e ){
			e.printStackTrace();
		}
		return gpsLogTerm;
	}
	public CCGpsLogTerm[] getAllGpsLogTerm(){
		CCGpsLogTerm[] data = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// Rows come in SQLite's default order and each term is logged as it is read. The result is
		// null if the query throws.
		db = this.getReadableDatabase();
		try{
			cursor = db.query(ENTITY_LOG_TERM, null, null,
					null, null, null, null);
			cursor.moveToFirst();
			int size = cursor.getCount();
			data = new CCGpsLogTerm[size];
			for(int i=0; i<size; i++){
				data[i] = this.getGpsLogTerm(cursor);
				CCLog.out(CCLog.TAG.GPS, data[i].toString());
				cursor.moveToNext();
			}
			cursor.close();
		}catch ( Exception e ){
			e.printStackTrace();
		}finally {
			db.close();
		}
		return data;
	}
	public void printAllGpsLogTerm(){
		CCLog.out(CCLog.TAG.GPS, "GpsLogDataBase --------------[ Log Term ]---------------");
		// The output comes from the logging inside getAllGpsLogTerm; its returned array is not
		// used here.
		this.getAllGpsLogTerm();
	}
	// Database Dump[END]
	/**
	 * クラッシュなどのイレギュラーな終了方法をとった場合に備え、
	 * 「最後にログが有効だった最終時間」を最後のLog TermのENDとしてDatabaseに保存する
	 *
	 */
	public void collectLastGpsLogTermEnd(){
		CCGpsLogTerm logTerm = new CCGpsLogTerm();
		SQLiteDatabase db = this.getReadableDatabase();
		try{
			Cursor cursor = db.query(ENTITY_LOG_TERM, null, null,
					null, null, null, null);
			if(cursor.getCount()>0){
				// Takes the last row of an unordered query, as SQLite returns it.
				cursor.moveToLast();
				logTerm.setStart(cursor.getLong(0));
				logTerm.setEnd(cursor.getLong(1));
				long time = CCUserSetting.getInstance().getLastActiveTimeLong();
				// Example: a stored end of 0 and a last active time T above 0 sets the end to T,
				// while a stored end later than T is left alone. Replacing with the same start
				// overwrites that row.
				if(time>logTerm.getEnd()){
					ContentValues values = new ContentValues();
					values.put(CCGpsLogTerm.keyStart, logTerm.getStart());
					values.put(CCGpsLogTerm.keyEnd, time);
					db.replace(ENTITY_LOG_TERM, null, values);
					CCLog.out(CCLog.TAG.GPS, "collectLastGpsLogTermEnd() lastTime = " + time);
				}
			}
			cursor.close();
		}catch ( Exception e){
			e.printStackTrace();
		}finally {
			db.close();
		}
	}
	/** ENDが未設定(0)のLog TermにSTARTの1秒後をENDとして設定する. */
	public void collectAllGpsLogTermEnd(){
		SQLiteDatabase db = this.getReadableDatabase();
		try{
			Cursor cursor = db.query(ENTITY_LOG_TERM, null, null,
					null, null, null, null);
			// 全てのレコードを辿る。
			cursor.moveToFirst();
			int size = cursor.getCount();
			CCGpsLogTerm[] gpsLogTerm = new CCGpsLogTerm[size];
			for(int i=0; i<size; i++){
				gpsLogTerm[i] = this.getGpsLogTerm(cursor);
				ContentValues values = new ContentValues();
				// Example: start S with end 0 gets end S plus 1000, one second later for starts
				// written in milliseconds by saveLoggingStartTerm. Rows with a nonzero end are
				// left as read.
				if(gpsLogTerm[i].getEnd() == 0){
					long start = gpsLogTerm[i].getStart();
					long end = new Date(start+1000).getTime();
					values.put(CCGpsLogTerm.keyStart, start);
					values.put(CCGpsLogTerm.keyEnd, end);
					try{
						db.replace(ENTITY_LOG_TERM, null, values);
					}catch ( Exception e ){
						e.printStackTrace();
					}
				}
				cursor.moveToNext();
			}
			cursor.close();
		}catch ( Exception e ){
			e.printStackTrace();
		}finally {
			db.close();
		}
	}
	/**
	 * DB全消し機能.
	 */
	public void clearAllGpsLogData(String tableName){
		// Deletes every row of the table named by tableName but keeps the table itself.
		SQLiteDatabase db = this.getReadableDatabase();
		try{
			db.delete(tableName, null, null);
		}catch ( Exception e ){
			e.printStackTrace();
		}finally {
			db.close();
		}
	}
}
