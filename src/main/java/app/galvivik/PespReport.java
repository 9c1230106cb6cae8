package app.galvivik;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import app.scene.SceneController;
import app.server.DateFormats;
import app.server.ServerApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;

/**
 * Collects PESP log files, wraps them in a CanonICP XML document
 * and uploads them to the PESP server.
 */
public final class PespReport {

	/**
	 * Shared instance. The constructor stays public, so other instances can still be created, and
	 * each one gets its own buffer and lock.
	 */
	public static final PespReport INSTANCE = new PespReport();
	public PespReport() {
		mTmpDir = null;

		Context appContext = CCApp.getInstance();
		if (appContext != null) {
			appContext = appContext.getApplicationContext();
			if (appContext != null) {
				// Without an application context, mTmpDir stays null.
				File tmpDir = new File(appContext.getFilesDir() + "/pesp/tmp");
				mTmpDir = tmpDir;

				appContext.getExternalFilesDir(null);
			}
		}
	}

	/**
	 * Locale.ENGLISH keeps the digits ASCII whatever the device locale is, as the report date
	 * format requires.
	 */
	public static final SimpleDateFormat DATE_FORMAT =
			new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	public static final SimpleDateFormat TIME_FORMAT =
			new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

	public File mTmpDir;
	public final StringBuilder mStringBuilder = new StringBuilder();

	public final Object mLock = new Object();
	public boolean mReportEnabled = false;

	/* ************************************************ */
	/**
	 * Appends an element with the given text to the tag-buffer
	 */
	public static void flushElement(PespReport pespReport, String elementName, String text) {
		StringBuilder sb = pespReport.mStringBuilder;
		if (sb != null) {
			// "<" + "tagName"  + ">"  +         "text"             + "</"+ "tagName"  + ">"  + "\n"
			sb.append("<").append(elementName).append(">").append(text).append("</").append(elementName).append(">\n");

		}
	}

	/* ************************************************ */
	/**
	 * Convert int to String, negative values as unsigned
	 */
	public static String intToString(PespReport pespReport, int value) {
		// Negative values are read as unsigned 32-bit. For example, -1 gives hex "ffffffff", which
		// parses to 4294967295.
		if (value >= 0) {
			return Integer.toString(value);
		}
		else {
			return Long.valueOf(Long.parseLong(Integer.toHexString(value), 16)).toString();
		}
	}

	/* ************************************************ */
	/**
	 * Process received PESP log files
	 */
	public static void processFiles(PespReport pespReport, File[] fileList) {
		// When reporting is disabled, nothing is read, uploaded or deleted, so the files stay for
		// a later call.
		if (!isReportEnabled())
			return;

		String xmlTagVersion = "19000";
		final int SECOND = 1000;		// [ms]

		String buffer;
		// Each file's date is one second later than the previous file's, starting at now + 1 s.
		// Three files get now+1 s, now+2 s and now+3 s, so no two reports share a date.
		long baseTime = System.currentTimeMillis();

		for (File file : fileList) {
			// Get date time text
			baseTime += SECOND;
			Date date = new Date(baseTime);
			// date, time and timezone
			String xmlTagDate = String.format(Locale.ENGLISH, "%1Tz", Calendar.getInstance());	// ([+-]\\d\\d\\d\\d), e.g. "+0900"
			xmlTagDate = DATE_FORMAT.format(date) + "T" + TIME_FORMAT.format(date) +
									xmlTagDate.substring(0, 3) + ":" + xmlTagDate.substring(3);	// -> "2014-12-12T12:39:14+09:00" etc.

			// Serialize the report
			String xmlReport = null;
			StringBuilder sb = pespReport.mStringBuilder;
			Exception exception = null;
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(file));
				ArrayList<String> xmlList_ICPTags = new ArrayList<String>();
				ArrayList<String> xmlList_AppTags = new ArrayList<String>();
				boolean isParsingAppTags  = false;
				boolean isParsingICPTags = false;
				buffer = reader.readLine();
				// Lines must match the tags exactly, so an indented tag is not recognised. Lines
				// outside both blocks are dropped.
				while (buffer != null) {
					if (isParsingAppTags) {
						if ( buffer.equals("</AppTags>") ) {
							// Parsing "</AppTags>" is complete, the rest of the file is ignored

							// The trailing UUID tag is kept only if it matches the current UUID
							int elementNum = xmlList_AppTags.size();
							// Only the last AppTags line is checked. It is removed if no UUID is
							// stored or if it names a different UUID.
							if (elementNum > 0) {
								int element = elementNum - 1;
								buffer = xmlList_AppTags.get(element);
								if (buffer.startsWith("<RenneRia_UUID>")) {
									String uuid = AppPreferences.instance.getUuid();
									if (uuid.isEmpty()) {
										xmlList_AppTags.remove(element);
									} else {
										String tag = "<RenneRia_UUID>" + uuid + "</RenneRia_UUID>";
										if (!buffer.equals(tag)) {
											xmlList_AppTags.remove(element);
										}
									}
								}
							}
							// Reading stops here. Anything after "</AppTags>", including a later
							// ICPTags block, is ignored.
							break;
						}
						else {
							xmlList_AppTags.add(buffer);
						}
					}
					else if (isParsingICPTags) {
						if ( buffer.equals("</ICPTags>") ) {
							// Parsing "</ICPTags>" is complete
							isParsingICPTags = false;
						}
						else {
							// Parse data to be within "<ICPTags>"..."</ICPTags>"
							xmlList_ICPTags.add(buffer);
						}
					}
					else {
						if ( buffer.equals("<ICPTags>") ) {
							// Start parsing "<ICPTags>"
							isParsingICPTags = true;
						}
						else if ( buffer.equals("<AppTags>") ) {
							// Start parsing "<AppTags>"
							isParsingAppTags = true;
						}
					}
					buffer = reader.readLine();
				}
				reader.close();

				// Serialize the report
				sb.setLength(0);
				// Lines are joined without separators, so the file's line breaks do not reach the
				// report.
				sb.append("<Version>") .append(xmlTagVersion) .append("</Version>");
				sb.append("<Date>")    .append(xmlTagDate)    .append("</Date>");
				for (String xml : xmlList_ICPTags) {
					sb.append(xml);
				}
				sb.append("<Encrypted C=\"N\"><Application Name=\"Camera\">");
				for (String xml : xmlList_AppTags) {
					sb.append(xml);
				}
				sb.append("</Application></Encrypted>");
				// This exact string is hashed and then wrapped unchanged. SUM must cover precisely
				// the bytes between the CanonICP tags.
				buffer = sb.toString();

				// Calculate checksum
				String sum = null;
				sb.setLength(0);
				byte[] digest;
				try {
					MessageDigest md5 = MessageDigest.getInstance("MD5");
					md5.update(buffer.getBytes("UTF-8"));
					digest = md5.digest();
					for (byte b : digest) {
						// The 16 MD5 bytes become 32 uppercase hex characters.
						String aByte = String.format("%02X", b);
						sb.append(aByte);
					}
					sum = sb.toString();
				} catch (Exception ex) {
					// no report without a checksum
				}

				// Without a checksum no report is built. The file is not uploaded and is kept.
				if (sum != null) {
					// Serialize the report
					sb.setLength(0);
					sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
					sb.append("<CanonICP SUM=\"") .append(sum) .append("\">");   // Checksum of the data between the opening and closing tags
					sb.append( buffer );
					sb.append("</CanonICP>");
					buffer = sb.toString();
					sb.setLength(0);

					xmlReport = buffer;
				}
			} catch (Exception ex) {
				exception = ex;
			} finally {
				if (reader != null) {
					try { reader.close(); } catch (Exception ex) { /**/ }
				}
			}
			// A read or parse failure leaves xmlReport null, so the file is kept for a later run.
			if (exception != null) {
				System.out.println( exception );
			}

			// Upload log file to the server:
			boolean uploadSucceeded = false;

			// Upload the report to PESP server
			if (xmlReport != null) {
				// Create the server API wrapper
				ServerApi api = new ServerApi();
				if (xmlTagDate == null) {
					throw new IllegalArgumentException();
				}
				api.version = xmlTagVersion;

				// Parsing, formatting and the upload run under one lock, shared with every caller
				// that locks ServerApi.class.
				synchronized (ServerApi.class) {
					// Format date time
					String dateTimeText;
					Date dateTime = null;				// ISO-8601 format
					// An unparseable date leaves dateTimeText null, so nothing is uploaded.
					// The date's zone is written "+hh:mm"; the format's Z reads it only without the colon.
					String zoneText = xmlTagDate.substring(0, xmlTagDate.length() - 3) + xmlTagDate.substring(xmlTagDate.length() - 2);
					try { dateTime = DateFormats.isoDateTimeFormat.parse(zoneText); } catch (ParseException ex) { /**/ }
					if (dateTime != null) {
						dateTimeText = ServerApi.dateFormat.format(dateTime);	// Convert to server formatted date time
					}
					else {
						dateTimeText = null;
					}

					if (dateTimeText != null) {
						String url = "https://reports.example/pesp/";
						api.baseUrl = url;

						// Get latest version ID
						String versionId = api.fetchLatestVersionId();
						if (versionId != null) {
							// Upload log file
							uploadSucceeded = api.uploadLogFile(xmlReport, dateTimeText, versionId);

							// Cancel the API session
							api.cancelSession(versionId);
						}
					}
				}
			}

			// The file is deleted only after a successful upload. Otherwise it remains for the
			// next call.
			if (uploadSucceeded) {
				try {
					// Delete the file when the upload is succeeded
					file.delete();
					AppPreferences preferences = AppPreferences.instance;
					SharedPreferences sp = preferences.preferences;
					if (sp != null) {
						sp.getBoolean("DEBUG_PESP_FILE_OUTPUT", false);
					}
				} catch (Exception ex) {
					String exceptionText = ex.toString();
				}
			}
		}
	}

	/* ************************************************ */
	/**
	 * Sends the written reports on a background thread (ReportWriter mode 2) when reporting is
	 * enabled and no send is running; mReportEnabled stays set until that send is over.
	 */
	public final void startUpload() {
		synchronized (mLock) {
			if (mReportEnabled || !isReportEnabled()) {
				return;
			}
			mReportEnabled = true;
		}
		new Thread(new ReportWriter(this, 2)).start();
	}

	/* ************************************************ */
	/**
	 * Test reporter status
	 */
	public static boolean isReportEnabled() {
		boolean enabled = false;

		// Requires the app to be past the first life state.
		if (CCApp.getInstance().appLifeState.ordinal() > 0) {
			AppPreferences preferences = AppPreferences.instance;
			SharedPreferences sp = preferences.preferences;
			if (sp != null) {
				// Reporting needs the user's PESP consent, stored under this key.
				boolean pespDisplay = sp.getBoolean("ANALYTICS_SET_AGREE_PESP", false);
				if (pespDisplay) {
					SceneController controller = SceneController.instance;

					if (controller.sceneId == 2) {
                        EOSCamera camera = EOSCore.instance.camera;
                        // A connected camera must not be restricted. With no camera connected,
                        // reporting is allowed.
                        if (camera == null || !camera.limitedMode) {
							enabled = true;
                        }
					}
				}
			}
		}

		return enabled;
	}

}
