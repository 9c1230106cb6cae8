/*
 * Turns ImageLink responses that carry EXIF header data into thumbnail files and per-image lists,
 * and reports pull errors. requestThumbnailList and requestThumbnail walk the response's
 * name/value pairs in order. ObjIDList and ParsingExifHeaderDataSizeList strings fill the ID and
 * size lists. Each ParsingExifHeaderDataList byte array is matched to the DataManager object at
 * fromIndex plus the count handled so far. That object either reuses its stored thumbnail, or
 * ALIPL parses the header and the embedded thumbnail is written, trimmed, rotated and copied to
 * the preview folder. When that fails, a whole-data bitmap decode or a placeholder image is used
 * instead. Finished lists go to ImageLinkUtil.setThumnailInfoList, and failures go to the shared
 * PullEventNotifier.
 */
package jp.co.fenrovex.ic.camcomapp.cw.service;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import com.fenrovex.ALIPL.ALIPL;
import com.fenrovex.ALIPL.ALIPLError;
import com.fenrovex.ALIPL.IALIPLExifData;
import com.fenrovex.ALIPL.IALIPLParser;
import com.fenrovex.ALIPL.IALIPLPropSt;
import com.fenrovex.ALIPL.IALIPLPropStData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.R;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataDefine;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataType;
import jp.co.fenrovex.ic.camcomapp.cw.data.ImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

/**
 * Internal ImageLink request handling.
 */
public class ImageLinkStub {
    /**
     * Gates every Log call in this class. It is read once, when the class loads, from
     * CmnUtil.getLogStatus(), so changing the log status later has no effect here.
     */
    private static final Boolean DEBUG = CmnUtil.getLogStatus();

    private static final String TAG = "ImageLinkStub";

    /**
     * Shared DataManager singleton. Its full list, grouped list, group action info, single-image
     * flag and pull multi index decide which object each header belongs to and how thumbnail file
     * names are built.
     */
    private static DataManager mDataMag = DataManager.getInstance();

    /**
     * Shared notifier that receives every error result from this class. The success path reports
     * through ImageLinkUtil.setThumnailInfoList instead.
     */
    private static PullEventNotifier pullEvent = PullEventNotifier.getInstance();

    static void start() {
        // Do nothing.
    }

    static void stop() {
        // Do nothing.
    }

    static void requestSetResizeProperty() {
    }

    static void requestIDList() {
    }

    /**
     * Handles a thumbnail-list response and returns whether the caller's pull loop should go on.
     * The mmLoopFlg passed in is returned unchanged on success, and false after any reported
     * error. fromIndex is the list position of the first object in this batch, and res supplies
     * the placeholder drawable. Objects come from the full DataManager list in all-image mode when
     * no single image is being viewed; otherwise they come from the grouped list.
     */
    public static boolean requestThumbnailList(RequestCommand request, Object argument, boolean mmLoopFlg,
            int fromIndex,
            Resources res) {
        // The success paths below add one entry per handled object to each of these lists, so
        // position k in each list refers to the same object. objIDList and
        // parsingExifHeaderDataSizeList instead grow from their own keys and are read by
        // parseIndex.
        ArrayList<Integer> objIDList = new ArrayList<Integer>();
        ArrayList<Integer> parsingExifHeaderDataSizeList = new ArrayList<Integer>();
        ArrayList<String> pictureDateList = new ArrayList<String>();
        ArrayList<String> thumpathList = new ArrayList<String>();
        ArrayList<String> previewPathList = new ArrayList<String>();
        ArrayList<Integer> objRotationList = new ArrayList<Integer>();
        ArrayList<Boolean> objGeotagList = new ArrayList<Boolean>();
        ArrayList<Boolean> objResourceList = new ArrayList<Boolean>();
        ArrayList<Integer> originalWidthList = new ArrayList<Integer>();
        ArrayList<Integer> originalHeightList = new ArrayList<Integer>();
        ArrayList<Double> captureTimeList = new ArrayList<Double>();
        ArrayList<Boolean> digestMovieList = new ArrayList<Boolean>();
        ArrayList<String> captureDate4dispList = new ArrayList<String>();

        // EXIF property strings. An object whose properties cannot be read still adds an empty
        // string to each of the four, so they stay aligned with the other lists.
        ArrayList<String> TvShutterSpeedList = new ArrayList<String>();
        ArrayList<String> AvApertureValueList = new ArrayList<String>();
        ArrayList<String> ISOList = new ArrayList<String>();
        ArrayList<String> ExposureList = new ArrayList<String>();

        // Count of header byte arrays handled so far. fromIndex + parseIndex is the position of
        // the next object, parseIndex indexes the size list, and after the increment parseIndex -
        // 1 indexes the ID list.
        int parseIndex = 0;
        // File-name and stored picture-date pattern: eight date digits, an underscore, then six
        // time digits. sdf4ImageInfo builds the displayed date, with slashes and colons.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
        SimpleDateFormat sdf4ImageInfo = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss");

        // These directory strings are joined to file names by plain concatenation below. The
        // concatenated paths match the files written with new File(dir, name) only when each
        // string ends with a path separator.
        String pathThumbnail = DataDefine.getPathThumbnail();
        String pathPreview = DataDefine.getPathPreview();

        // Only an ExtensionalActionArgument carries data. An ActionFailReason, any other type and
        // null all end in an error report further down.
        if (argument instanceof ImageLinkService.ExtensionalActionArgument) {
            ImageLinkService.ExtensionalActionArgument arg = (ImageLinkService.ExtensionalActionArgument) argument;

            int iArgumentTotal = arg.getArgumentTotal();
            ImageLinkService.ExtensionalActionNameValue[] extActNameValue = arg.getExtensionalActionNameValueList();
            int dataMagSize = 0;
            boolean groupedThm = false;
            // Picks the bound the loop checks against, using the same mode test as
            // getImageObjectByThumbnailListPosition, so the bound and the lookup refer to the same
            // list. groupedThm later adds the pull multi index to generated file names.
            if(mDataMag.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE &&
                    !mDataMag.getViewingSingleImageFlag()){
                
                // Reads the public list field directly. In the other modes a null grouped list
                // leaves the size at 0, so with fromIndex 0 the very first pair ends the call.
                dataMagSize = mDataMag.list.size(); 
            }else{
                ArrayList<ImageObject> groupedList = mDataMag.getGroupedMultiList();
                if(groupedList != null){
                    dataMagSize = groupedList.size();
                }
                groupedThm = true;
            }
            
            // Pairs are handled in arrival order. The size entry for an object must arrive before
            // its header bytes, because parsing reads
            // parsingExifHeaderDataSizeList.get(parseIndex), which throws
            // IndexOutOfBoundsException when that entry is missing.
            for (int i = 0; i < iArgumentTotal; i++) {
                // Stops once the next position reaches the list size, reporting mIndexErr with the
                // lists built so far and returning false. Example: with 20 objects and fromIndex
                // 18, two handled headers give 18 + 2 = 20, so the next pair ends the call even if
                // it is only an ID string.
                if (dataMagSize == fromIndex
                        + parseIndex) {
                    if (DEBUG) {
                        Log.e(TAG, "fromIndex\u4e0d\u6b632 ");
                    }

                    pullEvent.setThumbnailList(request, thumpathList, ImageLinkUtil.mIndexErr, objIDList,
                            objRotationList, objGeotagList,
                            objResourceList);
                    mmLoopFlg = false;
                    return mmLoopFlg;
                }
                String keyNm = extActNameValue[i].getKeyName();
                Object pValue = extActNameValue[i].getValue();

                // String values must be decimal numbers. Integer.parseInt throws
                // NumberFormatException otherwise, and nothing in this method catches it.
                if (pValue instanceof String) {
                    // Keys are matched by prefix, so every key that begins with ObjIDList appends
                    // its ID in arrival order.
                    if (keyNm.startsWith("ObjIDList")) {
                        objIDList
                                .add(Integer.parseInt((String) pValue));
                    }
                    if (keyNm
                            .startsWith("ParsingExifHeaderDataSizeList")) {
                        parsingExifHeaderDataSizeList.add(Integer
                                .parseInt((String) pValue));
                    }
                } else if (pValue instanceof byte[]) {
                    // Byte arrays under other keys are ignored, and so are values that are neither
                    // String nor byte[].
                    if (keyNm
                            .startsWith("ParsingExifHeaderDataList")) {
                        ImageObject imageObj;
                        // A null result comes from an index past the grouped list or from a null
                        // grouped list.
                        imageObj = getImageObjectByThumbnailListPosition(fromIndex + parseIndex);
                        // A missing object ends the batch with mIndexErr. setThmFlag(true) is set
                        // here and on each later error exit, but not on the size stop above.
                        if(imageObj == null){
                            if (DEBUG) {
                                Log.e(TAG, "Index\u4e0d\u6b633");
                            }
                            CmnUtil.setThmFlag(true);
                            pullEvent.setThumbnailList(request, thumpathList, ImageLinkUtil.mIndexErr,
                                    objIDList, objRotationList,
                                    objGeotagList, objResourceList);
                            mmLoopFlg = false;
                            return mmLoopFlg;
                        }
                        
                        // An object that already has a thumbnail path replays its stored
                        // ImageObject fields into the lists, and its header bytes are not parsed.
                        if (imageObj.getThumbnailPath() != null) {
                            // no header data for a JPEG or FAV image: no thumbnail path
                            if( (parsingExifHeaderDataSizeList.get(parseIndex) == 0 ) && 
                                    (imageObj.getDataType() == DataType.JPEG_DATA || 
                                            imageObj.getDataType() == DataType.JPEG_CR2_DATA ) ){
                                // A zero header size for a JPEG or JPEG_CR2 object lists a null
                                // thumbnail path, even though the object has a stored one.
                                thumpathList.add(null);
                            }
                            else{
                            thumpathList.add(imageObj.getThumbnailPath());
                            }
                            pictureDateList.add(imageObj
                                    .getPictureDate());
                            previewPathList.add(imageObj
                                    .getThumOriginalPath());
                            objRotationList.add(imageObj.getDataRotation());
                            objGeotagList.add(imageObj.getGeotag());
                            objResourceList.add(imageObj.getResource());
                            originalWidthList.add(imageObj.getOriginalWidth());
                            originalHeightList.add(imageObj.getOriginalHeight());
                            captureTimeList.add(imageObj.getCaptureTime());
                            digestMovieList.add(imageObj.getDigestMovie());
                            captureDate4dispList.add(imageObj.getCaptureDate4disp());

                            ISOList.add(imageObj.getIso());
                            ExposureList.add(imageObj.getExposure());
                            TvShutterSpeedList.add(imageObj.getTvShutterSpeed());
                            AvApertureValueList.add(imageObj.getAvApertureValue());

                            // In this branch the count is advanced only after every list has its
                            // entry. The parsing branches below advance it first.
                            parseIndex++;
                        } else {
                            // A missing thumbnail directory ends the batch with mNoDirectory
                            // before any file is written.
                            if(!CmnUtil.existsDirectory(pathThumbnail)){
                                CmnUtil.setThmFlag(true);
                                pullEvent.setThumbnailList(request, thumpathList, ImageLinkUtil.mNoDirectory,
                                        objIDList, objRotationList,
                                        objGeotagList, objResourceList);
                                mmLoopFlg = false;
                                return mmLoopFlg;
                            }
                            
                            // Only these nine data types are parsed. Any other type gets the
                            // placeholder thumbnail.
                            int securedDataType = imageObj.getDataType();
                            if (securedDataType != DataType.JPEG_DATA &&
                                    securedDataType != DataType.MOVIE_DATA &&
                                    securedDataType != DataType.MP4_DATA &&
                                    securedDataType != DataType.CR2_DATA &&
                                    securedDataType != DataType.CRW_DATA &&
                                    securedDataType != DataType.AVI_DATA &&
                                    securedDataType != DataType.WAV_DATA &&
                                    securedDataType != DataType.JPEG_CR2_DATA &&
                                    securedDataType != DataType.MOVTHM_DATA ){
                                // unsupported data type: use the placeholder thumbnail
                                parseIndex++;

                                // Empty property strings keep the four property lists aligned,
                                // since prepareUnknownThumbnail does not add to them.
                                ISOList.add("");
                                ExposureList.add("");
                                TvShutterSpeedList.add("");
                                AvApertureValueList.add("");

                                // parseIndex was already advanced, so the object's ID is at
                                // parseIndex - 1 and the name index is one past the lookup
                                // position. With fromIndex 10 and parseIndex 0 before the step,
                                // the object looked up at 10 is named with index 11 and uses
                                // objIDList.get(0). A false return means the placeholder could not
                                // be written; it is reported as mNoStorage.
                                if (prepareUnknownThumbnail(imageObj, fromIndex + parseIndex, objIDList.get(parseIndex - 1), 
                                        res, pathThumbnail, previewPathList, thumpathList, pictureDateList, objRotationList, 
                                        objGeotagList, objResourceList, originalWidthList, originalHeightList, 
                                        captureTimeList, digestMovieList, captureDate4dispList ) == false) {
                                    
                                    CmnUtil.setThmFlag(true);
                                    pullEvent.setThumbnailList(request, thumpathList,
                                            ImageLinkUtil.mNoStorage, objIDList,
                                            objRotationList, objGeotagList,
                                            objResourceList);
                                    mmLoopFlg = false;
                                    return mmLoopFlg;
                                }
                            } else {
                                pValue = (byte[]) pValue;
                                byte[] byteSrcData = (byte[]) pValue;
                                byte[] data = byteSrcData;

                                // ALIPL hands back its interfaces and results through these
                                // one-element arrays, used as out parameters.
                                IALIPLParser[] pParser = {
                                        null
                                };
                                IALIPLExifData[] pExif = {
                                        null
                                };

                                IALIPLPropSt[] pPropSt = {
                                        null
                                };
                                IALIPLPropStData[] pPropStData = {
                                        null
                                };

                                // This Initialize is paired with DestroyIParse, DestroyIPropSt and
                                // Uninitialize in the finally at the end of this branch. Once the
                                // try is entered, that finally runs on normal exit, continue and
                                // return alike, so each header gets its own initialize and
                                // uninitialize cycle.
                                ALIPL.Initialize();
                                ALIPLError alError = ALIPL.GetIPropSt(pPropSt);
                                if (alError.IsError()) {
                                    // error is ignored
                                }
                                // Reads the exposure property strings from the whole byte array.
                                // If the read fails, all four values stay as empty strings.
                                alError = pPropSt[0].GetPropertyStrings(data,
                                        pPropStData);
                                String TvShutterSpeedBuf = "";
                                String AvApertureValueBuf = "";
                                String ISOBuf = "";
                                String ExposureBuf = "";
                                // On success, each null property becomes an empty string, so this
                                // branch never adds null to the property lists.
                                if (!alError.IsError()) {
                                    TvShutterSpeedBuf = pPropStData[0]
                                            .TvShutterSpeed();
                                    AvApertureValueBuf = pPropStData[0]
                                            .AvApertureValue();
                                    ISOBuf = pPropStData[0].ISOSpeed();
                                    ExposureBuf = pPropStData[0]
                                            .ExposureCompensation();
                                    if (TvShutterSpeedBuf == null) {
                                        TvShutterSpeedBuf = "";
                                    }
                                    if (AvApertureValueBuf == null) {
                                        AvApertureValueBuf = "";
                                    }
                                    if (ISOBuf == null) {
                                        ISOBuf = "";
                                    }
                                    if (ExposureBuf == null) {
                                        ExposureBuf = "";
                                    }
                                }
                                // Added before any thumbnail work. The four property lists
                                // therefore hold exactly one entry for this object whatever
                                // happens next, including the fallbacks, which do not add to them.
                                TvShutterSpeedList
                                        .add(TvShutterSpeedBuf);
                                AvApertureValueList
                                        .add(AvApertureValueBuf);
                                ISOList.add(ISOBuf);
                                ExposureList.add(ExposureBuf);

                                alError = ALIPL.GetIParse(pParser);
                                if (alError.IsError()) {
                                    // error is ignored
                                }
                                try {
                                    // Parses the header using the size received for this object
                                    // under the size key. This call sits in the try whose finally
                                    // releases the ALIPL interfaces.
                                    alError = pParser[0]
                                            .ParseByALCIOS(data, pExif,
                                                    parsingExifHeaderDataSizeList
                                                            .get(parseIndex));

                                    // EXIF without thumbnail: display only
                                    boolean valBuf = false;
                                    // A zero thumbnail offset together with a zero thumbnail size
                                    // marks the object display-only and unselectable. It is then
                                    // handled like a parse error.
                                    if (null != pExif[0]) {
                                        if ((pExif[0].ThmOffset() == 0)
                                                && (pExif[0].ThmSize() == 0)) {
                                            valBuf = true;
                                        } else {
                                            valBuf = false;
                                        }

                                        if (valBuf == true) {
                                            imageObj.setDispOnlyDataType(true);
                                            imageObj.setSelectable(false);                                                
                                        }
                                    }

                                    // Parse errors and headers without a thumbnail first try
                                    // decoding the raw bytes as a whole bitmap, then fall back to
                                    // the placeholder. continue skips the normal write below but
                                    // still runs the ALIPL finally.
                                    if ((alError.IsError()) || (valBuf == true)) {
                                        if (DEBUG) {
                                            Log.v(TAG, "GET_OBJ_PARSING_EXIFHEADER_LIST res.IsError!!");
                                        }
                                        parseIndex++;
                                        boolean isSuccessWrite = false;
                                        // An empty array is not decoded, so isSuccessWrite stays
                                        // false and the placeholder is used.
                                        if(byteSrcData.length > 0){
                                            isSuccessWrite = prepareNoExifThumbnail(
                                                    byteSrcData,
                                                    imageObj, fromIndex + parseIndex, objIDList.get(parseIndex - 1),
                                                    pathThumbnail, previewPathList, thumpathList, 
                                                    pictureDateList, objRotationList, objGeotagList, objResourceList, 
                                                    originalWidthList, originalHeightList, captureTimeList, 
                                                    digestMovieList, captureDate4dispList);
                                        }
                                        // If the placeholder cannot be written either, mNoStorage
                                        // is reported and the batch stops.
                                        if(isSuccessWrite == false){                                                
                                            if( false == prepareUnknownThumbnail(imageObj,
                                                    fromIndex + parseIndex, objIDList.get(parseIndex - 1),
                                                    res,
                                                    pathThumbnail, previewPathList, thumpathList,
                                                    pictureDateList, objRotationList, objGeotagList,
                                                    objResourceList, originalWidthList,
                                                    originalHeightList, captureTimeList, digestMovieList,
                                                    captureDate4dispList) ){                                                        
                                                CmnUtil.setThmFlag(true);
                                                pullEvent.setThumbnailList(request, thumpathList,
                                                        ImageLinkUtil.mNoStorage, objIDList,
                                                        objRotationList, objGeotagList,
                                                        objResourceList);
                                                mmLoopFlg = false;
                                                return mmLoopFlg;
                                            }

                                        }
                                        continue;
                                    }

                                    // Values taken from the header. If the write block below
                                    // throws an index exception, these seven entries are removed
                                    // again before the placeholder adds its own.
                                    objRotationList.add(pExif[0]
                                            .RotationAngle());
                                    objGeotagList.add(pExif[0].IsGeoTag());
                                    // The resource flag is false for objects parsed from their own
                                    // header. Within this file, prepareUnknownThumbnail is the one
                                    // helper that adds true.
                                    objResourceList.add(false);
                                    originalWidthList.add((int) pExif[0].ImgWidth());
                                    originalHeightList.add((int) pExif[0].ImgHeight());
                                    // MovieTime becomes the capture-time entry for every parsed
                                    // object, whether or not it is a movie.
                                    captureTimeList.add(pExif[0].MovieTime());
                                    digestMovieList.add(pExif[0].IsMovieDigest());
                                    // movies: check camera model and movie length
                                    if( (imageObj.getDataType() == DataType.MOVIE_DATA)           ||
                                            (imageObj.getDataType() == DataType.MP4_DATA )
                                            ){
                                        // Only MOVIE_DATA checks the model type. A value other
                                        // than 3 or 4 makes the movie display-only and
                                        // unselectable.
                                        if(imageObj.getDataType() == DataType.MOVIE_DATA){
                                            int modelType = pExif[0].ModelType();
                                            if( (modelType != 3) &&
                                                    (modelType != 4) ){
                                                imageObj.setDispOnlyDataType(true);
                                                imageObj.setSelectable(false);
                                            }
                                        }
                                        // For cameras that CmnUtil.isCameraUpper15S1 rejects, long
                                        // movies become unselectable. With hasModeC, a non-digest
                                        // movie over 300 is blocked. With hasModeB, a non-digest
                                        // movie over 120 is blocked. Otherwise any movie over 120
                                        // is blocked, digest or not. The double movie time is
                                        // truncated to int first, so 120.9 becomes 120 and passes
                                        // the > 120 test.
                                        CameraInfo cameraCaps = CameraInfo.getInstance();
                                        if ( ! CmnUtil.isCameraUpper15S1(cameraCaps)){                                                  
                                            int movieTime = (int) pExif[0]
                                                    .MovieTime();
                                            boolean movieDigest = pExif[0].IsMovieDigest();
                                            if (cameraCaps.hasModeC() == true) {
                                                if ((movieDigest == false)
                                                        && (movieTime > 300)) {
                                                    imageObj.setSelectable(false);
                                                }
                                            } else if (cameraCaps.hasModeB() == true) {
                                                if ((movieDigest == false)
                                                        && (movieTime > 120)) {
                                                    imageObj.setSelectable(false);
                                                }
                                            } else {
                                                if (movieTime > 120) {
                                                    imageObj.setSelectable(false);
                                                }
                                            }
                                        }
                                    }

                                    // Advanced before naming, so the name index and the ID lookup
                                    // below follow the same one-past convention as the fallback
                                    // paths.
                                    parseIndex++;
                                    // Offset and length of the embedded thumbnail inside data. If
                                    // they run past the end of the array, write throws an index
                                    // exception, which is caught below.
                                    int securedOffSet = pExif[0].ThmOffset();
                                    int securedThmSize = pExif[0].ThmSize();
                                    Date dateTime;
                                    // A header without a capture date uses the current time, both
                                    // for the file name and for the listed dates.
                                    if (null == pExif[0].CaptureDate()) {
                                        dateTime = new Date();
                                    } else {
                                        dateTime = pExif[0].CaptureDate();
                                    }
                                    SimpleDateFormat dateFormat = sdf4ImageInfo;
                                    String dispCaptureDate = dateFormat.
                                            format(dateTime);
                                    // captureDate and the start of thumNm come from the same
                                    // formatted time, so a listed picture date matches its
                                    // file-name prefix.
                                    String captureDate = sdf.format(dateTime);
                                    // Name layout: capture time, then the pull multi index in
                                    // grouped mode, then the name index and the object ID.
                                    // Example: grouped with multi index 2, fromIndex 10,
                                    // parseIndex now 1 and ID 42 gives <time>_2_11_42.JPG.
                                    String thumNm = sdf.format(dateTime);

                                    if(groupedThm == true){
                                        thumNm = thumNm + "_" + mDataMag.getPullMultiIndex();
                                    }
                                    thumNm = thumNm + "_" + (fromIndex + parseIndex)
                                            + "_" + objIDList.get(parseIndex - 1) + ".JPG";

                                    // FileOutputStream replaces any existing file at this path, so
                                    // a repeated name overwrites the earlier thumbnail.
                                    String pathRcv = pathThumbnail + thumNm;
                                    File f = null;
                                    OutputStream out = null;
                                    try {

                                        // write the EXIF thumbnail directly
                                        f = new File(pathRcv);
                                        out = new FileOutputStream(f);
                                        // Copies only the thumbnail's byte range out of the
                                        // header, not the whole array.
                                        out.write(data, securedOffSet, securedThmSize);

                                        if (DEBUG) {
                                            Log.i(TAG, "thumb exif w[" + (int) pExif[0].ThmWidth() + "] h[" + (int) pExif[0].ThmHeight() + "]");
                                        }
                                        if (null != pExif[0].ThmViewArea()) {
                                            if (!pExif[0].ThmViewArea().isEmpty()) {
                                                Rect thumb = pExif[0].ThmViewArea();
                                                if (DEBUG) {
                                                    Log.i(TAG, "thumb area [" + thumb.left + "][" + thumb.top + "][" + thumb.right + "][" + thumb.bottom + "]");
                                                }
                                            }
                                        }

                                        // Each helper takes a path and returns one. The path
                                        // returned by getRotationAngle decides the outcome: null
                                        // or empty switches to the placeholder below.
                                        pathRcv = ImageLinkUtil.trimThumbnailRect(pathRcv, thumNm, pExif);

                                        pathRcv = ImageLinkUtil.getRotationAngle(pathRcv, pathThumbnail, thumNm, pExif);

                                        // The listed dates come from the EXIF capture time even
                                        // when the placeholder replaces the thumbnail.
                                        captureDate4dispList
                                                .add(dispCaptureDate);
                                        pictureDateList.add(captureDate);
                                        if(pathRcv != null && pathRcv.length() > 0){
                                            // thumbnail created
                                        }else{
                                            // fall back to the placeholder thumbnail
                                            if(imageObj != null){
                                                // Switching to UNKNOWN_DATA also sends this object
                                                // through the preview copy below, because its type
                                                // is no longer one of the JPEG kinds.
                                                imageObj.setDataType( DataType.UNKNOWN_DATA );
                                            }
                                            f = null;
                                            // Writes the same placeholder drawable, with the same
                                            // naming, as prepareUnknownThumbnail. Unlike that
                                            // helper, it keeps the list entries already taken from
                                            // the header.
                                            Bitmap bitmapOrg =
                                                    BitmapFactory.decodeResource(res, R.drawable.acwcm_13);
                                            pathRcv = createUnknownFileName(imageObj, 
                                                    fromIndex + parseIndex, objIDList.get(parseIndex - 1));
                                            f = new File(pathThumbnail,pathRcv);
                                            
                                            FileOutputStream fos = new FileOutputStream(f);
                                            bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                            fos.close();
                                            pathRcv = pathThumbnail + pathRcv;
                                        }
                                        thumpathList.add(pathRcv);

                                        // Objects other than JPEG and JPEG_CR2 get a copy of the
                                        // thumbnail in the preview folder. JPEG and JPEG_CR2
                                        // objects list an empty preview path.
                                        if(imageObj.getDataType() != DataType.JPEG_DATA &&
                                                imageObj.getDataType() != DataType.JPEG_CR2_DATA){
                                        
                                        // The preview file always uses thumNm, even when the
                                        // placeholder was written under its own generated name.
                                        String filePathLg = pathPreview + thumNm;
                                        f = null;
                                        f = new File(pathRcv);
                                        File dstFile = new File(filePathLg);
                                        CmnUtil.copyFile(f, dstFile);
                                        
                                        previewPathList.add(filePathLg);
                                        }else{
                                            previewPathList.add("");
                                        }
                                    } catch (ArrayIndexOutOfBoundsException e) {
                                        // Raised, for example, when the thumbnail offset and size
                                        // run past data during the write. This subclass has to be
                                        // caught before IndexOutOfBoundsException, or javac
                                        // rejects the later catch as unreachable.
                                        e
                                                .printStackTrace();
                                        // The placeholder adds its own entries, so the header
                                        // entries added above are dropped first.
                                        objRotationList.remove(objRotationList.size() - 1);
                                        objGeotagList.remove(objGeotagList.size() - 1);
                                        objResourceList.remove(objResourceList.size() - 1);
                                        originalWidthList.remove(originalWidthList.size() - 1);
                                        originalHeightList.remove(originalHeightList.size() - 1);
                                        captureTimeList.remove(captureTimeList.size() - 1);
                                        digestMovieList.remove(digestMovieList.size() - 1);
                                        if (DEBUG) {
                                            Log.e(TAG, "GET_OBJ_PARSING_EXIFHEADER_LIST ArrayIndexOutOfBoundsException = "
                                                    + e.getLocalizedMessage());
                                        }

                                        // The placeholder adds back the seven removed entries,
                                        // plus its thumbnail path, picture date, display date and
                                        // preview path.
                                        if( false == prepareUnknownThumbnail(imageObj,
                                                fromIndex + parseIndex, objIDList.get(parseIndex - 1),
                                                res,
                                                pathThumbnail, previewPathList, thumpathList,
                                                pictureDateList, objRotationList, objGeotagList,
                                                objResourceList, originalWidthList,
                                                originalHeightList, captureTimeList, digestMovieList,
                                                captureDate4dispList) ){                                                        
                                            CmnUtil.setThmFlag(true);
                                            pullEvent.setThumbnailList(request, thumpathList,
                                                    ImageLinkUtil.mNoStorage, objIDList,
                                                    objRotationList, objGeotagList,
                                                    objResourceList);
                                            mmLoopFlg = false;
                                            return mmLoopFlg;
                                        }

                                    } catch (IndexOutOfBoundsException e) {
                                        // Same recovery as above, for any other
                                        // IndexOutOfBoundsException thrown inside the write block.
                                        e
                                                .printStackTrace();
                                        objRotationList.remove(objRotationList.size() - 1);
                                        objGeotagList.remove(objGeotagList.size() - 1);
                                        objResourceList.remove(objResourceList.size() - 1);
                                        originalWidthList.remove(originalWidthList.size() - 1);
                                        originalHeightList.remove(originalHeightList.size() - 1);
                                        captureTimeList.remove(captureTimeList.size() - 1);
                                        digestMovieList.remove(digestMovieList.size() - 1);
                                        if (DEBUG) {
                                            Log.e(TAG, "GET_OBJ_PARSING_EXIFHEADER_LIST IndexOutOfBoundsException = "
                                                    + e.getLocalizedMessage());
                                        }

                                        if( false == prepareUnknownThumbnail(imageObj,
                                                fromIndex + parseIndex, objIDList.get(parseIndex - 1),
                                                res,
                                                pathThumbnail, previewPathList, thumpathList,
                                                pictureDateList, objRotationList, objGeotagList,
                                                objResourceList, originalWidthList,
                                                originalHeightList, captureTimeList, digestMovieList,
                                                captureDate4dispList) ){                                                        
                                            CmnUtil.setThmFlag(true);
                                            pullEvent.setThumbnailList(request, thumpathList, ImageLinkUtil.mNoStorage, objIDList,
                                                    objRotationList, objGeotagList,
                                                    objResourceList);
                                            mmLoopFlg = false;
                                            return mmLoopFlg;
                                        }

                                    } catch (Exception e) {
                                        // Any other failure, such as an IOException while opening
                                        // or writing the file, passes the file and stream to
                                        // CmnUtil.deleteFile, reports mNoStorage and stops the
                                        // batch. out is then cleared so the finally skips closing
                                        // it.
                                        e
                                                .printStackTrace();
                                        if (DEBUG) {
                                            Log.e(TAG, "GET_OBJ_PARSING_EXIFHEADER_LIST Exception = "
                                                    + e.getLocalizedMessage());
                                        }
                                        CmnUtil.deleteFile(f, out);
                                        out = null;
                                        CmnUtil.setThmFlag(true);
                                        pullEvent.setThumbnailList(request, thumpathList, ImageLinkUtil.mNoStorage, objIDList,
                                                objRotationList, objGeotagList,
                                                objResourceList);
                                        mmLoopFlg = false;
                                        return mmLoopFlg;
                                    } finally {
                                        // Closes the stream on every exit from the write block. A
                                        // failure while closing is only printed.
                                        if (out != null) {
                                            try {
                                                out.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                } finally {
                                    // Releases both interfaces and uninitializes ALIPL after each
                                    // header, including exits through continue or return.
                                    ALIPL.DestroyIParse(pParser);
                                    ALIPL.DestroyIPropSt(pPropSt);
                                    ALIPL.Uninitialize();
                                }
                            }
                        }
                    }
                }
            }

            // Reached when every pair was handled without an error exit. All sixteen result lists
            // and fromIndex go to ImageLinkUtil as a THUMBNAIL_LIST event.
            // parsingExifHeaderDataSizeList is used only during parsing and is not passed on.
            ImageLinkUtil.setThumnailInfoList(pictureDateList, thumpathList, previewPathList,
                    objIDList, objRotationList, objGeotagList, objResourceList, originalWidthList,
                    originalHeightList, captureTimeList, digestMovieList,
                    captureDate4dispList, TvShutterSpeedList, AvApertureValueList,
                    ISOList, ExposureList, fromIndex,
                    ImageLinkUtil.ThumbnailGetEvent.THUMBNAIL_LIST);

        } else if (argument instanceof ImageLinkService.ActionFailReason) {
            // A failure reason from the service is logged and reported as mIndexErr, and the loop
            // flag is cleared. The lists are still empty at this point.
            ImageLinkService.ActionFailReason arg = (ImageLinkService.ActionFailReason) argument;

            if (DEBUG) {
                Log.e(TAG, "ActionStatus: " + arg.getActionStatus());
            }
            if (DEBUG) {
                Log.e(TAG, "Reason: " + arg.getReason());
            }
            CmnUtil.setThmFlag(true);
            mmLoopFlg = false;
            pullEvent.setThumbnailList(request, thumpathList, ImageLinkUtil.mIndexErr, objIDList,
                    objRotationList, objGeotagList,
                    objResourceList);
        } else {
            // Any other argument type, including null, is reported as mDisConnect.
            if (DEBUG) {
                Log.e(TAG, "Illegal Response");
            }
            CmnUtil.setThmFlag(true);
            mmLoopFlg = false;
            pullEvent.setThumbnailList(request, thumpathList,
                    ImageLinkUtil.mDisConnect, objIDList,
                    objRotationList, objGeotagList,
                    objResourceList);
        }
        // Success reaches this line with the caller's value unchanged. The fail-reason and
        // unknown-argument branches reach it with false.
        return mmLoopFlg;
    }

    /**
     * Single-thumbnail counterpart of requestThumbnailList, with the same per-object processing.
     * Objects are always looked up in the full DataManager list and bounded by getSize(). The
     * grouped name suffix depends on GET_GROUPED_IMAGE. Directory and storage errors go to
     * setThumbnailData, while index and fail-reason errors go to setThumbnailList. Nothing is
     * returned, so the caller gets no loop flag.
     */
    public static void requestThumbnail(RequestCommand request, Object argument, int fromIndex,
            Resources res) {
        ArrayList<Integer> objIDList = new ArrayList<Integer>();
        ArrayList<Integer> parsingExifHeaderDataSizeList = new ArrayList<Integer>();
        ArrayList<String> pictureDateList = new ArrayList<String>();
        ArrayList<String> thumpathList = new ArrayList<String>();
        ArrayList<String> previewPathList = new ArrayList<String>();
        ArrayList<Integer> objRotationList = new ArrayList<Integer>();
        ArrayList<Boolean> objGeotagList = new ArrayList<Boolean>();
        ArrayList<Boolean> objResourceList = new ArrayList<Boolean>();
        ArrayList<Integer> originalWidthList = new ArrayList<Integer>();
        ArrayList<Integer> originalHeightList = new ArrayList<Integer>();
        ArrayList<Double> captureTimeList = new ArrayList<Double>();
        ArrayList<Boolean> digestMovieList = new ArrayList<Boolean>();
        ArrayList<String> captureDate4dispList = new ArrayList<String>();

        ArrayList<String> TvShutterSpeedList = new ArrayList<String>();
        ArrayList<String> AvApertureValueList = new ArrayList<String>();
        ArrayList<String> ISOList = new ArrayList<String>();
        ArrayList<String> ExposureList = new ArrayList<String>();

        int parseIndex = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
        String pathThumbnail = DataDefine.getPathThumbnail();
        String pathPreview = DataDefine.getPathPreview();
        
        if (argument instanceof ImageLinkService.ExtensionalActionArgument) {
            ImageLinkService.ExtensionalActionArgument arg = (ImageLinkService.ExtensionalActionArgument) argument;

            // Pairs are read in arrival order. An object's ID and size must arrive before its
            // header bytes, as in requestThumbnailList.
            int iArgumentTotal = arg.getArgumentTotal();
            ImageLinkService.ExtensionalActionNameValue[] extActNameValue = arg.getExtensionalActionNameValueList();

            for (int i = 0; i < iArgumentTotal; i++) {
                // Bounded by the full DataManager size even in grouped mode. Reaching the bound
                // reports mIndexErr without setting the thumbnail flag.
                if (mDataMag.getSize() == fromIndex
                        + parseIndex) {
                    if (DEBUG) {
                        Log.e("\u78ba\u8a8d\u30c6\u30b9\u30c8", "fromIndex\u4e0d\u6b632 ");
                    }
                    pullEvent.setThumbnailList(request, thumpathList,
                            ImageLinkUtil.mIndexErr, objIDList, objRotationList,
                            objGeotagList, objResourceList);
                    return;
                }
                String keyNm = extActNameValue[i].getKeyName();
                Object pValue = extActNameValue[i].getValue();

                // Numeric strings are parsed as in requestThumbnailList. A malformed number throws
                // NumberFormatException out of this method.
                if (pValue instanceof String) {
                    if (keyNm.startsWith("ObjIDList")) {
                        objIDList
                                .add(Integer.parseInt((String) pValue));
                    }
                    if (keyNm
                            .startsWith("ParsingExifHeaderDataSizeList")) {
                        parsingExifHeaderDataSizeList.add(Integer
                                .parseInt((String) pValue));
                    }
                } else if (pValue instanceof byte[]) {
                    if (keyNm
                            .startsWith("ParsingExifHeaderDataList")) {
                        // A direct position lookup, not the grouped list that requestThumbnailList
                        // may use.
                        ImageObject imageObj = mDataMag
                                .getImageObjectPosition(fromIndex + parseIndex);

                        if (imageObj == null) {
                            if (DEBUG) {
                                Log.e(TAG, "Index\u4e0d\u6b633");
                            }
                            CmnUtil.setThmFlag(true);
                            pullEvent.setThumbnailList(request, thumpathList,
                                    ImageLinkUtil.mIndexErr, objIDList,
                                    objRotationList, objGeotagList,
                                    objResourceList);
                            return;
                        }
                        // An object with a stored thumbnail path replays its cached fields, with
                        // the same null-path rule for zero-size JPEG and JPEG_CR2 headers.
                        if (imageObj.getThumbnailPath() != null) {
                            // no header data for a JPEG or FAV image: no thumbnail path
                            if( (parsingExifHeaderDataSizeList.get(parseIndex) == 0 ) && 
                                    (imageObj.getDataType() == DataType.JPEG_DATA || 
                                            imageObj.getDataType() == DataType.JPEG_CR2_DATA ) ){
                                thumpathList.add(null);
                            }
                            else{
                            thumpathList.add(imageObj.getThumbnailPath());
                            }
                            pictureDateList.add(imageObj
                                    .getPictureDate());
                            previewPathList.add(imageObj
                                    .getThumOriginalPath());
                            objRotationList.add(imageObj.getDataRotation());
                            objGeotagList.add(imageObj.getGeotag());
                            objResourceList.add(imageObj.getResource());
                            originalWidthList.add(imageObj.getOriginalWidth());
                            originalHeightList.add(imageObj.getOriginalHeight());
                            captureTimeList.add(imageObj.getCaptureTime());
                            digestMovieList.add(imageObj.getDigestMovie());
                            captureDate4dispList.add(imageObj
                                    .getCaptureDate4disp());
                            TvShutterSpeedList.add(imageObj.getTvShutterSpeed());
                            AvApertureValueList.add(imageObj.getAvApertureValue());
                            ISOList.add(imageObj.getIso());
                            ExposureList.add(imageObj.getExposure());

                            parseIndex++;
                        } else {
                            // A missing directory is reported through setThumbnailData, unlike the
                            // index errors in this method.
                            if(!CmnUtil.existsDirectory(pathThumbnail)){
                                CmnUtil.setThmFlag(true);
                                pullEvent.setThumbnailData(request, thumpathList,
                                        ImageLinkUtil.mNoDirectory,
                                        objIDList, objRotationList, objGeotagList,
                                        objResourceList);
                                return;
                            }
                            
                            // Same nine parseable types as requestThumbnailList. Any other type
                            // gets the placeholder.
                            int securedDataType = imageObj.getDataType();
                            if (securedDataType != DataType.JPEG_DATA &&
                                    securedDataType != DataType.MOVIE_DATA &&
                                    securedDataType != DataType.MP4_DATA &&
                                    securedDataType != DataType.CR2_DATA &&
                                    securedDataType != DataType.CRW_DATA &&
                                    securedDataType != DataType.AVI_DATA &&
                                    securedDataType != DataType.WAV_DATA &&
                                    securedDataType != DataType.JPEG_CR2_DATA &&
                                    securedDataType != DataType.MOVTHM_DATA ){
                                // unsupported data type: use the placeholder thumbnail
                                parseIndex++;
                                
                                ISOList.add("");
                                ExposureList.add("");
                                TvShutterSpeedList.add("");
                                AvApertureValueList.add("");
                                // The ID and name index use the one-past convention: the object
                                // looked up at fromIndex + parseIndex before the increment is
                                // named with fromIndex + parseIndex after it. A false return is
                                // reported as mNoStorage.
                                if( false == prepareUnknownThumbnail(imageObj,
                                        fromIndex + parseIndex, objIDList.get(parseIndex - 1),
                                        res,
                                        pathThumbnail, previewPathList, thumpathList,
                                        pictureDateList, objRotationList, objGeotagList,
                                        objResourceList, originalWidthList,
                                        originalHeightList, captureTimeList, digestMovieList,
                                        captureDate4dispList) ){                                                        
                                    CmnUtil.setThmFlag(true);
                                    pullEvent.setThumbnailData(request, thumpathList,
                                            ImageLinkUtil.mNoStorage, objIDList,
                                            objRotationList, objGeotagList,
                                            objResourceList);
                                    return;
                                }                                    
                            } else {
                                pValue = (byte[]) pValue;

                                byte[] byteSrcData = (byte[]) pValue;
                                byte[] data = byteSrcData;
                                IALIPLParser[] pParser = {
                                        null
                                };
                                IALIPLExifData[] pExif = {
                                        null
                                };

                                IALIPLPropSt[] pPropSt = {
                                        null
                                };
                                IALIPLPropStData[] pPropStData = {
                                        null
                                };

                                // Only alErrorSecond decides whether the property strings are
                                // read. alError is reused later for the parse result.
                                ALIPLError alErrorSecond;
                                // Initialized once per header and released in the finally at the
                                // end of this branch.
                                ALIPL.Initialize();
                                ALIPLError alError = ALIPL.GetIPropSt(pPropSt);
                                if (alError.IsError()) {
                                    // error is ignored
                                }
                                alErrorSecond = pPropSt[0].GetPropertyStrings(data, pPropStData);
                                String TvShutterSpeedBuf = "";
                                String AvApertureValueBuf = "";
                                String ISOBuf = "";
                                String ExposureBuf = "";
                                // Null properties become empty strings. If the read fails, all
                                // four stay empty.
                                if(!alErrorSecond.IsError()){
                                    TvShutterSpeedBuf = pPropStData[0].TvShutterSpeed();
                                    AvApertureValueBuf = pPropStData[0].AvApertureValue();
                                    ISOBuf = pPropStData[0].ISOSpeed();
                                    ExposureBuf = pPropStData[0].ExposureCompensation();
                
                                    if(TvShutterSpeedBuf == null){
                                        TvShutterSpeedBuf = "";
                                    }
                                    if(AvApertureValueBuf == null){
                                        AvApertureValueBuf = "";
                                    }
                                    if(ISOBuf == null){
                                        ISOBuf = "";
                                    }
                                    if(ExposureBuf == null){
                                        ExposureBuf = "";
                                    }
                                }
                                // Added before any fallback, since the fallback helpers leave the
                                // four property lists alone.
                                TvShutterSpeedList.add(TvShutterSpeedBuf);
                                AvApertureValueList.add(AvApertureValueBuf);
                                ISOList.add(ISOBuf);
                                ExposureList.add(ExposureBuf);

                                alError = ALIPL.GetIParse(pParser);
                                if (alError.IsError()) {
                                    // error is ignored
                                }
                                try {
                                    // Needs the size entry for this object. A missing entry throws
                                    // IndexOutOfBoundsException from get, outside the catch blocks
                                    // that belong to the later write block, so only the ALIPL
                                    // finally runs before it leaves the method.
                                    alError = pParser[0]
                                            .ParseByALCIOS(data, pExif,
                                                    parsingExifHeaderDataSizeList
                                                            .get(parseIndex));

                                    // EXIF without thumbnail: display only
                                    boolean valBuf = false;
                                    // Zero thumbnail offset and size mark the object display-only
                                    // and unselectable, and send it down the fallback path below.
                                    if (null != pExif[0]) {
                                        if ((pExif[0].ThmOffset() == 0)
                                                && (pExif[0].ThmSize() == 0)) {
                                            valBuf = true;
                                        } else {
                                            valBuf = false;
                                        }

                                        if (valBuf == true) {
                                            imageObj.setDispOnlyDataType(true);
                                            imageObj.setSelectable(false);                                                
                                        }
                                    }
                                    // Fallback order: decode the whole data as a bitmap, then use
                                    // the placeholder. If the placeholder also fails, mNoStorage
                                    // goes to setThumbnailData.
                                    if ((alError.IsError()) || (valBuf == true)) {
                                        parseIndex++;
                                        boolean isSuccessWrite = false;
                                        // An empty array skips decoding and goes straight to the
                                        // placeholder.
                                        if(byteSrcData.length > 0){
                                            isSuccessWrite = prepareNoExifThumbnail(
                                                    byteSrcData,
                                                    imageObj, fromIndex + parseIndex, objIDList.get(parseIndex - 1),
                                                    pathThumbnail, previewPathList, thumpathList, 
                                                    pictureDateList, objRotationList, objGeotagList, objResourceList, 
                                                    originalWidthList, originalHeightList, captureTimeList, 
                                                    digestMovieList, captureDate4dispList);
                                        }
                                        if(isSuccessWrite == false){                                                
                                            if( false == prepareUnknownThumbnail(imageObj,
                                                    fromIndex + parseIndex, objIDList.get(parseIndex - 1),
                                                    res,
                                                    pathThumbnail, previewPathList, thumpathList,
                                                    pictureDateList, objRotationList, objGeotagList,
                                                    objResourceList, originalWidthList,
                                                    originalHeightList, captureTimeList, digestMovieList,
                                                    captureDate4dispList) ){                                                        
                                                CmnUtil.setThmFlag(true);
                                                pullEvent.setThumbnailData(request, thumpathList,
                                                        ImageLinkUtil.mNoStorage, objIDList,
                                                        objRotationList, objGeotagList,
                                                        objResourceList);
                                                return;
                                            }
                                        }
                                        // continue still passes through the ALIPL finally before
                                        // the next pair is read.
                                        continue;
                                    }
                                    // Values taken from the header. The index-exception handlers
                                    // remove them again before the placeholder is written.
                                    objRotationList.add(pExif[0]
                                            .RotationAngle());
                                    objGeotagList.add(pExif[0].IsGeoTag());
                                    objResourceList.add(false);
                                    originalWidthList.add((int) pExif[0].ImgWidth());
                                    originalHeightList.add((int) pExif[0].ImgHeight());
                                    captureTimeList.add(pExif[0].MovieTime());
                                    digestMovieList.add(pExif[0].IsMovieDigest());
                                    // movies: check camera model and movie length
                                    if( (imageObj.getDataType() == DataType.MOVIE_DATA)           ||
                                            (imageObj.getDataType() == DataType.MP4_DATA )
                                            ){
                                        // Same movie rules as requestThumbnailList. Model types
                                        // other than 3 and 4 make MOVIE_DATA display-only. On
                                        // cameras that isCameraUpper15S1 rejects, non-digest
                                        // movies over 300 with mode C or over 120 with mode B, and
                                        // any movie over 120 otherwise, become unselectable.
                                        if(imageObj.getDataType() == DataType.MOVIE_DATA){
                                            int modelType = pExif[0].ModelType();
                                            if( (modelType != 3) &&
                                                    (modelType != 4) ){
                                                imageObj.setDispOnlyDataType(true);
                                                imageObj.setSelectable(false);
                                            }
                                        }
                                        CameraInfo cameraCaps = CameraInfo.getInstance();
                                        if ( ! CmnUtil.isCameraUpper15S1(cameraCaps)){
                                            
                                            // Truncated to int, so a value just above a limit can
                                            // still pass: 300.5 becomes 300, which is not above
                                            // 300.
                                            int movieTime = (int) pExif[0]
                                                    .MovieTime();
                                            boolean movieDigest = pExif[0].IsMovieDigest();
                                            if (cameraCaps.hasModeC() == true) {
                                                if ((movieDigest == false)
                                                        && (movieTime > 300)) {
                                                    imageObj.setSelectable(false);
                                                }
                                            } else if (cameraCaps.hasModeB() == true) {
                                                if ((movieDigest == false)
                                                        && (movieTime > 120)) {
                                                    imageObj.setSelectable(false);
                                                }
                                            } else {
                                                if (movieTime > 120) {
                                                    imageObj.setSelectable(false);
                                                }
                                            }
                                        }
                                        
                                    }

                                    // Declared before the write try so that its finally can close
                                    // it.
                                    OutputStream out = null;
                                    // Advanced before naming, so this object's ID is then at
                                    // parseIndex - 1.
                                    parseIndex++;
                                    int securedOffSet = pExif[0].ThmOffset();
                                    int securedThmSize = pExif[0].ThmSize();
                                    Date dateTime;
                                    // A header without a capture date falls back to the current
                                    // time, for both the file name and the dates.
                                    if (null == pExif[0].CaptureDate()) {
                                        dateTime = new Date();
                                    } else {
                                        dateTime = pExif[0].CaptureDate();
                                    }
                                    
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                    String dispCaptureDate = dateFormat.format(dateTime);
                                    String captureDate = sdf.format(dateTime);
                                    String thumNm = sdf.format(dateTime);
                                    
                                    // The grouped suffix is chosen by GET_GROUPED_IMAGE here.
                                    // requestThumbnailList uses its own mode test, and
                                    // createUnknownFileName compares the action info with 2.
                                    if(mDataMag.getGroupedObjIdActionInfo() == DataType.GET_GROUPED_IMAGE){
                                        thumNm = thumNm + "_" + mDataMag.getPullMultiIndex();
                                    }
                                    // Example: not grouped, fromIndex 5, parseIndex now 1 and
                                    // objIDList holding 7 gives <time>_6_7.JPG.
                                    thumNm = thumNm + "_" + (fromIndex + parseIndex)
                                            + "_" + objIDList.get(parseIndex - 1) + ".JPG";

                                    // Any existing file at this path is replaced when the stream
                                    // opens.
                                    String pathRcv = pathThumbnail + thumNm;
                                    File f = null;
                                    try {
                                        // write the EXIF thumbnail directly
                                        f = new File(pathRcv);
                                        out = new FileOutputStream(f);
                                        // Writes only the thumbnail byte range. If offset plus
                                        // size goes past data.length, an index exception is thrown
                                        // and caught below.
                                        out.write(data, securedOffSet, securedThmSize);

                                        // The path returned after trimming and rotation decides
                                        // the outcome. Null or empty switches to the placeholder.
                                        pathRcv = ImageLinkUtil.trimThumbnailRect(pathRcv, thumNm, pExif);

                                        pathRcv = ImageLinkUtil.getRotationAngle(pathRcv, pathThumbnail, thumNm, pExif);
                                        
                                        if(pathRcv != null && pathRcv.length() > 0){
                                            // thumbnail created
                                        }else{
                                            // fall back to the placeholder thumbnail
                                            if(imageObj != null){
                                                // The type change also routes this object through
                                                // the preview copy below.
                                                imageObj.setDataType( DataType.UNKNOWN_DATA );
                                            }
                                            f = null;
                                            Bitmap bitmapOrg =
                                                    BitmapFactory.decodeResource(res, R.drawable.acwcm_13);
                                            pathRcv = createUnknownFileName(imageObj, 
                                                    fromIndex + parseIndex, objIDList.get(parseIndex - 1));
                                            f = new File(pathThumbnail,pathRcv);
                                            
                                            FileOutputStream fos = new FileOutputStream(f);
                                            bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                            fos.close();
                                            pathRcv = pathThumbnail + pathRcv;
                                        }

                                        // Dates are added after the fallback here. Objects that
                                        // got the placeholder still list their EXIF capture time.
                                        captureDate4dispList
                                                .add(dispCaptureDate);
                                        pictureDateList.add(captureDate);
                                        thumpathList.add(pathRcv);

                                        // Objects other than JPEG and JPEG_CR2 get a preview copy.
                                        // JPEG and JPEG_CR2 objects list an empty preview path.
                                        if(imageObj.getDataType() != DataType.JPEG_DATA &&
                                                imageObj.getDataType() != DataType.JPEG_CR2_DATA){
                                        
                                        // The preview file reuses thumNm in the preview directory,
                                        // even when the placeholder was written under a different
                                        // name.
                                        String filePathLg = pathPreview + thumNm;
                                        f = null;
                                        f = new File(pathRcv);
                                        File dstFile = new File(filePathLg);
                                        CmnUtil.copyFile(f, dstFile);

                                        previewPathList.add(filePathLg);
                                        }else{
                                            previewPathList.add("");
                                        }
                                        
                                    } catch (ArrayIndexOutOfBoundsException e) {
                                        // An index error in the write block drops the seven header
                                        // entries and writes the placeholder instead.
                                        // ArrayIndexOutOfBoundsException must stay ahead of its
                                        // superclass catch, or the code does not compile.
                                        e
                                                .printStackTrace();
                                        objRotationList.remove(objRotationList.size() - 1);
                                        objGeotagList.remove(objGeotagList.size() - 1);
                                        objResourceList.remove(objResourceList.size() - 1);
                                        originalWidthList.remove(originalWidthList.size() - 1);
                                        originalHeightList.remove(originalHeightList.size() - 1);
                                        captureTimeList.remove(captureTimeList.size() - 1);
                                        digestMovieList.remove(digestMovieList.size() - 1);
                                        if (DEBUG) {
                                            Log.e(TAG, "GET_OBJ_PARSING_EXIFHEADER_LIST ArrayIndexOutOfBoundsException = "
                                                    + e.getLocalizedMessage());
                                        }

                                        if( false == prepareUnknownThumbnail(imageObj,
                                                fromIndex + parseIndex, objIDList.get(parseIndex - 1),
                                                res,
                                                pathThumbnail, previewPathList, thumpathList,
                                                pictureDateList, objRotationList, objGeotagList,
                                                objResourceList, originalWidthList,
                                                originalHeightList, captureTimeList, digestMovieList,
                                                captureDate4dispList) ){                                                      
                                            CmnUtil.setThmFlag(true);
                                            pullEvent.setThumbnailData(request, thumpathList, ImageLinkUtil.mNoStorage,
                                                    objIDList, objRotationList, objGeotagList,
                                                    objResourceList);
                                            return;
                                        }
                                    } catch (IndexOutOfBoundsException e) {
                                        // Same recovery for any other IndexOutOfBoundsException
                                        // from the write block.
                                        e
                                                .printStackTrace();
                                        objRotationList.remove(objRotationList.size() - 1);
                                        objGeotagList.remove(objGeotagList.size() - 1);
                                        objResourceList.remove(objResourceList.size() - 1);
                                        originalWidthList.remove(originalWidthList.size() - 1);
                                        originalHeightList.remove(originalHeightList.size() - 1);
                                        captureTimeList.remove(captureTimeList.size() - 1);
                                        digestMovieList.remove(digestMovieList.size() - 1);
                                        if (DEBUG) {
                                            Log.e(TAG, "GET_OBJ_PARSING_EXIFHEADER_LIST IndexOutOfBoundsException = "
                                                    + e.getLocalizedMessage());
                                        }

                                        if( false == prepareUnknownThumbnail(imageObj,
                                                fromIndex + parseIndex, objIDList.get(parseIndex - 1),
                                                res,
                                                pathThumbnail, previewPathList, thumpathList,
                                                pictureDateList, objRotationList, objGeotagList,
                                                objResourceList, originalWidthList,
                                                originalHeightList, captureTimeList, digestMovieList,
                                                captureDate4dispList) ){                                                       
                                            CmnUtil.setThmFlag(true);
                                            pullEvent.setThumbnailData(request, thumpathList, ImageLinkUtil.mNoStorage,
                                                    objIDList, objRotationList, objGeotagList,
                                                    objResourceList);
                                            return;
                                        }
                                    } catch (Exception e) {
                                        // Any other failure passes the partial file to
                                        // CmnUtil.deleteFile, sends the storage error to
                                        // setThumbnailData and returns. out is cleared so the
                                        // finally skips closing it.
                                        e
                                                .printStackTrace();

                                        CmnUtil.deleteFile(f, out);
                                        
                                        CmnUtil.deleteFile(f, out);
                                        out = null;
                                            
                                        CmnUtil.setThmFlag(true);
                                        pullEvent.setThumbnailData(request, thumpathList, ImageLinkUtil.mNoStorage,
                                                objIDList, objRotationList, objGeotagList,
                                                objResourceList);

                                        return;
                                    } finally {
                                        if (out != null) {
                                            try {
                                                out.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } finally {
                                    // Also runs after continue and return, releasing the parser
                                    // and property interfaces and uninitializing ALIPL for each
                                    // header.
                                    ALIPL.DestroyIParse(pParser);
                                    ALIPL.DestroyIPropSt(pPropSt);
                                    ALIPL.Uninitialize();
                                }
                            }
                        }
                    }
                } else {
                    // Values that are neither String nor byte[] are only logged.
                    // requestThumbnailList ignores them without logging.
                    if (DEBUG) {
                        Log.e("ImageLinkStub",
                                "Value is not Set ");
                    }
                }

            }

            // All sixteen result lists and fromIndex go to ImageLinkUtil as a THUMBNAIL_DATA
            // event.
            ImageLinkUtil.setThumnailInfoList(pictureDateList, thumpathList, previewPathList,
                    objIDList, objRotationList, objGeotagList, objResourceList, originalWidthList,
                    originalHeightList, captureTimeList, digestMovieList,
                    captureDate4dispList, TvShutterSpeedList, AvApertureValueList,
                    ISOList, ExposureList, fromIndex,
                    ImageLinkUtil.ThumbnailGetEvent.THUMBNAIL_DATA);

            return;
        } else if (argument instanceof ImageLinkService.ActionFailReason) {
            // A failure reason is reported to setThumbnailList with mIndexErr, not to
            // setThumbnailData.
            ImageLinkService.ActionFailReason arg = (ImageLinkService.ActionFailReason) argument;

            if (DEBUG) {
                Log.e("ImageLinkStub", "ActionStatus: " + arg.getActionStatus());
            }
            if (DEBUG) {
                Log.e("ImageLinkStub", "Reason: " + arg.getReason());
            }
            CmnUtil.setThmFlag(true);
            pullEvent.setThumbnailList(request, thumpathList, ImageLinkUtil.mIndexErr, objIDList,
                    objRotationList, objGeotagList,
                    objResourceList);
        } else {
            // Unexpected argument types, including null, report the literal code -1, where
            // requestThumbnailList uses mDisConnect.
            if (DEBUG) {
                Log.e("ImageLinkStub", "Illegal Response");
            }
            CmnUtil.setThmFlag(true);
            pullEvent.setThumbnailList(request, thumpathList, -1,
                    objIDList, objRotationList, objGeotagList,
                    objResourceList);
        }
    }

    // Creates a thumbnail from image data that has no EXIF header.
    private static boolean prepareNoExifThumbnail(byte[] data, ImageObject imageObj, int fromIndex,
            int objId, String path, ArrayList<String> previewPathList, ArrayList<String> thumpathList,
            ArrayList<String> pictureDateList, ArrayList<Integer> objRotationList, ArrayList<Boolean> objGeotagList,
            ArrayList<Boolean> objResourceList, ArrayList<Integer> originalWidthList,
            ArrayList<Integer> originalHeightList, ArrayList<Double> captureTimeList,
            ArrayList<Boolean> digestMovieList, ArrayList<String> captureDate4dispList) {

        // Decodes the whole data array as an image and saves it as a quality-100 JPEG, named by
        // createNoExifFileName, in path. It returns false with no list changes when decoding
        // yields null, compression fails or the file cannot be opened. On true it adds one entry
        // to each of the eleven lists it receives.
        boolean isSuccess = false;
        OutputStream fos = null;
        File f = null;
        String thumNm = "";
        try {
            // BitmapFactory returns null for bytes it cannot decode, which leaves isSuccess false.
            Bitmap bitmapOrg = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmapOrg != null) {
                thumNm = createNoExifFileName(imageObj, fromIndex , objId);
                f = new File(path, thumNm);
                fos = new FileOutputStream(f);

                // The stream is closed only when compression succeeds. A false result passes the
                // file and stream to CmnUtil.deleteFile instead.
                boolean isRet = bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                if (isRet) {
                    fos.close();

                    // From here thumNm holds the full path, path plus name, which goes into the
                    // thumbnail list.
                    thumNm = path + thumNm;
                    isSuccess = true;
                } else {
                    CmnUtil.deleteFile(f, fos);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            CmnUtil.deleteFile(f, fos);
        }

        if (isSuccess) {
            // Values for an object without usable header data: rotation 1, no geotag, resource
            // flag false (the placeholder helper sets true), zero width, height and capture time,
            // and not a digest. The picture date is the current time, and the preview path and
            // display date are empty.
            objRotationList.add(1);
            objGeotagList.add(false);
            objResourceList.add(false);
            originalWidthList.add(0);
            originalHeightList.add(0);
            captureTimeList.add(0d);
            digestMovieList.add(false);

            String fileTime = getCurrentTime();
            pictureDateList.add(fileTime);
            thumpathList.add(thumNm);
            previewPathList.add("");
            captureDate4dispList.add("");
        }

        return isSuccess;
    }

    // Writes the placeholder image as thumbnail of an unknown object.
    private static boolean prepareUnknownThumbnail(ImageObject imageObj, int fromIndex, int objId, Resources res,
            String path, ArrayList<String> previewPathList, ArrayList<String> thumpathList,
            ArrayList<String> pictureDateList, ArrayList<Integer> objRotationList, ArrayList<Boolean> objGeotagList,
            ArrayList<Boolean> objResourceList, ArrayList<Integer> originalWidthList,
            ArrayList<Integer> originalHeightList, ArrayList<Double> captureTimeList,
            ArrayList<Boolean> digestMovieList, ArrayList<String> captureDate4dispList){
                // Sets the object to UNKNOWN_DATA and writes the placeholder drawable as a
                // quality-100 JPEG named by createUnknownFileName. The seven numeric entries are
                // added before the write, so a false return leaves them in their lists without a
                // matching thumbnail, dates or preview path. Callers then report mNoStorage and
                // return.
                File f = null;
                String thumNm = "";
                OutputStream fos = null;
        try {
            if(imageObj != null){
                imageObj.setDataType( DataType.UNKNOWN_DATA );
            }
            
            objRotationList.add(1);
            objGeotagList.add(false);
            objResourceList.add(true);
            originalWidthList.add(0);
            originalHeightList.add(0);
            captureTimeList.add(0d);
            digestMovieList.add(false);

            // decodeResource can return null, and compress on null throws NullPointerException.
            // The catch below then cleans up and returns false.
            Bitmap bitmapOrg =
                    BitmapFactory.decodeResource(res, R.drawable.acwcm_13);
            // fromIndex arrives already as the one-past name index computed by the callers.
            thumNm = createUnknownFileName(imageObj, fromIndex, objId);
            f = new File(path, thumNm);
            fos = new FileOutputStream(f);

            bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            thumNm = path + thumNm;

        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "GET_OBJ_PARSING_EXIFHEADER_LIST Exception = "
                        + e.getLocalizedMessage());
            }
            CmnUtil.deleteFile(f, fos);
            return false;
        }
        // The picture date is the time of writing, not a capture time.
        String fileTime = getCurrentTime();
        pictureDateList.add(fileTime);
        thumpathList.add(thumNm);
        previewPathList.add("");
        captureDate4dispList.add("");

        return true;
    }

    /**
     * Creates the thumbnail file name for an image without EXIF.
     */
    public static String createNoExifFileName(ImageObject imageObj, int fromIndex, int objId) {

        // Delegates to createUnknownFileName, so thumbnails without EXIF and placeholder
        // thumbnails share one naming scheme.
        String thumNm;
        thumNm = createUnknownFileName(imageObj, fromIndex, objId);
        return thumNm;
    }

    /**
     * Creates the thumbnail file name for an unknown object.
     */
    public static String createUnknownFileName(ImageObject imageObj, int fromIndex, int objId) {
        String thumNm;
        // The name starts with the current time, not a capture date. It adds an underscore and the
        // pull multi index when the group action info equals 2, then _fromIndex_objId.JPG.
        // Example: multi index 1, fromIndex 11 and objId 42 give <time>_1_11_42.JPG; otherwise
        // <time>_11_42.JPG. imageObj is not read.
        int groupMode = mDataMag.getGroupedObjIdActionInfo();
        
        thumNm = getCurrentTime();
        if(groupMode == 2){
            thumNm = thumNm + "_" + mDataMag.getPullMultiIndex();
        }
        thumNm = thumNm + "_" + fromIndex
                + "_" + objId + ".JPG";
        return thumNm;
    }

    public static String getCurrentTime() {
        // Local time to the second, in the file-name pattern. A new formatter is built on each
        // call, so no SimpleDateFormat instance is shared between callers.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
        Date date = new Date();
        String fileTime = sdf.format(date);
        return fileTime;
    }

    private static ImageObject getImageObjectByThumbnailListPosition(int position) {
        ImageObject imageObj;
        // Uses the same mode test as the dataMagSize bound in requestThumbnailList, so the bound
        // and the lookup agree. In grouped mode the result is null for an index at or past the
        // list size, or when the grouped list is null. The caller turns null into mIndexErr.
        if(mDataMag.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE &&
                !mDataMag.getViewingSingleImageFlag()){
            imageObj = mDataMag
                    .getImageObjectPosition(position);
        }
        else {
            imageObj = null;
            ArrayList<ImageObject> groupedList = mDataMag.getGroupedMultiList();
            if(groupedList != null){
                int groupIdx = position;
                if(groupIdx < groupedList.size()){ 
                    imageObj = groupedList.get(groupIdx);
                }
            }
        }
        return imageObj;
    }

    static void requestParsingExifHeaderList() {
    }

    static void requestImageProperty() {
    }

    static void requestMovieExtProperty() {
    }

    static void requestImage(Object argument) {
    }

    /**
     * Reports a failed image pull. The pull-single flag is set first. Without resize, the
     * original-image event gets the path, with the marker PullCancel replaced by an empty string.
     * With resize, the large-thumbnail event gets the path, index and objId. path must be non-null
     * when resize is false, since equals is called on it.
     */
    static void requestImageError(RequestCommand request, boolean resize, String path, int index, long objId) {

        CmnUtil.setPullSingleFlag(true);
        if (!resize) {
            if(path.equals("PullCancel")){
                path = "";
            }
            pullEvent.setOriginalImage(request, path);
        } else {
            pullEvent.setLargeThumbnail(request, path, index, objId);
        }
    }

    static void requestStatus() {
    }
}
