package jp.co.fenrovex.ic.camcomapp.cw.service;

import android.app.Service;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.gpsloger.GpsLogFileAnalizer;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

/**
 * A Service whose MainHandler runs multi-step exchanges with ImageLinkService. Each case issues at
 * most one request(). Its listener then either posts the next message or calls requestEnd(). Every
 * path has to finish one of those two ways, or the current request in mRequestManager never ends.
 */
public class ImageLinkThread extends Service {

    /**
     * Whether the resize property was handled in the current pull session. Static, so it is shared
     * by every instance of this service.
     */
    private static boolean mGetReSizeProperty;

    private Handler mMainHandler; // メインスレッド
    /**
     * Last page of object IDs received. It is overwritten on each page.
     */
    private static ImageLinkService.RetObjectIDList mRetIDTypeList;
    private static ImageLinkService.RetGroupedObjIDList mRetGroupedIDTypeList;

    /**
     * 1 while the ObjectPull usecase was last requested active, 2 otherwise. Starts at 2 and is
     * static.
     */
    private static int mUsecaseStatus = 2;

    private static DataManager mDataMag = DataManager.getInstance();

    /**
     * True only after a successful switch to usecase status 1. Every failure or end resets it to
     * false.
     */
    private static boolean mPullUsecase = false;

    /**
     * Holds the request currently in progress. Every branch below pairs a request with exactly one
     * requestEnd(), or hands off to a follow-up message that ends it later. Adding a path that
     * does neither leaves the current request in place.
     */
    private static RequestManager mRequestManager = new RequestManager();

    private static PullEventNotifier pullEvent = PullEventNotifier.getInstance();

    private static CameraInfo cameraInfo = CameraInfo.getInstance();

    /**
     * Read once when the class is initialised.
     */
    private static final Boolean DEBUG = CmnUtil.getLogStatus();

    /**
     * Maximum GPS entries per send. Set in case 24 and capped at 10.
     */
    private int mCapability;
    private GpsLogFileAnalizer.GpsInfomationData mGpsInfoDataList;
    /**
     * Objects sent so far from the current log file, used for in-file progress.
     */
    private int mGpsProgressStatus;
    private GpsLogFileAnalizer mLogFileAnalizer;
    /**
     * Failures summed over the whole GPS run, or the whole clear run. Reported when the run
     * completes.
     */
    private int mTotalFailedCount;
    private int mTotalTargetFiles;
    /**
     * Objects targeted across all files in the run. Zero means -1 is reported instead of a failure
     * count.
     */
    private int mTotalTargetObects;
    /**
     * Number of IDs already received in the current paged listing. The next request starts at this
     * value plus 1.
     */
    int idTypeListCnt;
    /**
     * Total reported for a grouped listing other than action 1.
     */
    private int pullGroupedImageCount;
    /**
     * Group and action of the grouped listing in progress, re-sent with each page.
     */
    int groupedObjId;
    int groupedObjIdAction;

    private class MainHandler extends Handler {

        private static final String TAG = "ImageLinkThread";

        // 各種メッセージに対する処理
        @Override
        public void handleMessage(Message msg) {
            // Message codes form chains. For the pull flow: 1 sets the usecase, 3 pages object IDs
            // and then runs 2, and 12/13 page grouped IDs and run 2 only if needed. For the GPS
            // flow: 21 leads to 43, then 42, 22, 23, 24, 26, and back to 23 for each further log
            // file. For GPS clearing: 31 leads to 33, which repeats until the clear list is empty.
            switch (msg.what) {
            case 1: {
                // The same usecase name and IDs are built in cases 21 and 42. Keep all three in
                // step.
                String NAME_OBJECT_PULL = "ObjectPull";
                long USECASE_ID = 1;
                long REFERNCE_USECASE_ID = 0;

                if (DEBUG) {
                    Log.v(TAG, "SET_USECASE_STATUS");
                }
                if (DEBUG) {
                    Log.v(TAG, "SET_USECASE_STATUS arg1 = " + msg.arg1);
                }
                // Any arg1 other than 1 asks for status 2.
                if (msg.arg1 == 1) {
                    mUsecaseStatus = 1;
                } else {
                    mUsecaseStatus = 2;
                }

                ImageLinkService.UsecaseInformation usecase = new ImageLinkService.UsecaseInformation(
                        NAME_OBJECT_PULL, USECASE_ID, REFERNCE_USECASE_ID, mUsecaseStatus);
                // ユースケースステータスを変更する
                int retcode;
                ImageLinkService.ResponseListener mSetUsecaseStatusResponse = new ImageLinkService.ResponseListener() {

                    @Override
                    public int onResponse(int result, Object data) {
                        if (DEBUG) {
                            Log.v(TAG, "SET_USECASE_STATUS" + ".onResponse() result = " + result);
                        }
                        if (DEBUG) {
                            Log.v(TAG, "SET_USECASE_STATUS" + ".onResponse() mUsecaseStatus = "
                                    + mUsecaseStatus);
                        }
                        // mUsecaseStatus was set before request(), so it holds the state that was
                        // asked for. The listener tells start from end by this field, not by the
                        // response data.
                        if ((result == 0) && (mUsecaseStatus == 1)) {
                            idTypeListCnt = 0;
                            if (DEBUG) {
                                Log.i(TAG, "idTypeListCnt = " + idTypeListCnt);
                            }
                            // Clearing the flag makes the grouped-list path (case 13) fetch the
                            // resize property again for this pull session.
                            mGetReSizeProperty = false;
                            mPullUsecase = true;
                            pullEvent.setPullStart(mRequestManager.getCurrentRequest());
                        } else if (result == 0
                                && mUsecaseStatus == 2) {
                            mPullUsecase = false;
                            pullEvent.setPullEnd(mRequestManager.getCurrentRequest());
                        } else {
                            if (DEBUG) {
                                Log.v(TAG, "SET_USECASE_STATUS" + ".onResponse() result = "
                                        + result);
                            }
                            mPullUsecase = false;
                            pullEvent.setPullModeNG(mRequestManager.getCurrentRequest());
                        }
                        // Ends the request whichever of the three outcomes occurred.
                        mRequestManager.requestEnd();
                        return 0;
                    }
                };
                retcode = request(26, usecase,
                        mSetUsecaseStatusResponse);

                if (DEBUG) {
                    Log.v(TAG, "IML_REQ_SET_USECASE_STATUS" + " mUsecaseStatus = "
                            + mUsecaseStatus);
                }

                // The success path ends the request only inside the listener. When request()
                // returns nonzero, this branch reports failure and ends it here instead.
                if (retcode != 0) {
                    if (DEBUG) {
                        Log.v(TAG, "IML_REQ_SET_USECASE_STATUS" + ".retcode = " + retcode);
                    }
                    pullEvent.setPullModeNG(mRequestManager.getCurrentRequest());
                    mPullUsecase = false;
                    mRequestManager.requestEnd();
                }
                break;
            }
            case 2: {
                idTypeListCnt = 0;
                if (DEBUG) {
                    Log.i(TAG, "idTypeListCnt = " + idTypeListCnt);
                }
                // Reset before the request, so a failed or mistyped response leaves resize at 0
                // rather than a value from an earlier session.
                cameraInfo.setResize(0);

                String resize = "1";

                ImageLinkService.ResponseListener mGetResizePropertyResponse = new ImageLinkService.ResponseListener() {

                    @Override
                    public int onResponse(int result, Object data) {
                        ImageLinkService.ResizeProperty stResizeProp;
                        if (result == 0) {
                            if (data instanceof ImageLinkService.ResizeProperty) {
                                stResizeProp = (ImageLinkService.ResizeProperty) data;
                                cameraInfo.setResize((int)stResizeProp.getDefResize());
                                if (DEBUG) {
                                    Log.v(TAG, "IML_REQ_GET_RESIZE_PROPERTY" + ".DefaultResize = "
                                            + stResizeProp.getDefResize());
                                }
                                cameraInfo.setResizeRange((int)stResizeProp.getResizeRange());
                                if (DEBUG) {
                                    Log.v(TAG, "IML_REQ_GET_RESIZE_PROPERTY" + ".ResizeRange = "
                                            + stResizeProp.getResizeRange());
                                }
                            } else {
                                Log.e(TAG, "Illegal Response");
                            }
                        } else {
                            if (data instanceof ImageLinkService.ActionFailReason) {
                                ImageLinkService.ActionFailReason actionFailReason = (ImageLinkService.ActionFailReason) data;
                                Log.e(TAG, "ActionStatus: " + actionFailReason.getActionStatus());
                                Log.e(TAG, "Reason: " + actionFailReason.getReason());
                            }
                        }
                        // Set after every response, successful or not. The grouped-list path
                        // therefore does not call case 2 again in this session even if the
                        // property fetch failed.
                        mGetReSizeProperty = true;
                        // Case 2 is the last step of the ID-list chains from cases 3 and 13. It
                        // signals the end of the list and ends the request.
                        pullEvent.setIdtypeListEnd(mRequestManager.getCurrentRequest());
                        mRequestManager.requestEnd();
                        return 0;
                    }
                };

                // The "1" argument is passed unchanged in both resize-property requests (cases 2
                // and 43).
                int retcode = request(17, resize,
                        mGetResizePropertyResponse);
                if (DEBUG) {
                    Log.v(TAG, "IML_REQ_GET_RESIZE_PROPERTY" + ".request");
                }
                // When request() fails, no setIdtypeListEnd is sent; only the request is ended.
                if (retcode != 0) {
                    if (DEBUG) {
                        Log.v(TAG, "IML_REQ_GET_RESIZE_PROPERTY" + ".retcode = " + retcode);
                    }
                    mRequestManager.requestEnd();
                }
                break;
            }
            case 3: {
                if (DEBUG) {
                    Log.v(TAG, "IML_REQ_GET_OBJ_ID_LIST");
                }
                // The service index is 1-based: the next page starts one past the IDs already
                // received.
                long Index = idTypeListCnt + 1;
                if (DEBUG) {
                    Log.i(TAG, "idTypeListCnt = " + idTypeListCnt);
                }
                // Asks for as many IDs as the service will return in one page. Shorter pages are
                // handled by the cnt loop in the listener.
                long idTypeMax = Integer.MAX_VALUE;
                int filesystemtype = 255;
                ImageLinkService.RequestObjectID reqobjid = new ImageLinkService.RequestObjectID(Index, idTypeMax, filesystemtype);

                ImageLinkService.ResponseListener mGetObjIDListResponse = new ImageLinkService.ResponseListener() {

                    @Override
                    public int onResponse(int result, Object data) {
                        int cnt = 0;
                        if (result == 0) {
                            // The data is cast without a type check when result is 0.
                            mRetIDTypeList = (ImageLinkService.RetObjectIDList) data;
                            // The total is taken only from the first page (count 0). Later pages
                            // use the stored pullImageCount.
                            if (idTypeListCnt == 0) {
                                if (DEBUG) {
                                    Log.v(TAG, "IML_REQ_GET_OBJ_ID_LIST" + ".pullImageCount = "
                                            + mRetIDTypeList.getTotalNumber());
                                }
                                // The long total is narrowed to int.
                                mDataMag.pullImageCount = (int)mRetIDTypeList.getTotalNumber();
                                pullEvent.setImageCount(mRequestManager.getCurrentRequest(),
                                        mDataMag.pullImageCount);
                            }
                            pullEvent.setIdtypeList(mRequestManager.getCurrentRequest(),
                                    mRetIDTypeList.getObjectIDTypeList(), idTypeListCnt);
                            // Objects still to fetch after this page. Example: with a total of 25,
                            // a first page of 10 gives 15, so the count advances to 10 and the
                            // next index is 11. A second page of 10 gives 5. A last page of 5
                            // gives 0 and moves on to case 2.
                            cnt = mDataMag.pullImageCount - idTypeListCnt
                                    - mRetIDTypeList.getObjectIDTypeList().size();

                            if (cnt != 0) {
                                idTypeListCnt += mRetIDTypeList.getObjectIDTypeList().size();
                                if (DEBUG) {
                                    Log.i(TAG, "idTypeListCnt = " + idTypeListCnt);
                                }
                                // Another page: case 3 reads idTypeListCnt again, so the count has
                                // to be advanced before this post.
                                mMainHandler.sendEmptyMessage(3);
                            } else {
                                // プロパティ取得処理へ
                                mMainHandler.sendEmptyMessage(2);
                            }
                        } else {
                            if (DEBUG) {
                                Log.d(TAG, "IML_REQ_GET_OBJ_ID_LIST" + ".onResponse result = "
                                        + result);
                            }
                            // On failure, the image count reported is the number of IDs received
                            // so far, and an empty list is delivered at the current offset. Case 2
                            // still runs, so the request ends there.
                            pullEvent.setImageCount(mRequestManager.getCurrentRequest(),
                                    idTypeListCnt);
                            List<ImageLinkService.ObjectIDType> objectIDTypeList = new ArrayList<ImageLinkService.ObjectIDType>();
                            pullEvent.setIdtypeList(mRequestManager.getCurrentRequest(),
                                    objectIDTypeList, idTypeListCnt);
                            mMainHandler.sendEmptyMessage(2);
                        }
                        return 0;
                    }
                };

                int retcode = request(19, reqobjid,
                        mGetObjIDListResponse);
                if (retcode != 0) {
                    mRequestManager.requestEnd();
                }
                if (DEBUG) {
                    Log.v(TAG, "IML_REQ_GET_OBJ_ID_LIST" + ".request");
                }
                break;
            }
            case 4:
            case 8:
            case 9:
                // Codes 4, 8 and 9 share one handler, which reads msg to tell them apart.
                dataRequestMessageProc(msg);
                break;
            case 10:
                if (DEBUG) {
                    Log.v(TAG, "GET_OBJDATA_START");
                }
                if (DEBUG) {
                    Log.v(TAG, "GET_OBJDATA_START arg1 = " + msg.arg1);
                }
                if (DEBUG) {
                    Log.v(TAG, "GET_OBJDATA_START arg2 = " + msg.arg2);
                }
            // Case 10 has no break and falls through into this case, so GET_OBJDATA_START also
            // ends in getObjProperty.
            case 5:
                if (DEBUG) {
                    Log.v(TAG, "GET_OBJ_PROPERTY");
                }
                getObjProperty(msg);
                break;
            case 6: {
                if (DEBUG) {
                    Log.v(TAG, "GET_MOVIE_EXT_PROPERTY");
                }
                getMovieExtProperty(msg);
            }
                break;
            case 7: {
                if (DEBUG) {
                    Log.v(TAG, "GET_OBJDATA");
                }
                getObjData(msg);
            }
                break;
            case 11: {
                String resc = "ConnectionStatus";
                int res = 1;
                ImageLinkService.ExtensionalActionNameValue name[] = {
                        new ImageLinkService.ExtensionalActionNameValue("Status", "1", 0, 0)
                };
                ImageLinkService.ExtensionalActionReferenceArgument actionReferenceArgument = new ImageLinkService.ExtensionalActionReferenceArgument(
                        name.length, name);
                ImageLinkService.ExtensionalActionIn extensionalActionIn = new ImageLinkService.ExtensionalActionIn(resc, res,
                        actionReferenceArgument, null);
                ImageLinkService.ResponseListener mExtensionalActionResponse = new ImageLinkService.ResponseListener() {

                    @Override
                    public int onResponse(int result, Object data) {
                        mRequestManager.requestEnd();
                        return 0;
                    }
                };

                int ret = request(255,
                        extensionalActionIn, mExtensionalActionResponse);
                if (ret != 0) {
                    mRequestManager.requestEnd();
                }

            }
            case 14:
                if (DEBUG) {
                    Log.v(TAG, "GET_THUMBNAIL_PROPERTY");
                }
                getThubnailProperty(msg);
                break;
            case 12:
                if (DEBUG) {
                    Log.v(TAG, "GET_GROUPED_OBJID_LIST_START");
                }
                // A non-zero count here is only logged. It is reset in any case so the grouped
                // listing starts at index 1.
                if (idTypeListCnt != 0) {
                    if (DEBUG) {
                        Log.v(TAG, "GET_GROUPED_OBJID_LIST_START idTypeListCnt is not ZERO:"
                                + idTypeListCnt);
                    }
                }
                idTypeListCnt = 0;
                if (DEBUG) {
                    Log.i(TAG, "idTypeListCnt = " + idTypeListCnt);
                }
                // 続けてグループ化オブジェクトIDリストを取得する
            case 13: {
                if (DEBUG) {
                    Log.v(TAG, "IML_REQ_GET_GRP_OBJ_ID_LIST");
                }

                // Group Type
                int grptype = 0;

                // Grouped Object ID
                int grpid = 0;

                // Copied from the message each time case 13 runs. Every re-post of 13 must carry
                // the same arg1/arg2, or a later page would switch group.
                groupedObjIdAction = msg.arg1;
                groupedObjId = msg.arg2;

                int index = idTypeListCnt + 1;
                int idTypeMax = Integer.MAX_VALUE;
                int filesystemtype = 255;
                int grpfilter = 1;
                // Action 1 lists every image: group type 1, group id 0, filter 0. Any other action
                // lists one group, with arg2 as the group id, filter 1 and group type 0.
                if (groupedObjIdAction == 1) {
                    grptype = 1;
                    grpid = 0;
                    grpfilter = 0;
                } else {
                    grpid = msg.arg2;
                }

                if (DEBUG) {
                    Log.i(TAG, "RequestGroupedObjIDList index = " + index);
                }

                ImageLinkService.RequestGroupedObjIDList param = new ImageLinkService.RequestGroupedObjIDList(index, idTypeMax,
                        filesystemtype, grptype, grpfilter, grpid);

                ImageLinkService.ResponseListener mGetGrpObjIDListResponse = new ImageLinkService.ResponseListener() {

                    @Override
                    public int onResponse(int result, Object data) {
                        int cnt = 0;
                        if (DEBUG) {
                            Log.v(TAG, "IML_REQ_GET_GRP_OBJ_ID_LIST" + ".onResponse result = " + result);
                        }

                        // Checked only in the listener. A cancel that arrives before the response
                        // ends the request without any pull event.
                        if (mRequestManager.isCanceling()) {
                            if (DEBUG) {
                                Log.d(TAG, "IML_REQ_GET_GRP_OBJ_ID_LIST" + ".onResponse"
                                        + " isCanceling = " + mRequestManager.isCanceling());
                            }

                            mRequestManager.requestEnd();
                            return 0;
                        }

                        if (result == 0) {
                            mRetGroupedIDTypeList = (ImageLinkService.RetGroupedObjIDList) data;

                            if (idTypeListCnt == 0) {
                                if (DEBUG) {
                                    Log.v(TAG, "IML_REQ_GET_GRP_OBJ_ID_LIST" + ".pullImageCount = "
                                            + mRetGroupedIDTypeList.getTotalNumber());
                                }
                                // Action 1 keeps its total in pullImageCount, shared with the
                                // plain listing. Grouped listings keep theirs in
                                // pullGroupedImageCount. The cnt arithmetic below reads whichever
                                // total matches the action.
                                if (groupedObjIdAction == 1) {
                                    mDataMag.pullImageCount = (int)mRetGroupedIDTypeList.getTotalNumber();
                                    pullEvent.setImageCount(mRequestManager.getCurrentRequest(),
                                            mDataMag.pullImageCount);
                                } else {
                                    pullGroupedImageCount = (int)mRetGroupedIDTypeList.getTotalNumber();
                                    pullEvent.setGroupedImageCount(
                                            mRequestManager.getCurrentRequest(),
                                            pullGroupedImageCount);
                                }

                            }

                            if (groupedObjIdAction == 1) {
                                cnt = mDataMag.pullImageCount - idTypeListCnt
                                        - mRetGroupedIDTypeList.getGrpObjectIDTypeList().size();
                                if (DEBUG) {
                                    Log.d(TAG, "IML_REQ_GET_GRP_OBJ_ID_LIST" + ".onResponse"
                                            + " DataType.GET_ALL_IMAGE : " + "getCnt:" + cnt
                                            + ", mDataMag.pullImageCount:"
                                            + mDataMag.pullImageCount
                                            + ", idTypeListCnt:" + idTypeListCnt
                                            + ", mRetGroupedIDTypeList.getGrpObjectIDTypeList().size():"
                                            + mRetGroupedIDTypeList.getGrpObjectIDTypeList().size());
                                }
                            } else {
                                cnt = pullGroupedImageCount - idTypeListCnt
                                        - mRetGroupedIDTypeList.getGrpObjectIDTypeList().size();
                                if (DEBUG) {
                                    Log.d(TAG, "IML_REQ_GET_GRP_OBJ_ID_LIST" + ".onResponse"
                                            + " : " + "getCnt:" + cnt
                                            + ", pullGroupedImageCount:"
                                            + pullGroupedImageCount
                                            + ", idTypeListCnt:" + idTypeListCnt
                                            + ", mRetGroupedIDTypeList.getGrpObjectIDTypeList().size():"
                                            + mRetGroupedIDTypeList.getGrpObjectIDTypeList().size());
                                }
                            }
                            // Delivered at the offset before this page is added to idTypeListCnt.
                            pullEvent.setGroupedIdtypeList(mRequestManager.getCurrentRequest(),
                                    mRetGroupedIDTypeList.getGrpObjectIDTypeList(), idTypeListCnt);
                            if (cnt != 0) {
                                idTypeListCnt += mRetGroupedIDTypeList.getGrpObjectIDTypeList()
                                        .size();
                                if (DEBUG) {
                                    Log.i(TAG, "idTypeListCnt = " + idTypeListCnt);
                                }
                                // A new Message is built with the same action and group so the
                                // next page requests the same listing.
                                Message msg = Message.obtain();
                                msg.what = 13;
                                msg.arg1 = groupedObjIdAction;
                                msg.arg2 = groupedObjId;
                                mMainHandler.sendMessage(msg);
                            } else {
                                if (DEBUG) {
                                    Log.v(TAG, "IML_REQ_GET_GRP_OBJ_ID_LIST" + ".onResponse"
                                            + " mReSizeProperty = " + mGetReSizeProperty);
                                }
                                // The resize property is fetched once per pull session. After
                                // that, the grouped listing ends the request itself.
                                if (!mGetReSizeProperty) {
                                    mMainHandler.sendEmptyMessage(2);
                                } else {
                                    pullEvent.setIdtypeListEnd(mRequestManager.getCurrentRequest());
                                    mRequestManager.requestEnd();
                                }
                            }
                        } else {
                            if (DEBUG) {
                                Log.d(TAG, "IML_REQ_GET_GRP_OBJ_ID_LIST" + ".onResponse result = "
                                        + result);
                            }
                            // Failure reports whatever total was stored earlier for this action,
                            // plus an empty list at the current offset.
                            if (groupedObjIdAction == 1) {
                                pullEvent.setImageCount(mRequestManager.getCurrentRequest(),
                                        mDataMag.pullImageCount);
                            } else {
                                pullEvent.setGroupedImageCount(mRequestManager.getCurrentRequest(),
                                        pullGroupedImageCount);
                            }
                            List<ImageLinkService.GroupObjectIDType> objectIDTypeList = new ArrayList<ImageLinkService.GroupObjectIDType>();
                            pullEvent.setGroupedIdtypeList(mRequestManager.getCurrentRequest(),
                                    objectIDTypeList, idTypeListCnt);

                            // Same ending as the success path: case 2 if the resize property is
                            // still needed, otherwise end here.
                            if (!mGetReSizeProperty) {
                                mMainHandler.sendEmptyMessage(2);
                            } else {
                                pullEvent.setIdtypeListEnd(mRequestManager.getCurrentRequest());
                                mRequestManager.requestEnd();
                            }
                        }
                        return 0;
                    }
                };

                int retcode = request(37, param, mGetGrpObjIDListResponse);
                if (DEBUG) {
                    Log.v(TAG, "IML_REQ_GET_GRP_OBJ_ID_LIST" + ".request");
                }

                if (retcode != 0) {
                    if (DEBUG) {
                        Log.v(TAG, "IML_REQ_GET_GRP_OBJ_ID_LIST" + ".retcode = " + retcode);
                    }
                    mRequestManager.requestEnd();
                }

                break;
            }
            case 15:
                if (DEBUG) {
                    Log.v(TAG, "GET_THUMBNAIL_DATA_OBJ_PROPERTY");
                }
                getThubnailDataObjProperty(msg);
                break;
            case 16: {
                if (DEBUG) {
                    Log.v(TAG, "IML_REQ_GET_OBJ_ID_LIST"
                            + " (Request Count Only For Multi)");
                }
                // Count-only query: one ID starting at index 1 is enough to read the total.
                long Index = 1;
                long idTypeMax = 1;
                int filesystemtype = 255;
                ImageLinkService.RequestObjectID reqobjid = new ImageLinkService.RequestObjectID(Index, idTypeMax, filesystemtype);

                ImageLinkService.ResponseListener mGetObjIDListResponse = new ImageLinkService.ResponseListener() {

                    @Override
                    public int onResponse(int result, Object data) {
                        if (result == 0) {
                            ImageLinkService.RetObjectIDList retIDTypeList = (ImageLinkService.RetObjectIDList) data;
                            if (DEBUG) {
                                Log.v(TAG, "(For Multi)"
                                        + "IML_REQ_GET_OBJ_ID_LIST" + ".pullImageCount = "
                                        + retIDTypeList.getTotalNumber());
                            }
                            // Reports the total, or 0 on failure. Nothing is paged and no list is
                            // delivered.
                            pullEvent.setImageCount(mRequestManager.getCurrentRequest(),
                                    (int)retIDTypeList.getTotalNumber());
                        } else {
                            if (DEBUG) {
                                Log.d(TAG, "(For Multi)"
                                        + "IML_REQ_GET_OBJ_ID_LIST" + ".onResponse result = "
                                        + result);
                            }
                            pullEvent.setImageCount(mRequestManager.getCurrentRequest(), 0);
                        }
                        mRequestManager.requestEnd();
                        return 0;
                    }
                };

                int ret = request(19, reqobjid,
                        mGetObjIDListResponse);
                if(ret != 0) {
                    mRequestManager.requestEnd();
                }
                if (DEBUG) {
                    Log.v(TAG, "IML_REQ_GET_OBJ_ID_LIST" + ".request"
                            + " (Request Count Only For Multi)");
                }
                break;
            }
            case 17:
                if (DEBUG) {
                    Log.v(TAG, "SET_UPDATE_NFC_DATA mPullUsecase = " + mPullUsecase);
                }
                setUpdateNFCData(msg);
                break;
            case 18:
                if (DEBUG) {
                    Log.v(TAG, "SET_UPDATE_NFC_DATA_USECASE");
                }
                if (DEBUG) {
                    Log.v(TAG, "SET_UPDATE_NFC_DATA_USECASE arg1 = " + msg.arg1);
                }
                setUpdateNFCDataUsecase(msg);
                break;
            case 21: {
                if (DEBUG) {
                    Log.v(TAG, "SET_USECASE_STATUS_FOR_GPS_SET CameraStatus = "
                            + cameraInfo.getStatus());
                }

                // GPS work runs only while the camera status is 1. Otherwise it reports -1 and
                // ends at once.
                if (cameraInfo.getStatus() != 1) {
                    if (DEBUG) {
                        Log.v(TAG, "SET_USECASE_STATUS_FOR_GPS_SET CameraStatus Not Run");
                    }

                    gpsSendResultMessage("GpsInfoComplete", -1);
                    mRequestManager.requestEnd();
                    break;
                }

                if (DEBUG) {
                    Log.v(TAG, "SET_USECASE_STATUS_FOR_GPS_SET");
                }
                if (DEBUG) {
                    Log.v(TAG, "SET_USECASE_STATUS_FOR_GPS_SET arg1 = " + msg.arg1);
                }

                // A fresh analyzer and an empty data list start every GPS run. Case 23 starts a
                // new file whenever mGpsInfoDataList is null.
                mLogFileAnalizer = new GpsLogFileAnalizer();
                mGpsInfoDataList = null;
                // Cleared at the start of a run. Case 26 sets it while a batch send is
                // outstanding.
                CmnUtil.setGpsListSendStatus(false);

                int error = 0;
                // Number of log files at the start of the run, used as the denominator of the file
                // progress in cases 23 and 26.
                mTotalTargetFiles = ImageLinkUtil.getGpsLogFilePathList().size();
                mTotalTargetObects = 0;
                mTotalFailedCount = 0;

                // mUsecaseStatusの値が変わらないためユースケースの変更は不要
                if (mUsecaseStatus == 1) {
                    mMainHandler.sendEmptyMessage(43);
                    break;
                }

                if (DEBUG) {
                    Log.v(TAG, "SET_USECASE_STATUS_FOR_GPS_SET");
                }

                // arg1 1 turns the usecase on and continues through its listener to case 43. Any
                // other value records status 2 and ends without a request.
                if (msg.arg1 == 1) {
                    mUsecaseStatus = 1;

                    String NAME_OBJECT_PULL = "ObjectPull";
                    long USECASE_ID = 1;
                    long REFERNCE_USECASE_ID = 0;
                    ImageLinkService.UsecaseInformation usecase = new ImageLinkService.UsecaseInformation(NAME_OBJECT_PULL,
                            USECASE_ID,
                            REFERNCE_USECASE_ID,
                            mUsecaseStatus);
                    // ユースケースステータスを更新する
                    ImageLinkService.ResponseListener mSetUsecaseStatusResponse = new ImageLinkService.ResponseListener() {

                        @Override
                        public int onResponse(int result, Object data) {
                            if (DEBUG) {
                                Log.v(TAG, "SET_USECASE_STATUS_FOR_GPS_SET" + ".onResponse() result = "
                                        + result);
                            }
                            if (DEBUG) {
                                Log.v(TAG,
                                        "SET_USECASE_STATUS_FOR_GPS_SET" + ".onResponse() mUsecaseStatus = "
                                                + mUsecaseStatus);
                            }
                            if ((result == 0)
                                    && (mUsecaseStatus == 1)) {
                                // Same resets as case 1, so the GPS chain starts paging from index
                                // 1 and fetches the resize property again.
                                idTypeListCnt = 0;
                                mGetReSizeProperty = false;
                                mPullUsecase = true;
                                mMainHandler.sendEmptyMessage(43);
                            } else {
                                if (DEBUG) {
                                    Log.v(TAG,
                                            "SET_USECASE_STATUS_FOR_GPS_SET" + " result = " + result);
                                }
                                String status = "GpsInfoComplete";
                                // On failure, the failed count reported is the number of pending
                                // log files.
                                int errCount = GpsLogFileAnalizer.getLogFilePathList().size();
                                gpsSendResultMessage(status, errCount);
                                mRequestManager.requestEnd();
                            }
                            return 0;
                        }
                    };

                    int retcode = request(26,
                            usecase,
                            mSetUsecaseStatusResponse);

                    if (DEBUG) {
                        Log.v(TAG, "SET_USECASE_STATUS_FOR_GPS_SET"
                                + " mUsecaseStatus = " + mUsecaseStatus);
                    }

                    if (retcode != 0) {
                        if (DEBUG) {
                            Log.v(TAG, "SET_USECASE_STATUS_FOR_GPS_SET" + " retcode = "
                                    + retcode);
                        }
                        error = GpsLogFileAnalizer.getLogFilePathList().size();
                        gpsSendResultMessage("GpsInfoComplete", error);
                        mRequestManager.requestEnd();
                    }
                } else {
                    mUsecaseStatus = 2;
                    mRequestManager.requestEnd();
                }
                break;
            }
            case 22: {
                if (DEBUG) {
                    Log.v(TAG, "GET_GPS_TIME CameraStatus = " + cameraInfo.getStatus());
                }

                if (cameraInfo.getStatus() != 1) {
                    if (DEBUG) {
                        Log.v(TAG, "GET_GPS_TIME CameraStatus Not Run");
                    }

                    gpsSendResultMessage("GpsInfoComplete", -1);
                    mRequestManager.requestEnd();
                    break;
                }

                // A cancel before the time request stops the pull through
                // gpsSendResultMessageWithPullStop.
                if (mRequestManager.isCanceling()) {
                    if (DEBUG) {
                        Log.v(TAG, "GPS_TIME Cancel!!");
                    }
                    gpsSendResultMessageWithPullStop("GpsInfoComplete", -1);
                    break;
                }

                ImageLinkService.ResponseListener mGetGPSTimeResponse = new ImageLinkService.ResponseListener() {

                    @Override
                    public int onResponse(int result, final Object data) {
                        if (result == 0) {
                            if (DEBUG) {
                                Log.v(TAG, "GET_GPS_TIME" + " Value: " + (String) data);
                            }

                            if (mRequestManager.isCanceling()) {
                                if (DEBUG) {
                                    Log.v(TAG, "GPS_TIME Cancel!!");
                                }
                                gpsSendResultMessageWithPullStop("GpsInfoComplete", -1);
                                // The listener returns -1 on cancel or on a bad camera time; the
                                // other paths return 0.
                                return -1;
                            }

                            // The camera time string is stored in the analyzer. A string it cannot
                            // use ends the GPS run with GpsInfoError and code 23.
                            if (!mLogFileAnalizer.saveCameraDiffTime((String) data)) {
                                if (DEBUG) {
                                    Log.v(TAG, "GET_GPS_TIME カメラ時間算出例外エラー: "
                                            + (String) data);
                                }

                                gpsSendResultMessageWithPullStop("GpsInfoError",
                                        23);
                                return -1;
                            } else {
                                mMainHandler.sendEmptyMessage(23);
                            }
                        } else {
                            int error = GpsLogFileAnalizer.getLogFilePathList().size();
                            // Only a false result from gpsErrorProcess ends the request here.
                            if (!gpsErrorProcess(data, "GET_GPS_TIME",
                                    22, error)) {
                                mRequestManager.requestEnd();
                            }
                        }
                        return 0;
                    }
                };

                int retcode = request(30, null,
                        mGetGPSTimeResponse);
                if (DEBUG) {
                    Log.v(TAG, "GET_GPS_TIME" + ".request");
                }
                if (retcode != 0) {
                    if (DEBUG) {
                        Log.v(TAG, "IML_REQ_GET_GPS_TIME" + " retcode = " + retcode);
                    }
                    int error = GpsLogFileAnalizer.getLogFilePathList().size();
                    gpsSendResultMessage("GpsInfoComplete", error);
                    mRequestManager.requestEnd();
                }
                break;
            }
            case 23: {
                if (DEBUG) {
                    Log.v(TAG, "GPS_CAPTURE_TIME_LIST");
                }

                if (cameraInfo.getStatus() != 1) {
                    if (DEBUG) {
                        Log.v(TAG, "GET_GPS_CAPTURE_TIME_LIST CameraStatus Not Run");
                    }

                    // The same end rule is used throughout the GPS steps. With no objects targeted
                    // yet, -1 is reported; otherwise the running failure count is reported.
                    if (mTotalTargetObects == 0) {
                        // GPS処理件数0
                        gpsSendResultMessage("GpsInfoComplete", -1);
                    } else {
                        // GPS処理失敗件数
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                    }
                    mRequestManager.requestEnd();
                    break;
                }

                if (mRequestManager.isCanceling()) {
                    if (DEBUG) {
                        Log.v(TAG, "GPS_CAPTURE_TIME_LIST Cancel!!");
                    }

                    if (mTotalTargetObects == 0) {
                        // GPS処理件数0
                        gpsSendResultMessage("GpsInfoComplete", -1);
                    } else {
                        // GPS処理失敗件数
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                    }
                    mRequestManager.requestEnd();
                    break;
                }

                ArrayList<File> logFileList = ImageLinkUtil.getGpsLogFilePathList();
                // The head of this list is the file being processed. The file is removed only
                // after all of its capture times have been received.
                if ((logFileList == null) || (logFileList.size() == 0)) {
                    if (mTotalTargetObects == 0) {
                        // GPS処理件数0
                        gpsSendResultMessage("GpsInfoComplete", -1);
                    } else {
                        // GPS処理失敗件数
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                    }
                    mRequestManager.requestEnd();
                    break;
                }

                // If the head file cannot be loaded, gpsCheckListSize decides what follows. Only a
                // false result ends the request here.
                if (!mLogFileAnalizer
                        .setLogFile((File) logFileList.get(0))) {
                    if (!gpsCheckListSize(logFileList)) {
                        mRequestManager.requestEnd();
                    }
                    break;
                }

                Time tStartTime = new Time();
                tStartTime.set(mLogFileAnalizer.getStartTime());
                // The window is sent in UTC. Time.month is 0-based, hence month + 1 below. The
                // result has the form yyyy-MM-ddTHH:mm:ss+00:00.
                tStartTime.switchTimezone("UTC");

                Time tEndTime = new Time();
                tEndTime.set(mLogFileAnalizer.getEndTime());
                tEndTime.switchTimezone("UTC");

                String startParam = String.format("%04d-%02d-%02d@%02d:%02d:%02d+00:00",
                        tStartTime.year, tStartTime.month + 1, tStartTime.monthDay,
                        tStartTime.hour, tStartTime.minute, tStartTime.second);
                // The "@" placeholder in the format becomes the "T" separator.
                startParam = startParam.replace("@", "T");

                String endParam = String.format("%04d-%02d-%02d@%02d:%02d:%02d+00:00",
                        tEndTime.year, tEndTime.month + 1, tEndTime.monthDay,
                        tEndTime.hour, tEndTime.minute, tEndTime.second);
                endParam = endParam.replace("@", "T");

                GpsLogFileAnalizer.GpsInfomationData gpsInfoData;
                String startIndex = "1";
                // Null means this file has no data yet, so a fresh data list is bound to it and
                // its path is recorded. The path is later compared to detect that the head file
                // changed.
                if (mGpsInfoDataList == null) {
                    mLogFileAnalizer.setGpsInfoDataList(null);
                    mGpsInfoDataList = mLogFileAnalizer.getGpsInfoDataList();
                    mGpsInfoDataList.setLogFilePath(logFileList.get(0).getAbsolutePath());
                } else {
                    gpsInfoData = mLogFileAnalizer.getGpsInfoDataList();

                    // Resumes paging for the same file from one past the capture times already
                    // held. Example: 30 held out of 75 gives a start index of 31.
                    if (gpsInfoData.getObjectIDList().size() < gpsInfoData.getTotalNumber()) {
                        if (gpsInfoData.getLogFilePath().equals(logFileList.get(0).getAbsolutePath())) {
                            startIndex = String.format("%d",
                                    gpsInfoData.getObjectIDList().size() + 1);
                        } else {
                            if (DEBUG) {
                                Log.e(TAG, "GPSCaptureTimeList" + " Target Log File lost! ");
                            }

                            gpsCheckListSize(logFileList);
                        }
                    } else if (gpsInfoData.getObjectIDList().size() == gpsInfoData.getTotalNumber()) {
                        gpsCheckListSize(logFileList);
                        break;
                    } else {
                        if (DEBUG) {
                            Log.e(TAG, "GPSCaptureTimeList" + " Target Log File item over! ");
                        }

                        gpsCheckListSize(logFileList);
                    }
                }

                int startIdx = Integer.valueOf(startIndex);
                int maxnum = 0;

                if (DEBUG) {
                    Log.d(TAG, "GPSCaptureTimeList" + " startParam = " + startParam);
                }
                if (DEBUG) {
                    Log.d(TAG, "GPSCaptureTimeList" + " endParam = " + endParam);
                }
                if (DEBUG) {
                    Log.d(TAG, "GPSCaptureTimeList" + " startIdx = " + startIdx);
                }
                if (DEBUG) {
                    Log.d(TAG, "GPSCaptureTimeList" + " maxnum = " + maxnum);
                }

                ImageLinkService.RequestTimeList param = new ImageLinkService.RequestTimeList(startParam, endParam, startIdx,
                        maxnum);
                ImageLinkService.ResponseListener mGetGPSCaptureTimeListResponse = new ImageLinkService.ResponseListener() {

                    @Override
                    public int onResponse(int result, Object data) {
                        GpsLogFileAnalizer.GpsInfomationData gpsInfoData;

                        if (mRequestManager.isCanceling()) {
                            if (DEBUG) {
                                Log.v(TAG, "GPS_CAPTURE_TIME_LIST Cancel!!");
                            }

                            if (mTotalTargetObects == 0) {
                                // GPS処理件数0
                                gpsSendResultMessage("GpsInfoComplete", -1);
                            } else {
                                // GPS処理失敗件数
                                gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                            }
                            mRequestManager.requestEnd();
                            return 0;
                        }

                        ImageLinkService.CaptureTimeList stCapTimeList;
                        int totalNum = -1;
                        int listCount = -1;
                        boolean isMessageSentOnResponse = false;
                        if (result == 0) {
                            if (data instanceof ImageLinkService.CaptureTimeList) {
                                stCapTimeList = (ImageLinkService.CaptureTimeList) data;
                                totalNum = (int)stCapTimeList.getTotalNumber();
                                listCount = (int)stCapTimeList.getListNumber();

                                if (DEBUG) {
                                    Log.v(TAG, "GPSCaptureTimeList" + " TotalNumber = "
                                            + totalNum);
                                }
                                if (DEBUG) {
                                    Log.v(TAG, "GPSCaptureTimeList" + " ListNumber = "
                                            + listCount);
                                }

                                gpsInfoData = mLogFileAnalizer
                                        .getGpsInfoDataList();

                                if (gpsInfoData == null) {
                                    if (DEBUG) {
                                        Log.e(TAG, "GPSCaptureTimeList" + " gpsInfoData Count check error! ");
                                    }

                                    if (!gpsCheckListSize(logFileList)) {
                                        mRequestManager.requestEnd();
                                    }
                                    return 0;
                                }

                                // Sizes are captured before appending, so the growth can be
                                // checked against listCount below.
                                int oldObjCnt = gpsInfoData.getObjectIDList().size();
                                int oldTimeCnt = gpsInfoData.getCaptureTimeList().size();
                                
                                // A total or list count of zero is not stored. The file is handed
                                // to gpsCheckListSize instead.
                                if (totalNum > 0) {
                                    gpsInfoData.setTotalNumber(totalNum);
                                } else {
                                    // TotalNumber is 0
                                    if (!gpsCheckListSize(logFileList)) {
                                        mRequestManager.requestEnd();
                                    }
                                    return 0;
                                }

                                if (listCount > 0) {
                                    gpsInfoData.setListCount(listCount);
                                } else {
                                    // ListCount is 0
                                    if (!gpsCheckListSize(logFileList)) {
                                        mRequestManager.requestEnd();
                                    }
                                    return 0;
                                }

                                List<ImageLinkService.CaptureTime> capTimeList = stCapTimeList.getCaptureTimeList();
                                // listCount must not exceed the size of the returned capture-time
                                // list. IDs are stored as strings and parsed back to int in case
                                // 26.
                                for (int idx = 0; idx < listCount; idx++) {
                                    if (gpsInfoData != null) {
                                        gpsInfoData.getObjectIDList().add(
                                                String.valueOf(capTimeList.get(idx).getObjectId()));
                                        gpsInfoData.getCaptureTimeList().add(
                                                capTimeList.get(idx).getTime());
                                    }
                                }

                                // Both lists must have grown by exactly listCount. They are
                                // consumed in pairs by case 26, so they must stay the same length
                                // and order.
                                if (gpsInfoData.getListCount() + oldObjCnt != gpsInfoData
                                        .getObjectIDList().size()
                                        || gpsInfoData.getListCount() + oldTimeCnt != gpsInfoData
                                        .getCaptureTimeList().size()) {
                                    if (DEBUG) {
                                        Log.e(TAG, "GPSCaptureTimeList"
                                                + " List Count check error! ");
                                    }
                                    if (!gpsCheckListSize(logFileList)) {
                                        mRequestManager.requestEnd();
                                    }
                                    return 0;
                                }

                                // gpsInfoDataに溜まった値をチェック
                                if (gpsInfoData.getTotalNumber() == gpsInfoData.getObjectIDList()
                                        .size()) {
                                    if (logFileList.size() == 0) {
                                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                                        mRequestManager.requestEnd();
                                        return 0;
                                    }

                                    // Drops the finished file, so the next file becomes the head
                                    // on the next pass of case 23.
                                    logFileList.remove(0);

                                    if ((logFileList.size() == 0)
                                            && (gpsInfoData.getTotalNumber() == 0)) {
                                        // 処理ログファイルとGPSリストがないので終了処理が必要
                                        if (mTotalTargetObects == 0) {
                                            // GPSログが一つもなかった場合
                                            gpsSendResultMessage("GpsInfoComplete", -1);
                                        } else {
                                            // GPS処理失敗件数
                                            gpsSendResultMessage("GpsInfoComplete",
                                                    mTotalFailedCount);
                                        }
                                        mRequestManager.requestEnd();
                                        return 0;
                                    }

                                    if (mLogFileAnalizer.analizeExecute()) {
                                        // 処理対象があった場合はSet処理に進む
                                        mTotalTargetObects += mGpsInfoDataList.getObjectIDList().size();
                                        // Per-file progress restarts at 0. The target count set
                                        // next is the denominator of the in-file progress in case
                                        // 26.
                                        mGpsProgressStatus = 0;
                                        mLogFileAnalizer.setGpsTargetCount(mGpsInfoDataList
                                                .getObjectIDList().size());
                                        isMessageSentOnResponse = mMainHandler.sendEmptyMessage(24);
                                    } else {
                                        // 処理対象がないのでファイル処理をスキップさせる
                                        mGpsInfoDataList = null;
                                        // The file index is advanced, and progress is sent for it,
                                        // before case 23 moves on to the next file.
                                        int gpsfileIndex = CmnUtil.getGpsfileIndex();
                                        gpsfileIndex++;

                                        gpsSendResultMessage(
                                                "GpsInfoProgress",
                                                getPercentage(gpsfileIndex, mTotalTargetFiles));

                                        CmnUtil.setGpsfileIndex(gpsfileIndex);
                                        isMessageSentOnResponse = mMainHandler.sendEmptyMessage(23);
                                    }
                                } else if (gpsInfoData.getTotalNumber() > gpsInfoData
                                        .getObjectIDList().size()) {
                                    // The next page is requested from one past the IDs held, using
                                    // the resume branch above.
                                    isMessageSentOnResponse = mMainHandler.sendEmptyMessage(23);
                                } else {
                                    if (DEBUG) {
                                        Log.e(TAG, "GPSCaptureTimeList" + " TotalNumber Over Flow! ");
                                    }
                                    if (!gpsCheckListSize(logFileList)) {
                                        mRequestManager.requestEnd();
                                    }
                                    return 0;
                                }
                            } else {
                                if (DEBUG) {
                                    Log.e(TAG, "GET_GPS_CAPTURE_TIME_LIST" + " data Error!!");
                                }
                                if (!gpsCheckListSize(logFileList)) {
                                    mRequestManager.requestEnd();
                                }
                                return 0;
                            }
                        } else {
                            boolean isCardLockError = false;
                            // Only result -1 with action status 804 and reason "Write Protected"
                            // counts as a card lock. That reports GpsInfoCardLockError and ends
                            // the request.
                            if (result == -1 && data instanceof ImageLinkService.ActionFailReason) {
                                ImageLinkService.ActionFailReason failReason = (ImageLinkService.ActionFailReason) data;
                                long actionStatus = failReason.getActionStatus();
                                String reason = failReason.getReason();
                                if ((actionStatus == 804L) && ((reason.equals("Write Protected")))) {
                                    isCardLockError = true;
                                    gpsSendResultMessage("GpsInfoCardLockError", result);
                                }
                            }
                            
                            if (!isCardLockError) {
                                if (!gpsErrorProcess(data, "GET_GPS_CAPTURE_TIME_LIST",
                                        23,
                                        CmnUtil.getGpsfileCount())) {
                                    // The request stays open only when gpsErrorProcess or
                                    // gpsCheckListSize has arranged a next step. Otherwise the
                                    // check below ends it.
                                    isMessageSentOnResponse = gpsCheckListSize(logFileList);
                                } else {
                                    isMessageSentOnResponse = true;
                                }
                            }
                        }
                        
                        // Handler.sendEmptyMessage returns false if the message could not be
                        // queued. In that case the request is ended here rather than left open.
                        if (!isMessageSentOnResponse) {
                            mRequestManager.requestEnd();
                        }
                        return 0;
                    }
                };

                int retcode = request(31,
                        param,
                        mGetGPSCaptureTimeListResponse);
                if (DEBUG) {
                    Log.v(TAG, "GET_GPS_CAPTURE_TIME_LIST.request");
                }

                if (retcode != 0) {
                    if (DEBUG) {
                        Log.v(TAG, "GET_GPS_CAPTURE_TIME_LIST" + " retcode = " + retcode);
                    }
                    // A failed capture-time request skips to gpsCheckListSize instead of retrying
                    // the same file.
                    if (!gpsCheckListSize(logFileList)) {
                        mRequestManager.requestEnd();
                    }
                }
                break;
            }
            case 24: {
                if (DEBUG) {
                    Log.v(TAG, "GET_GPS_LIST_RECV_CAPABILITY");
                }

                if (cameraInfo.getStatus() != 1) {
                    if (DEBUG) {
                        Log.v(TAG, "GET_GPS_LIST_RECV_CAPABILITY CameraStatus Not Run");
                    }

                    if (mTotalTargetObects == 0) {
                        // GPS処理件数0
                        gpsSendResultMessage("GpsInfoComplete", -1);
                    } else {
                        // GPS処理失敗件数
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                    }
                    mRequestManager.requestEnd();
                    break;
                }

                if (mRequestManager.isCanceling()) {
                    if (DEBUG) {
                        Log.v(TAG, "GET_GPS_LIST_RECV_CAPABILITY Cancel!!");
                    }

                    if (mTotalTargetObects == 0) {
                        // GPS処理件数0
                        gpsSendResultMessage("GpsInfoComplete", -1);
                    } else {
                        // GPS処理失敗件数
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                    }
                    mRequestManager.requestEnd();
                    break;
                }

                ImageLinkService.ResponseListener mGetGetGPSListReceiveCapabilityResponse = new ImageLinkService.ResponseListener() {

                    @Override
                    public int onResponse(int result, final Object data) {

                        if (mRequestManager.isCanceling()) {
                            if (DEBUG) {
                                Log.v(TAG, "GET_GPS_LIST_RECV_CAPABILITY Cancel!!");
                            }

                            if (mTotalTargetObects == 0) {
                                // GPS処理件数0
                                gpsSendResultMessage("GpsInfoComplete", -1);
                            } else {
                                // GPS処理失敗件数
                                gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                            }
                            mRequestManager.requestEnd();
                            return 0;
                        }

                        if (result == 0) {
                            try {
                                // The capability arrives as a decimal string.
                                mCapability = Integer.parseInt((String) data);
                                
                                // 一度に送る件数の上限
                                if ( mCapability > 10) {
                                    mCapability = 10;
                                }
                            } catch (Exception e) {
                                String status = "GpsInfoError";
                                gpsSendResultMessageWithPullStop(status, result);
                            }

                            // Case 26 is posted whether or not parsing succeeded. On a parse
                            // failure, mCapability keeps its previous value.
                            mMainHandler.sendEmptyMessage(26);
                        } else {
                            // Uses the same -1 / failure-count rule as the cancel paths.
                            int error = 0;
                            if (mTotalTargetObects == 0) {
                                error = -1;
                            } else {
                                error = mTotalFailedCount;
                            }

                            if (!gpsErrorProcess(data, "GET_GPS_LIST_RECV_CAPABILITY",
                                    24,
                                    error)) {
                                mRequestManager.requestEnd();
                            }
                        }
                        return 0;
                    }
                };

                int retcode = request(32,
                        null, mGetGetGPSListReceiveCapabilityResponse);
                if (DEBUG) {
                    Log.v(TAG, "GET_GPS_LIST_RECV_CAPABILITY" + ".request");
                }

                if (retcode != 0) {
                    if (DEBUG) {
                        Log.v(TAG, "IML_REQ_GET_GPS_LIST_RECV_CAPABILITY" + " retcode = "
                                + retcode);
                    }
                    Object data = new Object();
                    int error = 0;
                    if (mTotalTargetObects == 0) {
                        error = -1;
                    } else {
                        error = mTotalFailedCount;
                    }

                    if (!gpsErrorProcess(data, "GET_GPS_LIST_RECV_CAPABILITY",
                            24,
                            error)) {
                        mRequestManager.requestEnd();
                    }
                }
                break;
            }
            case 26: {
                if (DEBUG) {
                    Log.v(TAG, "GPS_NMEA_LIST_SEND");
                }

                if (cameraInfo.getStatus() != 1) {
                    if (DEBUG) {
                        Log.v(TAG, "GPS_NMEA_LIST_SEND CameraStatus Not Run");
                    }

                    if (mTotalTargetObects == 0) {
                        // GPS処理件数0
                        gpsSendResultMessage("GpsInfoComplete", -1);
                    } else {
                        // GPS処理失敗件数
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                    }
                    mRequestManager.requestEnd();
                    break;
                }

                if (mRequestManager.isCanceling()) {
                    if (DEBUG) {
                        Log.v(TAG, "GPS_NMEA_LIST_SEND Cancel1!!");
                    }

                    if (mTotalTargetObects == 0) {
                        // GPS処理件数0
                        gpsSendResultMessage("GpsInfoComplete", -1);
                    } else {
                        // GPS処理失敗件数
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                    }
                    mRequestManager.requestEnd();
                    break;
                }

                // Both lists come from the current file's data and are consumed from the front in
                // pairs. The remaining size of objectIDList tells the listener whether another
                // batch is needed.
                final ArrayList<String> objectIDList = mLogFileAnalizer.getGpsInfoDataList()
                        .getObjectIDList();
                final ArrayList<String> nmeaList = mLogFileAnalizer.getGpsInfoDataList()
                        .getNmeaList();
                int sampleCount;
                if (mCapability < objectIDList.size()) {
                    // 能力数より大きい場合は能力の数にする
                    sampleCount = mCapability;
                } else {
                    // サイズを設定
                    sampleCount = objectIDList.size();
                }

                // Example: capability 10 and 23 pending IDs give batches of 10, 10 and 3, one
                // request each.
                ImageLinkService.GPSInformation param[] = new ImageLinkService.GPSInformation[sampleCount];
                String objectID;
                String nmea;
                for (int i = 0; i < sampleCount; i++) {
                    objectID = objectIDList.remove(0);
                    nmea = nmeaList.remove(0);
                    param[i] = new ImageLinkService.GPSInformation(Integer.valueOf(objectID).intValue(), nmea);
                }

                ImageLinkService.ResponseListener mSetGPSListActivityResponse = new ImageLinkService.ResponseListener() {

                    @Override
                    public int onResponse(int result, Object data) {
                        String message = null;

                        if (mRequestManager.isCanceling()) {
                            if (DEBUG) {
                                Log.v(TAG, "GPS_NMEA_LIST_SEND Cancel!!");
                            }

                            if (mTotalTargetObects == 0) {
                                // GPS処理件数0
                                gpsSendResultMessage("GpsInfoComplete", -1);
                            } else {
                                // GPS処理失敗件数
                                gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                            }
                            mRequestManager.requestEnd();
                            return 0;
                        }

                        // The request stays open only when another message or a pull stop has been
                        // issued. Otherwise it is ended at the bottom.
                        boolean isMessageSentOnResponse = false;
                        // 送信中状態を解除
                        CmnUtil.setGpsListSendStatus(false);

                        if (result == 0) { 
                            message = (String) data;
                            if (DEBUG) {
                                Log.v(TAG, "GPSList" + " data: " + message);
                            }
                            try {
                                // The response string is the number of objects that failed in this
                                // batch. It is added to the run total.
                                mTotalFailedCount += Integer.parseInt(message);
                            } catch (Exception e) {
                                if (DEBUG) {
                                    Log.e(TAG, "GPSList" + " " + e.getMessage());
                                }

                                message = "GpsInfoError";
                                gpsSendResultMessageWithPullStop(message, result);

                                isMessageSentOnResponse = true;
                            }
                            if (DEBUG) {
                                Log.v(TAG, "GPSList" + " mTotalFailedCount: "
                                        + mTotalFailedCount);
                            }
                            if (objectIDList.size() > 0) {
                                if (mRequestManager.isCanceling()) {
                                    if (DEBUG) {
                                        Log.v(TAG, "GPS_NMEA_LIST_SEND Cancel2!!");
                                    }

                                    message = "GpsInfoComplete";
                                    gpsSendResultMessage(message, mTotalFailedCount);
                                    isMessageSentOnResponse = true;
                                    mRequestManager.requestEnd();
                                    return 0;
                                }

                                // ステータス
                                message = "GpsInfoProgress";
                                int mGpsIndexStatus = 0;
                                // Both counts are divisors below, so a zero count reports progress
                                // 0 instead.
                                if ((mTotalTargetFiles != 0)
                                        && (mLogFileAnalizer.getGpsTargetCount() != 0)) {
                                    if (DEBUG) {
                                        Log.v(TAG,
                                                "GPS_LIST_SEND Progress GpsfileIndex = "
                                                        + CmnUtil.getGpsfileIndex());
                                    }
                                    if (DEBUG) {
                                        Log.v(TAG,
                                                "GPS_LIST_SEND Progress TotalTargetFiles = "
                                                        + mTotalTargetFiles);
                                    }
                                    if (DEBUG) {
                                        Log.v(TAG,
                                                "GPS_LIST_SEND Progress gpsIDList.size() = "
                                                        + objectIDList.size());
                                    }
                                    if (DEBUG) {
                                        Log.v(TAG,
                                                "GPS_LIST_SEND Progress GpsTargetCount = "
                                                        + mLogFileAnalizer
                                                                .getGpsTargetCount());
                                    }
                                    if (DEBUG) {
                                        Log.v(TAG, "GPS_LIST_SEND Progress sampleCount = "
                                                + sampleCount);
                                    }

                                    // 作業ファイル
                                    mGpsIndexStatus = getPercentage(
                                            CmnUtil.getGpsfileIndex(),
                                            mTotalTargetFiles);

                                    // 処理データ
                                    mGpsProgressStatus += sampleCount;
                                    // Share of this file's targets sent so far. Example: 20 of 50
                                    // gives 40.0.
                                    double dGpsIndexStatus = (((double) mGpsProgressStatus
                                            / (double) mLogFileAnalizer
                                                    .getGpsTargetCount()) * 100);

                                    // ファイル内
                                    double dfileMaxIndexStatus = getPercentage(1,
                                            mTotalTargetFiles);
                                    // Scales the in-file share by one file's share of the whole
                                    // run. Example: with a per-file share of 25 and 40% of this
                                    // file sent, 10 is added to the file progress.
                                    double dProgress = (dfileMaxIndexStatus * dGpsIndexStatus) / 100;

                                    mGpsIndexStatus += (int)dProgress;
                                    if (DEBUG) {
                                        Log.v(TAG, "GPS_LIST_SEND Progress gpsProgress = "
                                                + mGpsIndexStatus);
                                    }
                                    if (DEBUG) {
                                        Log.v(TAG, "GPS_LIST_SEND Progress mGpsProgressStatus = "
                                                + mGpsProgressStatus);
                                    }
                                    if (DEBUG) {
                                        Log.v(TAG, "GPS_LIST_SEND Progress gpsIndexStatus = "
                                                + dGpsIndexStatus);
                                    }

                                    gpsSendResultMessage(message, mGpsIndexStatus);
                                } else {
                                    // 総ファイル数または対象数が0の場合
                                    gpsSendResultMessage(message, 0);
                                }

                                mMainHandler.sendEmptyMessage(26);
                                isMessageSentOnResponse = true;
                            } else {
                                // The current file is finished. If more log files remain, the file
                                // index is advanced and case 23 starts the next file.
                                if (ImageLinkUtil.getGpsLogFilePathList().size() > 0) {
                                    if (DEBUG) {
                                        Log.v(TAG, "GPSList onResponse NextLog: "
                                                + mTotalFailedCount);
                                    }

                                    if (mRequestManager.isCanceling()) {
                                        if (DEBUG) {
                                            Log.v(TAG, "GPS_NMEA_LIST_SEND Cancel3!!");
                                        }

                                        message = "GpsInfoComplete";
                                        gpsSendResultMessage(message, mTotalFailedCount);
                                    } else {
                                        int mGpsIndexStatus = 0;
                                        int gpsIndex = CmnUtil.getGpsfileIndex();

                                        // Progress設定
                                        gpsIndex++;
                                        mGpsIndexStatus = getPercentage(gpsIndex,
                                                mTotalTargetFiles);
                                        message = "GpsInfoProgress";
                                        gpsSendResultMessage(message, mGpsIndexStatus);
                                        CmnUtil.setGpsfileIndex(gpsIndex);

                                        // Nulling the data list makes case 23 bind a new list to
                                        // the next file instead of resuming.
                                        mGpsInfoDataList = null;
                                        mMainHandler.sendEmptyMessage(23);
                                        isMessageSentOnResponse = true;
                                    }
                                } else {
                                    if (DEBUG) {
                                        Log.v(TAG, "GPSList onResponse Complete: "
                                                + mTotalFailedCount);
                                    }

                                    message = "GpsInfoComplete";
                                    gpsSendResultMessage(message, mTotalFailedCount);
                                }
                            }
                        } else {
                            boolean isCardLockError = false;
                            if (result == -1 && data instanceof ImageLinkService.ActionFailReason) {
                                ImageLinkService.ActionFailReason failReason = (ImageLinkService.ActionFailReason) data;
                                long actionStatus = failReason.getActionStatus();
                                String reason = failReason.getReason();
                                if ((actionStatus == 804L) && ((reason.equals("Write Protected")))) {
                                    isCardLockError = true;
                                    gpsSendResultMessage("GpsInfoCardLockError", result);
                                }
                            }
                            
                            if (!isCardLockError) {
                                // A failed batch moves on to the next file instead of retrying.
                                // This path does not check the gpsErrorProcess result.
                                gpsErrorProcess(data, "GPS_NMEA_LIST_SEND",
                                        26,
                                        CmnUtil.getGpsfileCount());

                                if (ImageLinkUtil.getGpsLogFilePathList().size() > 0) {
                                    if (DEBUG) {
                                        Log.v(TAG, "GPSList onResponse NextLog: "
                                                + mTotalFailedCount);
                                    }

                                    if (mRequestManager.isCanceling()) {
                                        if (DEBUG) {
                                            Log.v(TAG, "GPS_NMEA_LIST_SEND Cancel3!!");
                                        }

                                        String status = "GpsInfoComplete";
                                        gpsSendResultMessage(status, mTotalFailedCount);
                                    } else {
                                        int mGpsIndexStatus = 0;
                                        int gpsIndex = CmnUtil.getGpsfileIndex();

                                        // Progress設定
                                        gpsIndex++;
                                        mGpsIndexStatus = getPercentage(gpsIndex,
                                                mTotalTargetFiles);
                                        String status = "GpsInfoProgress";
                                        gpsSendResultMessage(status, mGpsIndexStatus);
                                        CmnUtil.setGpsfileIndex(gpsIndex);

                                        mGpsInfoDataList = null;
                                        mMainHandler.sendEmptyMessage(23);
                                        isMessageSentOnResponse = true;
                                    }
                                } else {
                                    if (DEBUG) {
                                        Log.v(TAG, "GPSList onResponse Complete: "
                                                + mTotalFailedCount);
                                    }

                                    String status = "GpsInfoComplete";
                                    gpsSendResultMessage(status, mTotalFailedCount);
                                }
                            }
                        }
                        
                        if (!isMessageSentOnResponse) {
                            mRequestManager.requestEnd();
                        }
                        return 0;
                    }
                };

                int retcode = request(33, param, mSetGPSListActivityResponse);
                if (DEBUG) {
                    Log.v(TAG, "GPS_NMEA_LIST_SEND" + ".request" + " retcode = " + retcode);
                }
                if (retcode == 0) {
                    // Marked as sending only after the request is accepted. The listener clears it
                    // on every non-cancel response.
                    CmnUtil.setGpsListSendStatus(true);
                } else {
                    String status = "GpsInfoComplete";
                    // If the batch could not be sent, the rest of this file is skipped. The run
                    // moves on to the next file, or completes.
                    if (ImageLinkUtil.getGpsLogFilePathList().size() > 0) {
                        int mGpsIndexStatus = 0;
                        int gpsIndex = CmnUtil.getGpsfileIndex();

                        // Progress設定
                        gpsIndex++;
                        mGpsIndexStatus = getPercentage(gpsIndex, mTotalTargetFiles);
                        status = "GpsInfoProgress";
                        gpsSendResultMessage(status, mGpsIndexStatus);
                        CmnUtil.setGpsfileIndex(gpsIndex);

                        mGpsInfoDataList = null;
                        mMainHandler.sendEmptyMessage(23);
                    } else {
                        status = "GpsInfoComplete";
                        gpsSendResultMessage(status, mTotalFailedCount);
                        mRequestManager.requestEnd();
                    }
                }
                break;
            }
            case 31:
                mTotalFailedCount = 0;
                // A missing clear list counts as zero files. Case 33 then reports GpsInfoError.
                if (ImageLinkUtil.getGpsInfoClearObjIDList() == null) {
                    mTotalTargetFiles = 0;
                } else {
                    mTotalTargetFiles = ImageLinkUtil.getGpsInfoClearObjIDList().size();
                }
                mMainHandler.sendEmptyMessage(33);
                break;
            case 33: {
                if (DEBUG) {
                    Log.v(TAG, "SET_GPS_LIST_CLEAR");
                }

                ArrayList<Integer> gpsObjIDList = null;

                if (DEBUG) {
                    Log.v(TAG, "SET_GPS_LIST_CLEAR 1.isCanceling = "
                            + mRequestManager.isCanceling());
                }
                if (mRequestManager.isCanceling()) {
                    // A cancel ends the clear run with GpsInfoCancel, a value of 23 and an error
                    // count of 0.
                    int comp = 23;
                    int errCount = 0;
                    gpsClearResultMessage("GpsInfoCancel", comp, errCount);
                    mRequestManager.requestEnd();
                    break;
                }

                if (ImageLinkUtil.getGpsInfoClearObjIDList() == null) {
                    if (DEBUG) {
                        Log.e(TAG, "GPSClearList ClearObjIDList Null!!");
                    }

                    String message2 = "GpsInfoError";
                    int param2 = -1;
                    int error = -1;
                    gpsClearResultMessage(message2, param2, error);
                    mRequestManager.requestEnd();
                    break;
                } else {
                    gpsObjIDList = ImageLinkUtil.getGpsInfoClearObjIDList();
                }

                int sampleCount;
                // One object ID per clear request. If the list is empty, sampleCount becomes 0, an
                // empty array is sent, and deleteId stays 0.
                sampleCount = 1;

                if (sampleCount > gpsObjIDList.size()) {
                    sampleCount = gpsObjIDList.size();
                }

                int[] param = new int[sampleCount];
                long objId = 0;

                if (DEBUG) {
                    Log.v(TAG, "GPSClearList sampleCount: " + sampleCount);
                }
                for (int i = 0; i < sampleCount; i++) {
                    // Taking IDs from the front drives the loop: case 33 repeats until the clear
                    // list is empty.
                    objId = gpsObjIDList.remove(0).intValue();
                    if (DEBUG) {
                        Log.v(TAG, "GPSClearList param-OBJECTID: " + objId);
                    }
                    param[i] = (int)objId;
                }
                // Copied to a final local so the listener can record which object this response
                // belongs to.
                final long deleteId = objId;

                ImageLinkService.ResponseListener mSetGPSClearListActivityResponse = new ImageLinkService.ResponseListener() {

                    @Override
                    public int onResponse(int result, Object data) {
                        int mProgress = 0;
                        int mFailed = 0;
                        String message = null;
                        if (DEBUG) {
                            Log.v(TAG, "SET_GPS_LIST_CLEAR ObjectId = " + deleteId);
                        }
                        // Recorded whatever the result, as the failure path also does.
                        CmnUtil.setClearGpsImaObjId(deleteId);

                        // Advanced for this response but stored back only when more IDs remain.
                        int gpsIndex = CmnUtil.getGpsfileIndex();
                        gpsIndex++;
                        if (result == 0) { 
                            String key = (String) data;
                            if (DEBUG) {
                                Log.v(TAG, "GPSClearList data: " + key);
                            }
                            try {
                                if (DEBUG) {
                                    Log.v(TAG,
                                            "GPSClearList ClearGpsCount: "
                                                    + CmnUtil.getClearGpsCount());
                                }
                                // The response string is a failure count for the object just
                                // cleared.
                                mFailed = Integer.parseInt(key);
                                mTotalFailedCount += mFailed;
                                if (DEBUG) {
                                    Log.v(TAG, "GPSClearList mTotalFailedCount: "
                                            + mTotalFailedCount);
                                }
                            } catch (Exception e) {
                                if (DEBUG) {
                                    Log.e(TAG, "GPSClearList " + e.getMessage());
                                }
                                // An unreadable response counts as one failure. It sends progress,
                                // then GpsInfoComplete with 0 and -1, and stops the run.
                                mFailed = 1;
                                message = "GpsInfoProgress";
                                mProgress = getPercentage(gpsIndex, mTotalTargetFiles);
                                gpsClearResultMessage(message, mProgress, mFailed);
                                message = "GpsInfoComplete";
                                gpsClearResultMessage(message, 0, -1);
                                mRequestManager.requestEnd();
                                return 0;
                            }
                        } else {
                            mFailed = 1;
                            // A failed response counts as one failure and still continues, unless
                            // it is a card lock.
                            mTotalFailedCount++;
                        }

                        boolean isCardLockError = false;
                        if (result == -1 && data instanceof ImageLinkService.ActionFailReason) {
                            ImageLinkService.ActionFailReason failReason = (ImageLinkService.ActionFailReason) data;
                            long actionStatus = failReason.getActionStatus();
                            String reason = failReason.getReason();
                            // Status 804 with reason "Write Protected" aborts the clear run with
                            // GpsInfoCardLockError.
                            if ((actionStatus == 804L) && ((reason.equals("Write Protected")))) {
                                isCardLockError = true;
                            }
                        }
                        
                        if (!isCardLockError) {
                            message = "GpsInfoProgress";
                            mProgress = getPercentage(gpsIndex, mTotalTargetFiles);
                            gpsClearResultMessage(message, mProgress, mFailed);

                            if (ImageLinkUtil.getGpsInfoClearObjIDList().size() > 0) {
                                CmnUtil.setGpsfileIndex(gpsIndex);
                                if (DEBUG) {
                                    Log.v(TAG, "SET_GPS_LIST_CLEAR 3.PullCancel1 = "
                                            + mRequestManager.isCanceling());
                                }

                                // Cancellation is checked between objects, so an object already
                                // sent is not interrupted.
                                if (mRequestManager.isCanceling()) {
                                    int comp = 23;
                                    int errCount = 0;
                                    gpsClearResultMessage("GpsInfoCancel", comp, errCount);
                                    mRequestManager.requestEnd();
                                } else {
                                    mMainHandler.sendEmptyMessage(33);
                                }
                            } else {
                                message = "GpsInfoComplete";
                                gpsClearResultMessage(message, mTotalFailedCount, mFailed);
                                mRequestManager.requestEnd();
                            }
                        } else {
                            // カードロックのエラーの場合は処理中断
                            message = "GpsInfoCardLockError";
                            gpsClearResultMessage(message, -1, mFailed);
                            mRequestManager.requestEnd();
                        }

                        return 0;
                    }
                };

                int retcode = request(35, param,
                        mSetGPSClearListActivityResponse);

                if (DEBUG) {
                    Log.v(TAG, "SET_GPS_LIST_CLEAR.request" + " retcode = " + retcode);
                }

                if (DEBUG) {
                    Log.v(TAG,
                            "SET_GPS_LIST_CLEAR ClearGpsCount: "
                                    + CmnUtil.getClearGpsCount());
                }

                if (retcode != 0) {
                    Object data1 = new Object();
                    // Recorded as in the listener, so gpsErrorProcess sees which object failed.
                    CmnUtil.setClearGpsImaObjId(deleteId);

                    if (!gpsErrorProcess(data1, "SET_GPS_LIST_CLEAR",
                            33, CmnUtil.getClearGpsCount())) {
                        mRequestManager.requestEnd();
                    }
                }
                break;
            }
            case 40: {
                if (DEBUG) {
                    Log.v(TAG, "CANCEL_ACTION_REQUEST");
                }
                // Sends the cancel request through setImlReqCancel.
                setImlReqCancel();
                break;
            }
            case 42:
                if (DEBUG) {
                    Log.v(TAG, "IML_REQ_GET_OBJ_ID_LIST" + " (Request Count Only For GPS)");
                }

                // Count-only query, as in case 16: index 1 and at most one ID.
                long index2 = 1;
                long idTypeMax2 = 1;
                int filesystemtype2 = 255;
                ImageLinkService.RequestObjectID reqobjid2 = new ImageLinkService.RequestObjectID(index2,
                        idTypeMax2, filesystemtype2);

                ImageLinkService.ResponseListener mGetObjIDListResponse2 = new ImageLinkService.ResponseListener() {

                    @Override
                    public int onResponse(int result, Object data) {
                        // ObjectIDの件数
                        int objectIDCount = 0;
                        
                        if (result == 0) {
                            ImageLinkService.RetObjectIDList retIDTypeList = (ImageLinkService.RetObjectIDList) data;

                            if (DEBUG) {
                                Log.v(TAG, "(For GPS)" + "IML_REQ_GET_OBJ_ID_LIST"
                                        + ".pullImageCount = " + retIDTypeList.getTotalNumber());
                            }

                            objectIDCount = (int)retIDTypeList.getTotalNumber();
                        } else {
                            if (DEBUG) {
                                // The data is cast to ActionFailReason without a type check on
                                // every failure.
                                Log.w(TAG, "IML_REQ_GET_OBJ_ID_LIST" + " ("
                                        + ((ImageLinkService.ActionFailReason) data).getActionStatus() + "["
                                        + ((ImageLinkService.ActionFailReason) data).getReason() + ")");
                            }

                            // Action status 810 makes this re-send the ObjectPull usecase with the
                            // current status. On success it runs case 42 again. Other failures
                            // fall through and report a count of 0.
                            if (((ImageLinkService.ActionFailReason) data).getActionStatus() == 810L) {
                                // ユースケースのパラメータを設定する
                                // ユースケースステータスを変更する
                                String NAME_OBJECT_PULL = "ObjectPull";
                                long USECASE_ID = 1;
                                long REFERNCE_USECASE_ID = 0;
                                ImageLinkService.UsecaseInformation usecase = new ImageLinkService.UsecaseInformation(
                                        NAME_OBJECT_PULL,
                                        USECASE_ID,
                                        REFERNCE_USECASE_ID,
                                        mUsecaseStatus);

                                ImageLinkService.ResponseListener mSetUsecaseStatusResponse = new ImageLinkService.ResponseListener() {

                                    @Override
                                    public int onResponse(int result, Object data) {
                                        if (DEBUG) {
                                            Log.v(TAG,
                                                    "SET_USECASE_STATUS_FOR_GPS_SET"
                                                            + ".onResponse() result = " + result);
                                        }
                                        if (DEBUG) {
                                            Log.v(TAG,
                                                    "SET_USECASE_STATUS_FOR_GPS_SET"
                                                            + ".onResponse() mUsecaseStatus = "
                                                            + mUsecaseStatus);
                                        }
                                        if ((result == 0)
                                                && (mUsecaseStatus == 1)) {
                                            mMainHandler.sendEmptyMessage(42);
                                        } else {
                                            if (DEBUG) {
                                                Log.v(TAG, "SET_USECASE_STATUS_FOR_GPS_SET"
                                                        + " result = " + result);
                                            }

                                            String status = "GpsInfoComplete";
                                            int errCount = GpsLogFileAnalizer.getLogFilePathList()
                                                    .size();
                                            gpsSendResultMessage(status, errCount);
                                            mRequestManager.requestEnd();
                                        }
                                        return 0;
                                    }
                                };

                                int retcode = request(26,
                                        usecase, mSetUsecaseStatusResponse);

                                if (DEBUG) {
                                    Log.v(TAG, "SET_USECASE_STATUS_FOR_GPS_SET"
                                            + " mUsecaseStatus = " + mUsecaseStatus);
                                }

                                if (retcode != 0) {
                                    if (DEBUG) {
                                        Log.v(TAG, "SET_USECASE_STATUS_FOR_GPS_SET" + " retcode = "
                                                + retcode);
                                    }
                                    int error = GpsLogFileAnalizer.getLogFilePathList().size();
                                    gpsSendResultMessage("GpsInfoComplete", error);
                                    mRequestManager.requestEnd();
                                }
                                return 0;
                            }
                        }
                        
                        // The object count is always reported. Only a positive count continues to
                        // the camera-time step in case 22.
                        gpsSendResultMessage("GpsInfoObejctCount", objectIDCount);
                        if (objectIDCount > 0) {
                            mMainHandler.sendEmptyMessage(22);
                        } else {
                            mRequestManager.requestEnd();
                        }
                        return 0;
                    }
                };

                if (request(19, reqobjid2,
                        mGetObjIDListResponse2) != 0) {
                    mRequestManager.requestEnd();
                }
                if (DEBUG) {
                    Log.v(TAG, "IML_REQ_GET_OBJ_ID_LIST" + ".request" + " (Request Count Only For GPS)");
                }
                break;
            case 43:
                idTypeListCnt = 0;
                if (DEBUG) {
                    Log.i(TAG, "GPS_RESIZE_SIZE_INFO:idTypeListCnt = " + idTypeListCnt);
                }
                // Reset before the request, so a failure leaves resize at 0.
                cameraInfo.setResize(0);

                String resize2 = "1";

                ImageLinkService.ResponseListener mGetResizePropertyResponse2 = new ImageLinkService.ResponseListener() {

                    @Override
                    public int onResponse(int result, Object data) {
                        ImageLinkService.ResizeProperty stResizeProp;
                        if (result == 0) {
                            if (data instanceof ImageLinkService.ResizeProperty) {
                                stResizeProp = (ImageLinkService.ResizeProperty) data;
                                cameraInfo.setResize((int)stResizeProp.getDefResize());
                                if (DEBUG) {
                                    Log.v(TAG,
                                            "GPS_RESIZE_SIZE_INFO:"
                                                    + "IML_REQ_GET_RESIZE_PROPERTY"
                                                    + ".DefaultResize = "
                                                    + stResizeProp.getDefResize());
                                }
                                cameraInfo.setResizeRange((int)stResizeProp.getResizeRange());
                                if (DEBUG) {
                                    Log.v(TAG,
                                            "GPS_RESIZE_SIZE_INFO:"
                                                    + "IML_REQ_GET_RESIZE_PROPERTY"
                                                    + ".ResizeRange = "
                                                    + stResizeProp.getResizeRange());
                                }
                                // The flag is set only for a typed ResizeProperty response.
                                mGetReSizeProperty = true;
                            } else {
                                Log.e(TAG, "Illegal Response");
                            }

                            // Case 42 runs after any successful result, even when the data had an
                            // unexpected type.
                            mMainHandler.sendEmptyMessage(42);
                        } else {
                            if (data instanceof ImageLinkService.ActionFailReason) {
                                ImageLinkService.ActionFailReason actionFailReason = (ImageLinkService.ActionFailReason) data;
                                Log.e(TAG, "ActionStatus: " + actionFailReason.getActionStatus());
                                Log.e(TAG, "Reason: " + actionFailReason.getReason());
                            }
                            // A failed property fetch ends the GPS chain here.
                            mRequestManager.requestEnd();
                        }
                        return 0;
                    }
                };

                int retcode2 = request(17, resize2,
                        mGetResizePropertyResponse2);
                if (DEBUG) {
                    Log.v(TAG, "GPS_RESIZE_SIZE_INFO:" + "IML_REQ_GET_RESIZE_PROPERTY"
                            + ".request");
                }
                if (retcode2 != 0) {
                    if (DEBUG) {
                        Log.v(TAG, "GPS_RESIZE_SIZE_INFO:" + "IML_REQ_GET_RESIZE_PROPERTY"
                                + ".retcode = " + retcode2);
                    }
                    mRequestManager.requestEnd();
                }
                break;
            case 50:
                if (DEBUG) {
                    Log.v(TAG, "SET_DISCONNECT_STATUS mPullUsecase = " + mPullUsecase);
                }
                setDisconnectStatus(msg);
                break;
            case 51:
                if (DEBUG) {
                    Log.v(TAG, "SET_DISCONNECT_USECASE");
                }
                if (DEBUG) {
                    Log.v(TAG, "SET_DISCONNECT_USECASE arg1 = " + msg.arg1);
                }
                setDisconnectUsecase(msg);
                break;
            case 52:
                if (DEBUG) {
                    Log.v(TAG, "INVOKE_NEXT_REQUEST mPullUsecase");
                }
                // Starts the next queued request in mRequestManager.
                mRequestManager.invokeNextRequest();
                break;

            case 53:
                if (DEBUG) {
                    Log.v(TAG, "CANCEL_REQUEST");
                }
                // Cancels requests held by mRequestManager.
                mRequestManager.cancelRequests();
                break;
            case 54:
                if (DEBUG) {
                    Log.v(TAG, "PUSH_REQUEST_COMMAND");
                }
                if (msg.obj instanceof RequestCommand) {
                    RequestCommand command = (RequestCommand) msg.obj;
                    // Queues the command through mRequestManager. A msg.obj of any other type is
                    // dropped; it is logged only when DEBUG is on.
                    mRequestManager.request(command);
                } else {
                    if (DEBUG) {
                        Log.e(TAG, "PUSH_REQUEST_COMMAND : type of msg.obj is invalid.");
                    }
                }
                break;
            case 100: {
                if (DEBUG) {
                    Log.v(TAG, "SET_REMOTE_CAPTURE_USECASE");
                }
                setRemoteCaptureUsecase(msg);
                break;
            }
            }
        }
    }
}
