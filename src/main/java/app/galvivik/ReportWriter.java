/*
 * Runs one of three jobs on a PespReport owner's temp directory, chosen by mode. Mode 0 deletes
 * the directory. Mode 1 gathers camera, locale and preference data into the owner's StringBuilder
 * as nested tags and writes them to a timestamped .xml file, keeping the directory under ten
 * files. Any other mode passes the sorted listing to PespReport.processFiles and clears
 * mReportEnabled. Each job holds owner.mLock for all its work on the shared directory and buffer,
 * so jobs running on different threads never overlap.
 */
package app.galvivik;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData.EOSCameraErrorHistory;
import com.fenrovex.eos.EOSData.EOSErrorHistory;
import com.fenrovex.eos.EOSData.EOSLensExchangeHistory;
import com.fenrovex.eos.EOSData.EOSLensHistory;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSData.EOSShutterReleaseCounter;
import com.fenrovex.eos.EOSData.EOSStroboExchangeHistory;
import com.fenrovex.eos.SdkException;
import com.fenrovex.eos.SendCommandCommand;
import com.fenrovex.eos.AsyncCommand;
import com.fenrovex.eos.TaskQueue;
import com.fenrovex.eos.AsyncResult;

import app.analytics.SortComparator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.AppLog;

import app.libversion.MultiHelper;
import app.exif.ImageFileHelper;
import app.util.StringUtil;

public final class ReportWriter implements Runnable {
    /**
     * 0 is delete, 1 is write and any other value is process; it is fixed at construction.
     */
    public final int mode;

    /**
     * Supplies the lock, temp directory, buffer and enabled flag that all three jobs use.
     */
    public final PespReport owner;

    /**
     * Returns without writing a file when the directory is null, the user has not agreed, the
     * camera is absent or disconnected, the serial is empty or no locale can be built. Otherwise
     * it emits elements in a fixed order, with optional ones left out when their source is null,
     * empty or out of range.
     */
    private void writeReport() {
        PespReport pespReport = this.owner;
        // Everything runs under owner.mLock so it cannot interleave with the delete and process
        // modes, which share tmpDir and buffer.
        synchronized (pespReport.mLock) {
            File tmpDirectory = pespReport.mTmpDir;
            // Skip if no temp directory
            if (tmpDirectory == null) {
                return;
            }

            // Check if PESP reporting is agreed by user
            AppPreferences appPreferences = AppPreferences.instance;
            SharedPreferences sharedPreferences = appPreferences.preferences;
            // A missing SharedPreferences counts as not agreed, and so does an absent key, since
            // the default is false.
            boolean notAgreed = sharedPreferences != null ? !sharedPreferences.getBoolean("ANALYTICS_SET_AGREE_PESP", false) : true;
            if (notAgreed) {
                return;
            }

            // Check camera state
            EOSCore eosCore = EOSCore.instance;
            EOSCamera eosCamera = eosCore.camera;
            // With no camera or a disconnected one, control skips down to the log call at the end
            // of the locked block.
            if (eosCamera != null && eosCamera.connected) {
                // Check if serial number is valid
                String serialNumber = eosCamera.serialNumber;
                if (serialNumber != null && !serialNumber.isEmpty()) {
                    // Check camera model type
                    boolean skipLensData = eosCamera.getProductType() == 4 || eosCamera.getProductType() == 6 || eosCamera.getProductType() == 7;

                    // Clear and initialize buffer
                    pespReport.mStringBuilder.setLength(0);
                    pespReport.mStringBuilder.append("<Data>\n");

                    // Append format version
                    PespReport.flushElement(pespReport, "FormatVersion", "1");

                    // Begin ICP tags section
                    pespReport.mStringBuilder.append("<").append("ICPTags").append(">\n");

                    // Append OS version
                    PespReport.flushElement(pespReport, "OSVersion", "Android " + Build.VERSION.RELEASE);

                    // Get locale information
                    String languageCode = null;
                    String countryCode = null;
                    pespReport.getClass();
                    Context applicationContext = CCApp.getInstance();
                    // languageCode stays null without a context or resources, and that ends the
                    // write at the locale check.
                    if (applicationContext != null && applicationContext.getResources() != null) {
                        languageCode = applicationContext.getResources().getString(R.string.str_language_code);
                    }

                    // countryCode stays null only when MultiHelper has no instance. An empty or
                    // null code becomes "UNKNOWN", so it never stops the report by itself.
                    if (MultiHelper.getInstance() != null) {
                        MultiHelper.getInstance().getClass();
                        countryCode = MultiHelper.getCountryCode();
                        if (countryCode == null || countryCode.isEmpty()) {
                            countryCode = "UNKNOWN";
                        }
                    }

                    // Build locale string
                    String locale = (languageCode == null || countryCode == null) ? null : StringUtil.concat(languageCode, "_", countryCode);
                    // Returns with the buffer half-built and no file written.
                    if (locale == null) {
                        return;
                    } else {
                        // Append locale
                        PespReport.flushElement(pespReport, "Locale", locale);

                        // Append GUID
                        String uuid = UUID.fromString(eosCore.initiatorGuid).toString();
                        String guid = "{" + uuid + "}";
                        PespReport.flushElement(pespReport, "ID", guid);

                        // Close ICP tags section
                        pespReport.mStringBuilder.append("</").append("ICPTags").append(">\n");

                        // Begin App tags section
                        pespReport.mStringBuilder.append("<").append("AppTags").append(">\n");

                        // Append progress days
                        PespReport.flushElement(pespReport, "ProgressDays", Integer.toString(90));

                        // Format camera ID
                        int cameraId = eosCamera.modelId;
                        // %08X gives at least eight uppercase hex digits, with negatives in two's
                        // complement: 255 gives "000000FF" and -1 gives "FFFFFFFF". The same text
                        // serves as DevID, ModelID and part of the file name.
                        String formattedId = String.format("%08X", Integer.valueOf(cameraId));
                        PespReport.flushElement(pespReport, "DevID", formattedId);

                        // Get model name
                        String modelName = eosCamera.cameraName.replace("Canon ", "");
                        PespReport.flushElement(pespReport, "ModelName", modelName);

                        // Append model ID
                        PespReport.flushElement(pespReport, "ModelID", formattedId);

                        // Append UUID if available
                        String uuid2 = eosCamera.uuid;
                        if (uuid2 != null && !uuid2.isEmpty()) {
                            PespReport.flushElement(pespReport, "UUID", uuid2);
                        }

                        // Append serial number
                        PespReport.flushElement(pespReport, "SerialNumber", serialNumber);

                        // Append firmware version if available
                        String firmwareVersion = eosCamera.firmwareVersion;
                        if (firmwareVersion != null && !firmwareVersion.isEmpty()) {
                            PespReport.flushElement(pespReport, "FWVersion", firmwareVersion);
                        }

                        // Append lens information if applicable
                        if (!skipLensData && eosCamera.getLensAttachState() != 0) {
                            String lensName = eosCamera.lensName;
                            if (lensName != null && !lensName.isEmpty()) {
                                PespReport.flushElement(pespReport, "LensName", lensName);
                            }
                        }

                        // Append battery information
                        int batteryLevel = eosCamera.batteryQuality;
                        // A batteryQuality of Integer.MAX_VALUE leaves the element out.
                        if (batteryLevel != Integer.MAX_VALUE) {
                            String batteryQuality = PespReport.intToString(pespReport, batteryLevel);
                            PespReport.flushElement(pespReport, "BatteryQuality", batteryQuality);
                        }

                        String batteryName = eosCamera.batteryName;
                        // The battery name is left out for the one model id compared here.
                        if (batteryName != null && !batteryName.isEmpty() && cameraId != -2147482800) {
                            PespReport.flushElement(pespReport, "BatteryName", batteryName);
                        }

                        // Append lens exchange history if applicable
                        if (!skipLensData) {
                            EOSData.EOSLensExchangeHistory lensExchangeHistory = eosCamera.lensExchangeHistory;
                            if (lensExchangeHistory != null) {
                                int exchangeStatus = lensExchangeHistory.exchangeCount;
                                // Only exchangeCount 1 or 2 with a non-empty list gives entries,
                                // and the count picks the serial format below.
                                if (exchangeStatus > 0 && exchangeStatus < 3 && lensExchangeHistory.lensHistories.size() > 0) {
                                    int exchangeStatus2 = lensExchangeHistory.exchangeCount;
                                    int historyCount = lensExchangeHistory.lensHistories.size();
                                    for (int i = 0; i < historyCount; i++) {
                                        EOSData.EOSLensHistory lensHistory = lensExchangeHistory.lensHistories.get(i);
                                        String lensName2 = lensHistory.lensName;
                                        if (lensName2 != null && !lensName2.isEmpty()) {
                                            // Keys are numbered from 1 by list position, so an
                                            // entry skipped for an empty name leaves a gap: names
                                            // at positions 0 and 2 give LensHistory1Name and
                                            // LensHistory3Name.
                                            String historyPrefix = "LensHistory" + Integer.toString(i + 1);
                                            String lensNameKey = historyPrefix + "Name";
                                            PespReport.flushElement(pespReport, lensNameKey, lensName2);

                                            if (exchangeStatus2 == 1) {
                                                long serialNo = lensHistory.timestamp;
                                                // With count 1 the timestamp field goes out as hex,
                                                // so 4660 gives "00001234"; wider values print all
                                                // their digits.
                                                String formattedSerialNo = String.format("%08X", Long.valueOf(serialNo));
                                                String serialNoKey = historyPrefix + "SerialNo";
                                                PespReport.flushElement(pespReport, serialNoKey, formattedSerialNo);
                                            } else if (exchangeStatus2 == 2) {
                                                // With count 2 the same field goes out as unsigned
                                                // decimal under a differently spelled key: -1 gives
                                                // "18446744073709551615" under
                                                // Lens_History1_SerialNo_Ex.
                                                String exSerialNo = Long.toUnsignedString(lensHistory.timestamp);
                                                String exKey = "Lens_History" + Integer.toString(i + 1) + "_SerialNo_Ex";
                                                PespReport.flushElement(pespReport, exKey, exSerialNo);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Append strobe exchange history if available
                        EOSData.EOSStroboExchangeHistory strobeHistory = eosCamera.stroboExchangeHistory;
                        // Every id is written and none is skipped, so the numbering from 1 has no
                        // gaps.
                        if (strobeHistory != null && strobeHistory.exchangeCount > 0 && strobeHistory.strobeIds.size() > 0) {
                            int historyCount = strobeHistory.strobeIds.size();
                            int currentIndex = 0;
                            for (; currentIndex < historyCount; currentIndex++) {
                                String historyPrefix = "StrobeHistory" + Integer.toString(currentIndex + 1);
                                String modelIdKey = historyPrefix + "ModelID";
                                String formattedModelId = String.format("%08X", strobeHistory.strobeIds.get(currentIndex));
                                PespReport.flushElement(pespReport, modelIdKey, formattedModelId);
                            }
                        }

                        // Append error history if available
                        EOSData.EOSErrorHistory errorHistory = eosCamera.errorHistory;
                        // errorCount only gates the loop; the number of entries comes from the
                        // list size.
                        if (errorHistory != null && errorHistory.errorCount > 0 && errorHistory.errors.size() > 0) {
                            int errorCount = errorHistory.errors.size();
                            int index = 0;
                            while (index < errorCount) {
                                EOSData.EOSCameraErrorHistory cameraErrorHistory = errorHistory.errors.get(index);
                                String errorPrefix = "ErrorHistory" + Integer.toString(index + 1);

                                String errorIdKey = errorPrefix + "ErrorID";
                                String errorIdValue = PespReport.intToString(pespReport, cameraErrorHistory.errorCode);
                                PespReport.flushElement(pespReport, errorIdKey, errorIdValue);

                                // LensID is the errorParam as eight-digit hex and is dropped along
                                // with the other lens data.
                                if (!skipLensData) {
                                    String lensIdKey = errorPrefix + "LensID";
                                    String lensIdValue = String.format("%08X", Integer.valueOf(cameraErrorHistory.errorParam));
                                    PespReport.flushElement(pespReport, lensIdKey, lensIdValue);
                                }

                                index++;
                            }
                        }

                        // Append shutter counter if available
                        EOSData.EOSShutterReleaseCounter shutterCounter = eosCamera.shutterReleaseCounter;
                        // Both counters depend on releaseCount > 0, and ReleaseCounter takes
                        // sessionCount even when that is 0.
                        if (shutterCounter != null && shutterCounter.releaseCount > 0) {
                            String shutterCount = PespReport.intToString(pespReport, shutterCounter.releaseCount);
                            PespReport.flushElement(pespReport, "ShutterCounter", shutterCount);

                            String releaseCount = PespReport.intToString(pespReport, shutterCounter.sessionCount);
                            PespReport.flushElement(pespReport, "ReleaseCounter", releaseCount);
                        }

                        // Append RenneRia UUID
                        String renneRiaUuid = AppPreferences.instance.getUuid();
                        if (!renneRiaUuid.isEmpty()) {
                            PespReport.flushElement(pespReport, "RenneRia_UUID", renneRiaUuid);
                        }

                        // Append CC API usage count if available
                        AsyncResult apiUsageResult = eosCamera.ccApiUsageCount;
                        if (apiUsageResult != null && apiUsageResult.getResult() != null) {
                            // The result must be an Integer or the cast throws.
                            int apiUsageCount = ((Integer) apiUsageResult.getResult()).intValue();
                            String usageCountStr = PespReport.intToString(pespReport, apiUsageCount);
                            PespReport.flushElement(pespReport, "CCApiUsageCount", usageCountStr);
                        }

                        // Append PZA history if available
                        EOSData.EOSLensPzaExchangeHistory pzaHistory = eosCamera.lensPzaExchangeHistory;
                        // Only version 1 is read. Null or empty names are skipped but keep their
                        // position number, as with lens history.
                        if (pzaHistory != null && pzaHistory.version == 1 && pzaHistory.names != null && pzaHistory.names.size() > 0) {
                            int pzaCount = pzaHistory.names.size();
                            for (int index = 0; index < pzaCount; index++) {
                                String pzaName = pzaHistory.names.get(index);
                                if (pzaName != null && !pzaName.isEmpty()) {
                                    String pzaHistoryPrefix = "PZAHistory" + Integer.toString(index + 1);
                                    pzaHistoryPrefix = pzaHistoryPrefix + "Name";
                                    PespReport.flushElement(pespReport, pzaHistoryPrefix, pzaName);
                                }
                            }
                        }

                        // The closing tags mirror the openers in reverse, so the buffer now holds
                        // the whole report.
                        pespReport.mStringBuilder.append("</").append("AppTags").append(">\n");
                        pespReport.mStringBuilder.append("</Data>");

                        // Write buffer to file if there's data
                        if (pespReport.mStringBuilder.length() > 0) {
                            // Create report file name
                            String reportContent = pespReport.mStringBuilder.toString();
                            Date currentDate = Calendar.getInstance().getTime();
                            // The name is local time to the second, then "_m", the eight hex
                            // digits and ".xml"; Locale.ENGLISH keeps the digits ASCII. Two writes
                            // for one model in the same second share a name, and the later one
                            // replaces the earlier.
                            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(currentDate);
                            String modelId = "m" + formattedId;
                            String underscore = "_";
                            String extension = ".xml";
                            String reportFileName = timestamp + underscore + modelId + extension;

                            // Clean up old report files
                            pespReport.getClass();
                            File[] reportFiles = null;

                            try {
                                // The listing counts every file in the directory, not only
                                // reports; a null or empty listing skips the cleanup.
                                reportFiles = tmpDirectory.listFiles();
                                if (reportFiles != null && reportFiles.length != 0) {
                                    Arrays.sort(reportFiles, new SortComparator(1));
                                } else {
                                    reportFiles = null;
                                }
                            } catch (Exception e) {
                                reportFiles = null;
                            }

                            // At ten or more files only the first file in SortComparator(1) order
                            // is removed, once per write, so a directory of exactly ten stays at
                            // ten after the new file, and a larger one does not shrink. Whether
                            // delete succeeded is not checked.
                            if (reportFiles != null && reportFiles.length >= 10) {
                                File oldestFile = reportFiles[0];
                                try {
                                    oldestFile.delete();
                                    oldestFile.getName();
                                    AppLog.instance.getClass();
                                } catch (Exception e) {
                                    oldestFile.getName();
                                    AppLog.instance.getClass();
                                }
                            }

                            AppLog.instance.getClass();

                            // Write report file
                            pespReport.getClass();
                            File outputFile;
                            boolean writeSuccess = false;
                            try {
                                // mkdirs recreates the directory if it no longer exists.
                                tmpDirectory.mkdirs();
                                outputFile = new File(tmpDirectory, reportFileName);

                                if (outputFile.exists()) {
                                    outputFile.delete();
                                }

                                // try-with-resources closes the writer even on failure, and
                                // writeSuccess is set only after the close. FileWriter uses the
                                // platform default charset.
                                try (BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile))) {
                                    writer.write(reportContent);
                                }
                                writeSuccess = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // If the report was written and the API usage count is known, send command 773 to the camera
                            if (writeSuccess) {
                                // connected is checked again because the camera may drop while the
                                // file is written. The command is only queued here, and any
                                // failure to build or queue it is ignored.
                                if (apiUsageResult != null && apiUsageResult.getResult() != null && eosCamera.connected) {
                                    try {
                                        SdkException.throwIfConditionMet(!eosCamera.connected, CameraErrorCode.ERROR_COMMON_4);
                                        AsyncCommand command = new SendCommandCommand(eosCamera, 773);
                                        command.retryCount = 2;
                                        TaskQueue.instance.enqueue(command);
                                    } catch (Exception ignored) {
                                    }
                                    AppLog.instance.getClass();
                                }
                            }

                            // Clear buffer for next use
                            pespReport.mStringBuilder.setLength(0);
                        }
                        return;
                    }
                }
                return;
            }

            // Reached only when there is no camera or it is not connected.
            AppLog.instance.getClass();
        }
    }

    @Override
    public final void run() {
        switch (this.mode) {
            // Deletion takes the same lock, so it can't remove files while a write or process job
            // is using them.
            case 0:
                synchronized (this.owner.mLock) {
                    ImageFileHelper.deleteRecursively(this.owner.mTmpDir);
                }
                break;
            case 1:
                writeReport();
                break;
            default:
                // Every mode other than 0 and 1 comes here.
                synchronized (this.owner.mLock) {
                    // Process files if temp directory exists and report is enabled
                    if (this.owner.mTmpDir != null && PespReport.isReportEnabled()) {
                        File tmpDirectory = this.owner.mTmpDir;

                        File[] fileList;
                        try {
                            fileList = tmpDirectory.listFiles();
                            // A null or empty listing, or a listing exception, means processFiles
                            // is not called.
                            if (fileList == null || fileList.length == 0) {
                                fileList = null;
                            } else {
                                Arrays.sort(fileList, new SortComparator(1));
                            }
                        } catch (Exception ignored) {
                            fileList = null;
                        }

                        if (fileList != null) {
                            AppLog.instance.getClass();
                            PespReport.processFiles(this.owner, fileList);
                        }
                    }

                    // Mark operation as complete
                    this.owner.mReportEnabled = false;
                }
                break;
        }
    }

    public ReportWriter(PespReport pespReport, int mode) {
        this.mode = mode;
        this.owner = pespReport;
    }
}
