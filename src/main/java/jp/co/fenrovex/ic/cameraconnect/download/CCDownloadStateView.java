/*
 * Shows the progress and outcome of saving camera items to the phone as an overlay that swallows
 * every touch and reacts to callbacks from the CCDownloadManager singleton. Attaching to a window
 * registers EOS event, download-state and app life-state listeners and binds the buttons.
 * Detaching undoes all of that and clears the download history, so these registrations last only
 * while the view is attached. Each progress report flows through updateDownloadItem, which
 * refreshes the current-item panel, rebuilds the history list in the nested adapter and shows the
 * finish panel once the manager reports WAITING. The close, launch and share buttons go through
 * the shared CCMessageManager dialog queue, whose listeners cancel saving, disconnect the camera
 * or hand off to an external or photo app before closeView notifies the owner.
 */
package jp.co.fenrovex.ic.cameraconnect.download;

import app.scene.AppVisibility;
import static jp.co.fenrovex.ic.cameraconnect.common.CCLog.TAG.DLL;
import static jp.co.fenrovex.ic.cameraconnect.common.CCLog.TYPE.DEBUG;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.analytics.CCAnalyticsManager;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.app.CCAppModeManager;
import jp.co.fenrovex.ic.cameraconnect.app.CCAppUtil;
import jp.co.fenrovex.ic.cameraconnect.common.CCDialog;
import jp.co.fenrovex.ic.cameraconnect.common.CCError;
import jp.co.fenrovex.ic.cameraconnect.common.CCImageHandlingHelper;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.common.CCNotify;
import jp.co.fenrovex.ic.cameraconnect.common.CCTintImageView;
import jp.co.fenrovex.ic.cameraconnect.connection.CCConnectionManager;
import jp.co.fenrovex.ic.cameraconnect.external.CCExternalAppManager;
import jp.co.fenrovex.ic.cameraconnect.external.CCExternalAppSelectView;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageManager;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageManager.CCAbstractListener;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageManager.CCIRequestListener;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;

/**
 * Serves as its own list-row click listener and EOS event listener. Call setActivity before the
 * view is attached, because initializeView passes m_Activity to keepScreen and every dialog
 * listener builds its dialog on it.
 */
public class CCDownloadStateView extends FrameLayout implements AdapterView.OnItemClickListener
														  , EOSEventListener {

    /**
     * Panel for the item being saved now. updateCurrentDlViewVisibility shows or hides it from the
     * manager's save state.
     */
    private RelativeLayout m_CurrentDownloadView;
	/**
	 * Panel with the result text and the launch and share buttons. It becomes visible only in
	 * updateFinishDownloadView, when the save state is WAITING.
	 */
	private RelativeLayout m_FinishDownloadView;
    private Button m_LaunchAppBtn;
    private Button m_ShareBtn;
    /**
     * Looked up lazily in both setViewMode and initializeCloseBtn, so whichever runs first binds
     * it.
     */
    private CCTintImageView m_CloseBtn;
	/**
	 * Repeat-tap guard for the per-item cancel button. onExecuteItem clears it when the next item
	 * starts with the button disabled.
	 */
	private boolean mIsCancelBtnClicked = false;

	private int m_DownloadingPos = 0;
	/**
	 * Becomes true once the saved count is above zero at a WAITING update. It enables the launch
	 * and share buttons and, in link mode, makes the close button ask before closing. closeView
	 * and finalizeView reset it.
	 */
	private boolean m_IsExistSaveItem = false;
	/**
	 * Keeps the last error toast so a new tap on a failed row can cancel it before showing its
	 * own.
	 */
	private Toast m_DLErrorToast = null;
	private Activity m_Activity;

    /**
     * Created anew on every attach in initializeView, so list contents never carry over between
     * sessions.
     */
    private CCDownloadItemAdapter m_CCDownloadItemAdapter;
    private ListView mDownloadListView;
	private TextView mTitleView;


    /**
     * Close-button guard: set at the start of a click and cleared again at the end of every branch
     * of that click handler.
     */
    private boolean m_IsBtnClicked;
    /**
     * Subscription to app foreground and background changes. finalizeView replaces it with a fresh
     * instance so the next attach registers again.
     */
    private CCNotify m_AppStateNotify = new CCNotify();


    /**
     * The two row kinds in the history list: a date header per download group, then one row per
     * item in that group.
     */
    enum StateCellType {
        CELL_TYPE_DATE,
        CELL_TYPE_DOWNLOAD_ITEM,
    }

    /**
     * OPERATION_WAIT shows the wait panel and DOWNLOADING shows the download panel. The view
     * switches to DOWNLOADING by itself when the manager reports RUNNING.
     */
    public enum Mode {
        OPERATION_WAIT,
        DOWNLOADING,
    }

    /**
     * Lets the owner learn that the view has finished. closeView invokes it.
     */
    public interface DownloadStateViewCloseCallback {
        void onClose();
    }

    private DownloadStateViewCloseCallback mDownloadStateViewCloseCallback;

	// Manager
	private CCDownloadManager m_CCDownloadManager = CCDownloadManager.getInstance();
    // View Mode
    private Mode m_Mode = Mode.OPERATION_WAIT;


    public CCDownloadStateView(Context context) {
        this(context, null);
    }

    public CCDownloadStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this frame and caches the list view. All listener registration
     * waits for onAttachedToWindow. In the layout editor it returns before inflating, so no app
     * singletons are touched.
     */
    public CCDownloadStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode()) return;

        CCLog.out(DEBUG, DLL, "CCDownloadStateView # CCDownloadStateView (Constructor)");
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.download_state_view, this);
        mDownloadListView = (ListView) findViewById(R.id.download_list_view);
    }

    /**
     * Every attach rebuilds the adapter, listeners and buttons, and pairs with finalizeView on
     * detach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        CCLog.out(DEBUG, DLL, "CCDownloadStateView # onAttachedToWindow");
        initializeView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CCLog.out(DEBUG, DLL, "CCDownloadStateView # onDetachedFromWindow");
        finalizeView();
    }

    /**
     * Only camera disconnection is acted on: it lets the screen sleep again, undoing
     * keepScreen(true) from initializeView. Other core and camera events are ignored.
     */
    @Override
    public void handleEvent(EOSEvent.EventType eventType, Object context, EOSEvent event) {
        if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_CAMERA_DISCONNECTED) {
            CCAppUtil.getInstance().keepScreen(false, m_Activity);
        }
    }

    public void setActivity(Activity activity) {
        m_Activity = activity;
    }

    /**
     * Wires this view to the download manager, the EOS broadcaster and app notifications. If the
     * list view was not found at construction, it stops right after creating the adapter and
     * registers nothing.
     */
    private void initializeView() {
        CCLog.out(DEBUG, DLL, "CCDownloadStateView # initializeView");
        m_CCDownloadItemAdapter = new CCDownloadItemAdapter(getContext(), R.id.download_list_view);
        if (mDownloadListView == null) {
            return;
        }

        // Registers for both core and camera events. finalizeView drops them with a single
        // removeEventListener call.
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CORE_EVENT, this);
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, this);

        // Set lister
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes every touch, so taps never reach views beneath this
                // overlay.
                return true;
            }
        });

        mDownloadListView.setAdapter(m_CCDownloadItemAdapter);
        mDownloadListView.setOnItemClickListener(this);

        // Set View Components
        setUiParts();

        // Keeps the screen on while the view is attached. finalizeView releases it, and so does a
        // camera-disconnect event.
        CCAppUtil.getInstance().keepScreen(true, m_Activity);
        // Set Saving View State
        CCExternalAppManager.getInstance().setIsPermitLaunchedLink(false);

		// The per-item cancel button starts hidden. onExecuteItem shows it when an item begins,
		// except during push, NFC or isCyreRel transfers.
		final Button cancelBtn = (Button) findViewById(R.id.download_current_cancel);
        cancelBtn.setVisibility(INVISIBLE);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The flag plus the disabled button allow one cancel request per item, even if
				// taps arrive before the button redraws.
				if (mIsCancelBtnClicked) {
					return;
				}
				mIsCancelBtnClicked = true;
				cancelBtn.setEnabled(false);
                // Cancels only the item currently being saved, unlike cancelSaveAllImage, which
                // the close-button dialogs use.
                m_CCDownloadManager.cancelCurrentSaveImage();
			}


		});


        // Setup Download Manager
        m_CCDownloadManager.setDownloadStateListener(new CCDownloadManager.DownloadStateCallback() {

            @Override
            public void onAddedDLItem() {
                CCLog.out(DEBUG, DLL, "CCDownloadStateView : SaveCallback # onAddedDLItem");
				// keep the cancel saving dialog during auto transferring
                CCMessageId msgId = CCMessageManager.getInstance().getShowingMessageId();

                // When more items are queued while a dialog is up, that dialog is dismissed. It
                // stays when nothing is showing, when it is either download-state message, or when
                // it is the cancel-saving question while isCyreRel is true.
                if (msgId == CCMessageId.MSG_ID_INVALID_VALUE
                        || msgId == CCMessageId.MSG_ID_TOP_DOWNLOAD_STATE
                        || msgId == CCMessageId.MSG_ID_IMAGE_DOWNLOAD_STATE
                        || (CCDownloadManager.getInstance().isCyreRel() && msgId == CCMessageId.MSG_ID_DOWNLOAD_CANCEL_SAVING)) {
                    return;
                }
                CCMessageManager.getInstance().requestDismiss(msgId);
            }

            @Override
            public void onUpdateState(CCDownloadManager.SAVE_STATE state) {
                // RUNNING switches to the download panel and refreshes the current-item panel from
                // the new state.
                if (state == CCDownloadManager.SAVE_STATE.RUNNING) {
                    setViewMode(Mode.DOWNLOADING);
                    updateCurrentDlViewVisibility();
                    // Disable Close Btn during push or NFC trans
                    if (m_CCDownloadManager.isPushOrNfcTrans()) {
                        m_CloseBtn.setEnabled(false);
                    }
                } else if (state == CCDownloadManager.SAVE_STATE.WAITING) {
                    // Enable Close Btn during push or NFC trans
                    if (m_CCDownloadManager.isPushOrNfcTrans()) {
                        m_CloseBtn.setEnabled(true);
                    }
                } else if (state == CCDownloadManager.SAVE_STATE.COMPLETED) {
					// Enable Close Btn during push or NFC trans
					if (m_CCDownloadManager.isPushOrNfcTrans()) {
						m_CloseBtn.setEnabled(true);
					}
				}
            }

            @Override
			public void onUpdateProgress(CCDownloadItem item) {
                CCLog.out(DEBUG, DLL, "CCDownloadStateView : SaveCallback # onUpdateProgress - itemName : " + item.getEOSItem().getItemName() + " progress : " + item.getProgressDegree());

				if (item.getProgressDegree() == 100) {
					// cancel processing disable for just completed save image
					cancelBtn.setEnabled(false);
				}

				// Cancel is offered only while the item is being fetched or transcoded. Any other
				// state, such as DOWNLOADED, CANCELED or ERROR, disables it.
				if(item.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADING
                        || item.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.TRANSCODING
                        || item.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.TRANSCODEDBLOCK ) {
					cancelBtn.setEnabled(true);
				} else {
					cancelBtn.setEnabled(false);
				}

                // Hands the item to updateDownloadItem, which redraws the current panel and the
                // list and may switch to the finish panel.
                updateDownloadItem(item);

            }

            @Override
            public void onExecuteItem(CCDownloadItem item) {
				// dismiss if some item saved during save items and operate dialog
                CCMessageId msgId = CCMessageManager.getInstance().getShowingMessageId();
                // Dismisses only for a push item whose getDLId() is 0. It does nothing when no
                // message is showing or when the top download-state message is up.
                if (msgId != CCMessageId.MSG_ID_INVALID_VALUE
					&& msgId != CCMessageId.MSG_ID_TOP_DOWNLOAD_STATE
					&& item.getDlMode() == CCDownloadItem.DL_MODE.PUSH && item.getDLId() == 0) {
					// exclude top download dialog
                    CCMessageManager.getInstance().requestDismiss(msgId);
                }

                // For saves the user started, the cancel button is shown for each new item. If the
                // last item left it disabled, it is re-enabled and the repeat-tap guard cleared so
                // this item can be canceled too.
                if (!m_CCDownloadManager.isPushOrNfcTrans()
                        && !m_CCDownloadManager.isCyreRel()) {
                    cancelBtn.setVisibility(View.VISIBLE);
                    if (!cancelBtn.isEnabled()) {
                        cancelBtn.setEnabled(true);
                        mIsCancelBtnClicked = false;
                    }
                } else {
                    // hide cancel btn during push, NFC or auto transfer
                    cancelBtn.setVisibility(View.INVISIBLE);
                }

            }
        });

		// Registered on every attach and unregistered in finalizeView. Going to background closes
		// the external-app select and install dialogs. Returning to foreground refreshes the
		// finish buttons and the link-app bar.
		m_AppStateNotify.registerNotify("CC_NOTIFY_APP_LIFE_STATE",
				getContext(),
				new CCNotify.CCNotifyHandler() {
					@Override
					public void notifyHandler(Context context, String key, Object data) {
						if (key == "CC_NOTIFY_APP_LIFE_STATE") {
							// The payload is cast to AppVisibility, and only the BACKGROUND and
							// FOREGROUND cases act.
							AppVisibility status = (AppVisibility) data;
							switch (status) {
								case BACKGROUND: {
									// dismiss select app dialog
									CCMessageManager.getInstance().requestDismiss(CCMessageId.MSG_ID_COMMON_EXTERNAL_APP_SELECT);

									// dismiss install app dialog
									CCMessageManager.getInstance().requestDismiss(CCMessageId.MSG_ID_COMMON_EXTERNAL_APP_INSTALL);
									break;
								}
								case FOREGROUND: {
									updateFinishBtnState();
									updateExternalAppBar();
									break;
								}
							}
						}
					}
				}
				);
    }

    /**
     * Reverses initializeView. It clears the manager's history, drops the EOS and download-state
     * listeners, lets the screen sleep, closes the external-app dialogs, allows links to launch
     * again and unregisters the life-state notify. It also nulls m_Activity, so setActivity must
     * be called again before the next attach.
     */
    public void finalizeView() {
        m_CCDownloadManager.clearDownloadHistory();
        EOSEventBroadcaster.getInstance().removeEventListener(this);
        m_CCDownloadManager.setDownloadStateListener(null);
		m_DownloadingPos = 0;
		m_IsExistSaveItem = false;

		CCAppUtil.getInstance().keepScreen(false, m_Activity);

		// dismiss select app dialog
		CCMessageManager.getInstance().requestDismiss(CCMessageId.MSG_ID_COMMON_EXTERNAL_APP_SELECT);
		// dismiss install app dialog
		CCMessageManager.getInstance().requestDismiss(CCMessageId.MSG_ID_COMMON_EXTERNAL_APP_INSTALL);

        CCExternalAppManager.getInstance().setIsPermitLaunchedLink(true);

		// After this the notify object is a fresh, unregistered one, ready for the next attach.
		m_AppStateNotify.unregisterNotify();
		m_AppStateNotify = new CCNotify();
		m_Activity = null;
	}

	/**
	 * Does nothing when no toast has been shown yet. The reference is kept after cancel.
	 */
	public void dismissErrorToast() {
		if (m_DLErrorToast != null) {
			m_DLErrorToast.cancel();
		}
	}

	/**
	 * Tapping a history row shows a long toast explaining why that item failed. Header rows have
	 * no download item. Those rows, items without detail error and items whose error is
	 * CC_ERROR_OK all return early.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CCLog.out(DEBUG, DLL, "CCDownloadStateView # onItemClick - position : " + position);
		ListView listView = (ListView) parent;
		// retrieve data
		CCDownloadStateListCell cell = (CCDownloadStateListCell) listView.getItemAtPosition(position);
		CCDownloadItem dItem = cell.getDownloadItem();

		if (dItem != null && dItem.getImgName() != null) {
			CCLog.out(DEBUG, DLL, "CCDownloadStateView # onItemClick - dItem : " + dItem.getImgName());
		}

		if (dItem == null || dItem.getDownloadDetailError() == null) {
			// no error information to show
			return;
		}

		if (dItem.getDownloadDetailError().getError() == CCError.TYPE.CC_ERROR_OK) {
			return;
		}

		String errMsg = "error test";
        // Maps the detail error to a message. Both storage errors share the low-storage text, and
        // the seven download-stage failures share the internal-error text.
        switch(dItem.getDownloadDetailError().getError()) {
			case CC_ERROR_DL_STORAGE_NOT_EXIST:
			case CC_ERROR_DL_STORAGE_LOW:
                errMsg = getContext().getString(R.string.str_download_fail_save_low_storage_smartphone);		// Low capacity
				break;
            case CC_ERROR_DL_NOT_DELETED_GPS:
                errMsg = getContext().getString(R.string.str_download_fail_delete_gps);
                break;
            case CC_ERROR_UNSUPPORTED_IMAGE:
                errMsg = getContext().getString(R.string.str_image_unsupport_image);
                break;
            case CC_ERROR_UNSUPPORTED_MOVIE:
                errMsg = getContext().getString(R.string.str_download_fail_save_file_format);
                break;
            case CC_ERROR_DL_TRANSCODE_CARD_LOCK:
                errMsg = getContext().getString(R.string.str_download_fail_transcode_card_locked);
                break;
            case CC_ERROR_DL_TRANSCODE_CARD_FULL:
                errMsg = getContext().getString(R.string.str_download_fail_transcode_card_full_camera);
                break;
            case CC_ERROR_DL_RESIZE_DL:
            case CC_ERROR_DL_MPF_DL:
            case CC_ERROR_DL_ORIGINAL_DL:
            case CC_ERROR_DL_PREVIEW_DL:
            case CC_ERROR_DL_ALL_CANCELLED:
            case CC_ERROR_DL_TRANSCODE_DOWNLOAD:
            case CC_ERROR_DL_FILE_WRITE:
                errMsg = getContext().getString(R.string.str_download_fail_save_internal_error);
                break;
            default:
                break;
        }

		// Cancels the previous toast first so repeated taps replace the message instead of
		// stacking several.
		dismissErrorToast();
		// Built on m_Activity's application context, which needs setActivity since the last
		// finalizeView.
		m_DLErrorToast = Toast.makeText(m_Activity.getApplicationContext(), errMsg, Toast.LENGTH_LONG);
		m_DLErrorToast.show();
	}

    /**
     * Switches between the wait panel and the download panel. This method is public and can run
     * from a state callback before setUiParts, so it binds the close button itself if needed.
     */
    public void setViewMode(Mode mode) {
        m_Mode = mode;
        if (m_CloseBtn == null) {
            m_CloseBtn = (CCTintImageView)findViewById(R.id.cc_download_state_view_close_image_btn);
        }

        if (mode == Mode.OPERATION_WAIT) {
            findViewById(R.id.download_state_download_view).setVisibility(GONE);
			findViewById(R.id.download_state_wait_view).setVisibility(VISIBLE);


            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
            // With a connected IML-type camera the close button is disabled and removed.
            // DOWNLOADING later makes it visible again but leaves its enabled state to
            // onUpdateState.
            if (camera != null
                    && camera.isConnected()
                    && camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
                // IML's camera: display wait view only
                m_CloseBtn.setEnabled(false);
                m_CloseBtn.setVisibility(View.GONE);
            }
        } else {
            m_CloseBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.download_state_download_view).setVisibility(VISIBLE);
            findViewById(R.id.download_state_wait_view).setVisibility(GONE);
        }
    }

    public Mode getViewMode() {
        return m_Mode;
    }

    /**
     * Acts exactly like a tap on the close button, including its repeat-tap guard and the dialogs
     * that depend on mode and state. m_CloseBtn must already be bound by setViewMode or
     * initializeCloseBtn.
     */
    public void stopDownload() {
        m_CloseBtn.performClick();
    }

    /**
     * Common exit path: cancels isCyreRel when the manager's mode is AUTO_TRANS_MOBILE, then drops
     * the state listener, clears history, resets the saved flag, notifies the owner and allows
     * links to launch again. Dialogs and screen-keeping are left for finalizeView on detach.
     */
    private void closeView() {
        // Cancel auto transfer
        if (m_CCDownloadManager.getDLMode() == CCDownloadItem.DL_MODE.AUTO_TRANS_MOBILE) {
            CCConnectionManager.getInstance().cancelCyreRel();
        }
        // Once the listener is dropped, no further state or progress callbacks reach this view
        // after it closes.
        m_CCDownloadManager.setDownloadStateListener(null);
        m_CCDownloadManager.clearDownloadHistory();
        m_IsExistSaveItem = false;
        if (mDownloadStateViewCloseCallback != null) {
            mDownloadStateViewCloseCallback.onClose();
        }
        CCExternalAppManager.getInstance().setIsPermitLaunchedLink(true);
    }

    /**
     * Picks the result line from the manager's overall result. A result outside the four cases
     * leaves the previous text.
     */
    public void updateFinishMsg() {
        TextView finishMsg = (TextView)findViewById(R.id.download_finish_message_text);
        switch (m_CCDownloadManager.getDownloadResult()) {
            case DL_ALL:
                finishMsg.setText(R.string.str_image_complete_save_image);
                break;

            case DL_PART:
                finishMsg.setText(R.string.str_image_fail_save_some_image);
                break;

            case DL_CANCELED:
                finishMsg.setText(R.string.str_image_state_canceled);
                break;

            case DL_FAIL:
                finishMsg.setText(R.string.str_image_fail_save_image);
                break;
        }


        TextView nextMsg = (TextView)findViewById(R.id.download_finish_next_message);
        // The follow-up line invites another transfer only for push or NFC transfers that are not
        // isImlNfcTrans, and only while a camera is still connected. Otherwise the line is
        // cleared.
        if (m_CCDownloadManager.isPushOrNfcTrans() && !m_CCDownloadManager.isImlNfcTrans()) {
            // continue message only while the camera is still connected
            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
            if (camera != null && camera.isConnected()) {
                nextMsg.setText(getResources().getString(R.string.str_image_continue_save_image));
            } else {
                nextMsg.setText("");
            }
        } else {
            nextMsg.setText("");
        }
    }

    /**
     * Refreshes the current-item panel: progress bar, thumbnail, a state line for the three
     * in-progress states, and the title counter.
     */
    private void updateCurrentDownloadState(final CCDownloadItem dItem) {

		final TextView msg = (TextView)findViewById(R.id.download_current_message_text);
        final ProgressBar progress = (ProgressBar)findViewById(R.id.download_current_progress);
        final ImageView imageView = (ImageView)findViewById(R.id.download_current_image_view);
        progress.setProgress(dItem.getProgressDegree());
        Bitmap thumb = dItem.getThumbnail();
        // A null thumbnail leaves the previous image in place instead of blanking it.
        if (thumb != null) {
            imageView.setImageBitmap(thumb);
        }
        if(dItem.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADING) {
			msg.setText(getContext().getString(R.string.str_image_saving));
        } else if(dItem.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.TRANSCODING) {
            msg.setText(getContext().getString(R.string.str_image_movie_transcoding));
        } else if(dItem.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.TRANSCODEDBLOCK){
            msg.setText(getContext().getString(R.string.str_image_setting_transcode_saving));
        } else {
            msg.setText("");
		}


        CCDownloadManager.DLCounter counter = m_CCDownloadManager.getSaveCounter();


        // Push, NFC and AUTO_TRANS_MOBILE items are counted as transfer mode for the title below.
        boolean isTransMode = (dItem.getDlMode() == CCDownloadItem.DL_MODE.PUSH
                || dItem.getDlMode() == CCDownloadItem.DL_MODE.NFC_TRANS
                || dItem.getDlMode() == CCDownloadItem.DL_MODE.AUTO_TRANS_MOBILE) ? true : false;

        // Example: a push transfer with 5 requested items canceled after 2 shows 5/5, so the title
        // reads as finished.
        if (dItem.getDownloadItemState().equals(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED) && isTransMode) {
            //	in case of push, NFC or auto transfer, forcibly set total value on cancel
            mTitleView.setText(counter.getRequestNum() + "/" + counter.getRequestNum());
        } else {
            // Example: with isCyreRel true, 3 tried plus 1 canceled out of 6 requested shows 4/6.
            // Otherwise the same counts show 3/6.
            if (CCDownloadManager.getInstance().isCyreRel()) {
                // auto transferring counts canceled items as processed
                mTitleView.setText((counter.getTriedNum() + counter.getCanceledNum() )+ "/" + counter.getRequestNum());
            } else {
                mTitleView.setText(counter.getTriedNum() + "/" + counter.getRequestNum());
            }
        }

    }

	/**
	 * Handles the launch button and a confirmed choice from the app-select dialog. In link mode it
	 * first builds the launch intent and stops if nothing can handle it. With a connected camera
	 * it asks to disconnect and the dialog listener continues the launch. Without one it closes
	 * and launches right away.
	 */
	private void startLaunchAction() {

		if (CCExternalAppManager.getInstance().getAppLinkMode() != CCExternalAppManager.APP_LINK_MODE.NONE) {
			// create intent
			CCExternalAppManager.getInstance().createLaunchIntent(CCExternalAppManager.getInstance().getLaunchAppInfo());
			if (confirmExternalApp(CCExternalAppManager.getInstance().getLaunchIntent()) == false) {
				return;
			}
		}

		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera != null && camera.isConnected()) {
			// confirm message differs by link mode and camera connect trigger
			String str = getContext().getString(R.string.str_connect_disconnect_camera_question);
			if (CCExternalAppManager.getInstance().getAppLinkMode() != CCExternalAppManager.APP_LINK_MODE.NONE) {
				str = getContext().getString(R.string.str_connect_disconnect_camera_link_app_question);
			} else if (camera.getIsPropertiesAvailable(16778755)) {
				if ((int)camera.getDCConnectTrigger().getData() == 1) {
					str = getContext().getString(R.string.str_connect_disconnect_power_off_question);
				}
			}
			// Show confirm message
			showDisconnectDialog(str);
		} else {
			// No connection case, close download view and launch suitable app
			closeView();
			// closeView notifies the owner before the other app is started.
			launchSuitableApp();
		}
	}

	/**
	 * When no app resolves the intent, shows the no-app message, ends a TEMPORARY link mode and
	 * returns false so the caller stops.
	 */
	private boolean confirmExternalApp(Intent intent) {
		// for offer solution in case no disp app
		if (CCExternalAppManager.getInstance().isExistResolveAction(intent) == false) {
			// show notify dialog
			showMessageDialog(R.string.str_external_no_link_app);
			// termination processing
			if (CCExternalAppManager.getInstance().getAppLinkMode() == CCExternalAppManager.APP_LINK_MODE.TEMPORARY) {
				CCExternalAppManager.getInstance().finishExternalAppMode();
			}
			return false;
		}
		return true;
	}

	private void handleShareBtnAction() {
		// The select dialog appears only if a display app exists. Otherwise the user just sees the
		// no-app message.
		if (CCExternalAppManager.getInstance().isExistDispApp()) {
			// show app select dialog
			showExternalAppSelectDialog();
		} else {
			// No disp application case
			// show notify dialog
			showMessageDialog(R.string.str_external_no_link_app);
		}
	}

	// Cancel save dialog section
	private CCIRequestListener mCancelSavingRequestListener = new CCAbstractListener() {

		// Supplies the yes/no dialog for MSG_ID_DOWNLOAD_CANCEL_SAVING, built on m_Activity.
		@Override
		public Object getTargetInstance(CCMessageParameter parameter) {
			CCDialog dialog = new CCDialog(null);
			String message = getResources().getString(R.string.str_image_cancel_saving_question);
			dialog.create(m_Activity,
					null,
					null,
					message,
					R.string.str_common_yes,
					R.string.str_common_no,
					false,
					true);
			return dialog;
		}

		// On yes, every queued item is canceled, and the view closes only when the manager's
		// cancel callback reports completion. Any answer lets the dialog close.
		@Override
		public boolean willDismiss(CCMessageParameter parameter) {
			boolean ret = true;
			CCDialog.DialogResult result = parameter.getResult();
			switch (result) {
				case OK:
					//Yes case cancel all items at Download Lib
                    m_CCDownloadManager.cancelSaveAllImage(new CCDownloadManager.DownloadStateCancelCallback() {
                        @Override
                        public void onComplete() {
                            closeView();
                        }
                    });
					break;
				default:
					break;
			}
			return ret;
		}
	};

	/**
	 * Only if registering the agent succeeds is the request shown. On false the close tap ends
	 * with no dialog.
	 */
	private void showCancelDownloadDialog() {
		boolean bRet = CCMessageManager.getInstance().registerAgent(CCMessageId.MSG_ID_DOWNLOAD_CANCEL_SAVING,
				CCMessagePriority.PRIORITY_MID,
				mCancelSavingRequestListener);

		if (bRet) {
			CCMessageParameter mesParam = new CCMessageParameter(CCMessageId.MSG_ID_DOWNLOAD_CANCEL_SAVING);
			CCMessageManager.getInstance().requestShow(mesParam,
					false,
					true,
					false);
		}

	}

	// Cancel share dialog section
	private CCIRequestListener mCancelShareRequestListener = new CCAbstractListener() {

		@Override
		public Object getTargetInstance(CCMessageParameter parameter) {
			CCDialog dialog = new CCDialog(null);
			String message = getResources().getString(R.string.str_external_cancel_share_question);
			dialog.create(m_Activity,
					null,
					null,
					message,
					R.string.str_common_yes,
					R.string.str_common_no,
					false,
					true);
			return dialog;
		}

		// On yes, everything is canceled without waiting for a callback and the view closes at
		// once. External-app mode is ended first unless the mode is LAUNCHED.
		@Override
		public boolean willDismiss(CCMessageParameter parameter) {
			boolean ret = true;
			CCDialog.DialogResult result = parameter.getResult();
			switch (result) {
				case OK:
					//Yes case cancel all items at Download Lib
                    m_CCDownloadManager.cancelSaveAllImage(null);
					if (CCExternalAppManager.getInstance().getAppLinkMode() != CCExternalAppManager.APP_LINK_MODE.LAUNCHED) {
						CCExternalAppManager.getInstance().finishExternalAppMode();
					}
					closeView();
					break;
				default:
					break;
			}
			return ret;
		}
	};

	/**
	 * Same flow as the cancel-saving dialog, under its own message ID and listener.
	 */
	private void showCancelShareDialog() {
		boolean bRet = CCMessageManager.getInstance().registerAgent(CCMessageId.MSG_ID_DOWNLOAD_CANCEL_SHARE,
				CCMessagePriority.PRIORITY_MID,
				mCancelShareRequestListener);

		if (bRet) {
			CCMessageParameter mesParam = new CCMessageParameter(CCMessageId.MSG_ID_DOWNLOAD_CANCEL_SHARE);
			CCMessageManager.getInstance().requestShow(mesParam,
					false,
					true,
					false);
		}
	}

	/**
	 * Asks to disconnect before leaving for another app. Every dialog attribute comes from the
	 * parameter filled in showDisconnectDialog.
	 */
	private CCIRequestListener mDisconnectRequestListener = new CCAbstractListener() {

		@Override
		public Object getTargetInstance(CCMessageParameter parameter) {
			CCDialog dialog = new CCDialog(null);
			dialog.create(m_Activity,
					parameter.getView(),
					parameter.getDialogTitle(),
					parameter.getDialogDetail(),
					parameter.getDialogPositiveResId(),
					parameter.getDialogNegativeResId(),
					parameter.getDialogIsModal(),
					parameter.getDialogIsReturnDisable());
			return dialog;
		}

		@Override
		public boolean onDismiss(CCMessageParameter parameter) {

			// On yes, a still-connected camera is disconnected. If no camera is connected by then,
			// error stays null and neither branch below runs.
			if (parameter.getResult() == CCDialog.DialogResult.OK) {
				// Disconnect Camera
				EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
				EOSError error = null;
				if (camera != null && camera.isConnected())
					error = EOSCore.getInstance().disconnectCamera(camera, 1);

				// Launch and close follow when the disconnect returns error ID 0, or for an
				// IML-type camera whatever the ID. Error ID 129 in TEMPORARY mode only ends link
				// mode, and the view stays open.
				if (error != null && (error.getErrorID() == 0 || camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML)) {
					// Launch External App or Photo APP.
					launchSuitableApp();
					closeView();
				} else if (error != null && error.getErrorID() == 129 && CCExternalAppManager.getInstance().getAppLinkMode() == CCExternalAppManager.APP_LINK_MODE.TEMPORARY) {
					CCExternalAppManager.getInstance().finishExternalAppMode();
				}
			} else if (CCExternalAppManager.getInstance().getAppLinkMode() == CCExternalAppManager.APP_LINK_MODE.TEMPORARY) {
				CCExternalAppManager.getInstance().finishExternalAppMode();
			}

			return super.onDismiss(parameter);
		}

		@Override
		public boolean willDismiss(CCMessageParameter parameter) {
			return true;
		}
	};

	/**
	 * Shows the disconnect question with the chosen text, no title and yes/no buttons, if
	 * registration succeeds.
	 */
	private void showDisconnectDialog(String msg) {
		boolean bRet = CCMessageManager.getInstance().registerAgent(CCMessageId.MSG_ID_DOWNLOAD_DISCONNECT_JUDGEMENT,
				CCMessagePriority.PRIORITY_MID,
				mDisconnectRequestListener);

		if (bRet) {
			CCMessageParameter mesParam = new CCMessageParameter(CCMessageId.MSG_ID_DOWNLOAD_DISCONNECT_JUDGEMENT);
			mesParam.addDialogAttribute(null, msg, R.string.str_common_yes, R.string.str_common_no, true, false);
			CCMessageManager.getInstance().requestShow(mesParam,
					false,
					true,
					false);
		}
	}

	// external app select dialog section
	private CCIRequestListener mExternalAppRequestListener = new CCAbstractListener() {

		// Holds the select view built for the current dialog so willDismiss and onDismiss can read
		// the chosen app. It is replaced each time the dialog is built.
		private CCExternalAppSelectView m_ExtAppSelectView = null;

		@Override
		public Object getTargetInstance(CCMessageParameter parameter) {
			m_ExtAppSelectView = new CCExternalAppSelectView(getContext());
			CCDialog dialog = new CCDialog(null);
			dialog.create(m_Activity,
					m_ExtAppSelectView,
					null,
					null,
					R.string.str_external_open_app,
					R.string.str_common_cancel,
					false,
					true);
			return dialog;
		}

		@Override
		public boolean willDismiss(CCMessageParameter parameter) {
			// Returning false on OK with nothing selected keeps the dialog open. A selection is
			// saved as the user's setting before the dialog closes.
			if (parameter.getResult() == CCDialog.DialogResult.OK) {
				//Yes case : get external app info - check app is exit & info set process
				CCExternalAppManager.EXTERNAL_APP_INFO appInfo = m_ExtAppSelectView.getSelectItemInfo();
				if (appInfo == null) {
					// No item selected
					return false;
				}

				// updated selected app info to preference
				CCExternalAppManager.getInstance().updateAppSelectedUserSetting(appInfo);
			}
			// default return
			return true;
		}

		@Override
		public boolean onDismiss(CCMessageParameter parameter) {
			// Tries to enter TEMPORARY link mode with the chosen app. Success goes through
			// startLaunchAction, an unsupported OS shows a message, and an install suggestion
			// opens the install question. Any other error does nothing.
			if (parameter.getResult() == CCDialog.DialogResult.OK) {
				// it need calculation acquire from self instance because parameter data cannot retrieve at this timing
				CCExternalAppManager.EXTERNAL_APP_INFO appInfo = m_ExtAppSelectView.getSelectItemInfo();
				// start launch action
				CCError err = CCExternalAppManager.getInstance().tryStartAppMode(CCExternalAppManager.APP_LINK_MODE.TEMPORARY, appInfo);
				switch (err.getError()) {
					case CC_ERROR_OK:
						// launch action
						startLaunchAction();
						break;
					case CC_ERROR_EXT_UNSUPPORT_OS_VERSION:
						showMessageDialog(R.string.str_external_not_support_app);
						break;
					case CC_ERROR_EXT_INSTALL_SUGESTION:
						// install page
						showInstallAppDialog(appInfo);
						break;
					default:
						break;
				}
			}

			return super.onDismiss(parameter);
		}
	};

	/**
	 * Registers and shows the app-select dialog. It is dismissed again on background or detach.
	 */
	private void showExternalAppSelectDialog() {
		boolean bRet = CCMessageManager.getInstance().registerAgent(CCMessageId.MSG_ID_COMMON_EXTERNAL_APP_SELECT,
				CCMessagePriority.PRIORITY_MID,
				mExternalAppRequestListener);

		if (bRet) {
			CCMessageParameter mesParam = new CCMessageParameter(CCMessageId.MSG_ID_COMMON_EXTERNAL_APP_SELECT);
			CCMessageManager.getInstance().requestShow(mesParam,
					false,
					true,
					false);
		}
	}

	// installing app dialog section
	private CCIRequestListener mInstallAppRequestListener = new CCAbstractListener() {

		@Override
		public Object getTargetInstance(CCMessageParameter parameter) {
			CCDialog dialog = new CCDialog(null);
			// Modal question; on yes the install page is opened.
			dialog.create(m_Activity,
					null,
					null,
					getContext().getString(R.string.str_external_install_app_question),
					R.string.str_common_yes,
					R.string.str_common_no,
					true,
					false);
			return dialog;
		}

		@Override
		public boolean onDismiss(CCMessageParameter parameter) {

			return super.onDismiss(parameter);
		}

		@Override
		public boolean willDismiss(CCMessageParameter parameter) {

			// On yes, disconnects a connected camera without checking the result, opens the
			// install page when an intent exists, then closes the view. The dialog closes on any
			// answer.
			if (parameter.getResult() == CCDialog.DialogResult.OK) {
				// Disconnect Camera
				EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
				if (camera != null && camera.isConnected()) {
					EOSCore.getInstance().disconnectCamera(camera, 1);
				}
				// Move app install web page
				CCExternalAppManager.EXTERNAL_APP_INFO intallApp = parameter.getExternalInstallInfo();
				Intent intent = CCExternalAppManager.getInstance().getInstallPageIntent(intallApp);
				if (intent != null) {
					m_Activity.startActivity(intent);
				}
				// Termination Action
				closeView();
			}

			return true;
		}
	};

	// all common the message dialog request
	private CCIRequestListener mMessageRequestListener = new CCAbstractListener() {

		@Override
		public Object getTargetInstance(CCMessageParameter parameter) {
			// Shows the detail text set by showMessageDialog, with an OK label as the only
			// resource id given.
			CCDialog dialog = new CCDialog(null);
			String message = parameter.getDialogDetail();
			dialog.create(m_Activity,
					null,
					null,
					message,
					R.string.str_common_ok,
					0,
					false,
					true);
			return dialog;
		}
	};

	/**
	 * Wraps the app info in its own parameter and attaches it as an option, so the listener can
	 * read it back through getExternalInstallInfo.
	 */
	private void showInstallAppDialog(CCExternalAppManager.EXTERNAL_APP_INFO appInfo) {
		boolean bRet = CCMessageManager.getInstance().registerAgent(CCMessageId.MSG_ID_COMMON_EXTERNAL_APP_INSTALL,
				CCMessagePriority.PRIORITY_MID,
				mInstallAppRequestListener);

		if (bRet) {
			// Add option parameter
			CCMessageParameter param = new CCMessageParameter();
			param.addExternalInstallInfo(appInfo);
			// Request Message
			CCMessageParameter mesParam = new CCMessageParameter(CCMessageId.MSG_ID_COMMON_EXTERNAL_APP_INSTALL);
			mesParam.addOption(param);
			CCMessageManager.getInstance().requestShow(mesParam,
					false,
					true,
					false);
		}
	}

	/**
	 * Every informational message shares one message ID and listener; only the detail text
	 * differs.
	 */
	private void showMessageDialog(int resId) {
		boolean bRet = CCMessageManager.getInstance().registerAgent(CCMessageId.MSG_ID_DOWNLOAD_MESSAGE_DIALOG,
				CCMessagePriority.PRIORITY_MID,
				mMessageRequestListener);

		if (bRet) {
			CCMessageParameter mesParam = new CCMessageParameter(CCMessageId.MSG_ID_DOWNLOAD_MESSAGE_DIALOG);
			mesParam.addDialogDetail(getResources().getString(resId));
			CCMessageManager.getInstance().requestShow(mesParam,
					false,
					true,
					false);
		}
	}

	// Launch suitable application (link), launch link app as first priority
	private void launchSuitableApp() {
		// Any link mode other than NONE sends the user to the linked app. Otherwise the photo app
		// opens.
		if (CCExternalAppManager.getInstance().getAppLinkMode() != CCExternalAppManager.APP_LINK_MODE.NONE) {
			tryLaunchLinkApp();
		} else {
			launchPhotoApp();
		}
	}

	// launch photo app
	private void launchPhotoApp() {
		// Records an analytics event, then opens the photo app.
		CCAnalyticsManager.getInstance().setEvent("cc_download_open_photo");
		CCAppUtil.callPhotoApp(getContext());
	}

	// Link process section

	private void tryLaunchLinkApp() {
		// Records analytics for the linked app and starts the prepared intent only if something
		// resolves it. External-app mode is ended afterwards either way.
		CCAnalyticsManager.getInstance().setEventExternalApp(CCExternalAppManager.getInstance().getLaunchAppInfo().getAppId(),
				CCExternalAppManager.getInstance().getAppLinkMode());
		Intent intent = CCExternalAppManager.getInstance().getLaunchIntent();
		if (CCExternalAppManager.getInstance().isExistResolveAction(intent)) {
			getContext().startActivity(intent);
		}

		// termination processing
		CCExternalAppManager.getInstance().finishExternalAppMode();
	}

	/**
	 * Binds child views and click listeners on every attach. initializeCloseBtn must run before
	 * the close button is used, and m_ShareBtn must be bound before updateStateViewHeight sets its
	 * visibility.
	 */
	private void setUiParts() {

		mTitleView = (TextView) findViewById(R.id.download_state_view_title);

		initializeCloseBtn();

		// Setup Current View
		m_CurrentDownloadView = (RelativeLayout)findViewById(R.id.download_current_view);
		// Starts each session with the current-item panel shown and the finish panel hidden until
		// a WAITING update.
		m_CurrentDownloadView.setVisibility(VISIBLE);

		// Setup Finish View
		m_FinishDownloadView = (RelativeLayout)findViewById(R.id.download_finish_view);
		m_FinishDownloadView.setVisibility(INVISIBLE);

		m_LaunchAppBtn = (Button)findViewById(R.id.download_finish_launch_app_btn);
		m_LaunchAppBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
				startLaunchAction();
            }
        });

		// update launch button text
		updateFinishBtnText();

		// External app options
		m_ShareBtn = (Button) findViewById(R.id.download_finish_share_select_btn);
		m_ShareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				CCLog.out(DEBUG, DLL, "CCDownloadStateView - " + "extAppBtn" + " # onClicked");
				handleShareBtnAction();
			}
		});

		updateStateViewHeight();
		updateExternalAppBar();
	}

    /**
     * Binds the close button and its handler. What a tap does depends on view mode and the
     * manager's save state.
     */
    private void initializeCloseBtn() {
        if (m_CloseBtn == null) {
            m_CloseBtn = (CCTintImageView)findViewById(R.id.cc_download_state_view_close_image_btn);
        }

        m_CloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CCLog.out(DEBUG, DLL, "CCDownloadStateView - " + "closeBtn" + " # onClicked");
                if (m_IsBtnClicked) {
                    return;
                }
                m_IsBtnClicked = true;

                // In OPERATION_WAIT it closes at once, first disconnecting a connected non-IML
                // camera when the connection came from an NFC touch transfer.
                if (m_Mode == Mode.OPERATION_WAIT) {
                    // disconnect non-IML camera on NFC touch transfer, then close download view
                    EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

                    if (camera != null
                            && camera.isConnected()
                            && camera.getTypeOfCamera() != EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML
                            && CCConnectionManager.getInstance().isNfcTouchTrans()) {
                        EOSCore.getInstance().disconnectCamera(camera, 1);
                    }

                    m_IsBtnClicked = false;
                    closeView();
                } else {

                    switch (m_CCDownloadManager.getSaveState()) {
                        // RUNNING asks before canceling everything, using the share wording in
                        // link mode.
                        case RUNNING:
                            // show cancel all dialog
                            if (CCExternalAppManager.getInstance().getAppLinkMode() != CCExternalAppManager.APP_LINK_MODE.NONE) {
                                showCancelShareDialog();
                            } else {
                                showCancelDownloadDialog();
                            }
                            m_IsBtnClicked = false;
                            break;
                        // WAITING closes at once, except in link mode with saved items, where it
                        // asks first. With nothing saved, a PRE_SELECT link is ended before
                        // closing.
                        case WAITING:
                            // close view
                            if (CCExternalAppManager.getInstance().getAppLinkMode() != CCExternalAppManager.APP_LINK_MODE.NONE) {
                                if (m_IsExistSaveItem) {
                                    // cancel process to be confirmed
                                    showCancelShareDialog();
                                } else {
                                    // In case no contents processing
                                    if (CCExternalAppManager.getInstance().getAppLinkMode() == CCExternalAppManager.APP_LINK_MODE.PRE_SELECT) {
                                        CCExternalAppManager.getInstance().finishExternalAppMode();
                                    }
                                    closeView();
                                }
                            } else {
                                closeView();
                            }
                            m_IsBtnClicked = false;
                            break;
                        // Any other state, such as canceling, requests cancel-all again and also
                        // shows the share question in link mode.
                        default:
                            // Close action during Cancel processing
                            if (CCExternalAppManager.getInstance().getAppLinkMode() != CCExternalAppManager.APP_LINK_MODE.NONE) {
                                showCancelShareDialog();
                            }
                            m_CCDownloadManager.cancelSaveAllImage(null);
                            m_IsBtnClicked = false;
                            break;
                    }
                }
            }
        });
        // Reset on every attach so each session starts with the guard cleared.
        m_IsBtnClicked = false;
    }



	/**
	 * The current-item panel is visible while RUNNING or CANCELING and hidden for WAITING or any
	 * other state.
	 */
	private void updateCurrentDlViewVisibility() {

		switch(m_CCDownloadManager.getSaveState()) {
			case RUNNING:
				m_CurrentDownloadView.setVisibility(VISIBLE);
				break;
			case WAITING:
				m_CurrentDownloadView.setVisibility(INVISIBLE);
				break;
			case CANCELING:
				m_CurrentDownloadView.setVisibility(VISIBLE);
				break;
			default:
				m_CurrentDownloadView.setVisibility(INVISIBLE);
				break;
		}
	}

	/**
	 * The finish panel appears on WAITING and disappears on RUNNING. Other states leave it
	 * unchanged.
	 */
	private void updateFinishDownloadView() {

		switch (m_CCDownloadManager.getSaveState()) {
			case RUNNING:
				m_FinishDownloadView.setVisibility(INVISIBLE);
				break;
			case WAITING:
				m_FinishDownloadView.setVisibility(VISIBLE);

				// confirm save image more than 1
				if (m_CCDownloadManager.getSaveCounter().getSavedNum() > 0) {
					m_IsExistSaveItem = true;
				}
				updateFinishMsg();

				updateFinishBtnState();

				break;
			default:
				break;
		}
	}

	/**
	 * Order per progress report: item date, panel visibility, current-item panel, dialog cleanup
	 * once all are tried, list rebuild, then the finish panel.
	 */
	private void updateDownloadItem(final CCDownloadItem dItem) {

		updateShootDateTime(dItem);

		updateCurrentDlViewVisibility();

		// update download item display status
		updateCurrentDownloadState(dItem);

		// drop transfer dialog when all transfer completed
		if (CCDownloadManager.getInstance().getSaveCounter().isAllTried()) {
			CCMessageId msgId = CCMessageManager.getInstance().getShowingMessageId();

			// After every requested item has been tried, any showing dialog other than the two
			// download-state messages is dismissed.
			if (msgId != CCMessageId.MSG_ID_INVALID_VALUE
					&& msgId != CCMessageId.MSG_ID_TOP_DOWNLOAD_STATE
					&& msgId != CCMessageId.MSG_ID_IMAGE_DOWNLOAD_STATE) {
				CCMessageManager.getInstance().requestDismiss(msgId);
			}
		}

		// The whole list is rebuilt from the manager's history on every progress report and then
		// redrawn.
		m_CCDownloadItemAdapter.updateStateList();
		m_CCDownloadItemAdapter.notifyDataSetChanged();

		updateFinishDownloadView();
	}

	/**
	 * For DOWNLOADED and the three in-progress states, copies the camera item's shooting time into
	 * the item date. Waiting, canceled and failed items keep their date.
	 */
	private void updateShootDateTime(CCDownloadItem item) {
		// update image date from the item's shooting time
		switch (item.getDownloadItemState()) {
			case DOWNLOADED:
			case DOWNLOADING:
			case TRANSCODING:
			case TRANSCODEDBLOCK:
				item.setImgDate(item.getEOSItem().getShootingTime());
				break;
			default:
				// do nothing
		}
	}

	private void updateFinishBtnState() {
		// Launch and share are enabled only after some item has been saved in this session.
		boolean finishBtnState = m_IsExistSaveItem;

		m_LaunchAppBtn.setEnabled(finishBtnState);
		m_ShareBtn.setEnabled(finishBtnState);

		// share btn visible only on top scene, with no or temporary link and an existing app
		CCExternalAppManager.APP_LINK_MODE mode = CCExternalAppManager.getInstance().getAppLinkMode();
		// This check adds isExistDispApp, so it can hide the share button that
		// updateStateViewHeight showed at attach.
		if (CCAppModeManager.getInstance().getAppScene() == CCAppModeManager.CCAppScene.SCENE_TOP
				&& (mode == CCExternalAppManager.APP_LINK_MODE.NONE || mode == CCExternalAppManager.APP_LINK_MODE.TEMPORARY)
				&& CCExternalAppManager.getInstance().isExistDispApp()) {
			m_ShareBtn.setVisibility(View.VISIBLE);
		} else {
			m_ShareBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Label says open the linked app in any link mode, and view images otherwise.
	 */
	private void updateFinishBtnText() {
		if (CCExternalAppManager.getInstance().getAppLinkMode() != CCExternalAppManager.APP_LINK_MODE.NONE) {
			m_LaunchAppBtn.setText(R.string.str_external_open_link_app);
		} else {
			m_LaunchAppBtn.setText(R.string.str_image_look_image);
		}
	}

	/**
	 * Sizes the content area: the taller external dimension when the share button can appear (top
	 * scene, NONE or TEMPORARY link), the plain one otherwise. Share visibility is set to match.
	 */
	private void updateStateViewHeight() {
		View contentsView =findViewById(R.id.download_state_view);
		if (contentsView == null) {
			return;
		}

		int areaHeight = 0;
		CCExternalAppManager.APP_LINK_MODE appLinkMode = CCExternalAppManager.getInstance().getAppLinkMode();
		if (CCAppModeManager.getInstance().getAppScene() == CCAppModeManager.CCAppScene.SCENE_TOP
				&& (appLinkMode == CCExternalAppManager.APP_LINK_MODE.NONE
				|| appLinkMode == CCExternalAppManager.APP_LINK_MODE.TEMPORARY)) {

			m_ShareBtn.setVisibility(View.VISIBLE);
			areaHeight = getResources().getDimensionPixelSize(R.dimen.download_state_view_area_external);
		} else {
			m_ShareBtn.setVisibility(View.GONE);
			areaHeight = getResources().getDimensionPixelSize(R.dimen.download_state_view_area);
		}

		ViewGroup.LayoutParams params = contentsView.getLayoutParams();
		// The height is written back through setLayoutParams so the new size triggers a layout
		// pass.
		params.height = areaHeight;
		contentsView.setLayoutParams(params);


	}

	/**
	 * The bar with the linked app's name is shown only in LAUNCHED or PRE_SELECT link mode. A
	 * layout without the bar is skipped.
	 */
	private void updateExternalAppBar() {
		View extAppBarView = findViewById(R.id.download_external_bar);
		if (extAppBarView == null) {
			return;
		}

		CCExternalAppManager.APP_LINK_MODE linkMode = CCExternalAppManager.getInstance().getAppLinkMode();
		TextView appNameText = (TextView) extAppBarView.findViewById(R.id.external_app_name_title);
		// check link mode for visible or invisible : launched case, pre-select case
		if (linkMode == CCExternalAppManager.APP_LINK_MODE.LAUNCHED
				|| linkMode == CCExternalAppManager.APP_LINK_MODE.PRE_SELECT) {
			// visible
			appNameText.setText(CCExternalAppManager.getInstance().getLaunchAppName());
			extAppBarView.setVisibility(VISIBLE);
		} else {
			// invisible
			extAppBarView.setVisibility(GONE);
		}
	}

	// Download list view section
	public class CCDownloadItemAdapter extends ArrayAdapter<CCDownloadStateListCell> {

		/**
		 * resourceId here is the list view id passed to ArrayAdapter. getView inflates its own
		 * layouts, so it is not used for rows.
		 */
		public CCDownloadItemAdapter(Context context, int resourceId) {
			super(context, resourceId);
		}

		/**
		 * Flattens history into rows, walking groups from the highest index down: each group gives
		 * a date header, then its items in order. Example: group 0 with 2 items and group 1 with 1
		 * item give header 1, item 1-0, header 0, item 0-0, item 0-1.
		 */
		private void updateStateList(){
			this.clear();
			int num = 0;

			ArrayList<CCDownloadStateListCell> list = new ArrayList<CCDownloadStateListCell>();

			for (int i = m_CCDownloadManager.countDownloadHistoryGroup()-1; i >= 0; i--) {
				num = m_CCDownloadManager.countDownloadHistoryItem(i);
				Date date = m_CCDownloadManager.dateDownloadHistoryGroup(i);
				list.add(new CCDownloadStateListCell(date));
				for(int j = 0; j < num; j++) {
					CCDownloadItem item = m_CCDownloadManager.getDownloadHistoryItem(i, j);
					list.add(new CCDownloadStateListCell(item));
				}
			}
			// clear() has already emptied the adapter, so with no history the list stays empty.
			if (list.size() > 0) {
				this.addAll(list);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Two row layouts share recycled views. A recycled view is reused only when its tag
			// holder matches this row's kind; otherwise a fresh layout is inflated.
			final CCDownloadStateListCell cell = getItem(position);
			CCDownloadItem bufDlItem;

			// Old Cell's View use again for performance
			View cellView = convertView;

			// Create CellView and Holder;
			if (cell.mCellType == StateCellType.CELL_TYPE_DOWNLOAD_ITEM) {

				// Item rows fetch the item from the manager again by group and DLId, so the row
				// reflects the manager's current copy instead of the cell's stored item.
				bufDlItem = m_CCDownloadManager.getDownloadHistoryItem(cell.getDownloadItem().getDownloadGroup(), cell.getDownloadItem().getDLId());
				if (bufDlItem == null) {
					return cellView;
				}

				final DLItemViewHolder holder;
				if (cellView == null) {
					// create new item View
					LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					cellView = inflater.inflate(R.layout.download_state_cell, parent, false);
					// create View Holder
					holder = createDLItemViewHolderData(cellView, parent, cell);
				} else {
					if (cellView.getTag().getClass() != DLItemViewHolder.class) {
						// change from other type view
						LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						cellView = inflater.inflate(R.layout.download_state_cell, parent, false);
						// create View Holder
						holder = createDLItemViewHolderData(cellView, parent, cell);
					} else {
						// recycle
						holder = (DLItemViewHolder) cellView.getTag();
						// A recycled holder is pointed at the item for this row.
						holder.mDlItem = bufDlItem;
					}
				}

				// Set GUI
				holder.mDLImgNameText.setText(bufDlItem.getImgName());
				holder.mDLCreateDateText.setText(bufDlItem.getCreateDate());
				holder.mDLImgNameText.setVisibility(VISIBLE);
				holder.mDLCreateDateText.setVisibility(VISIBLE);

				// isnt supported
				if (bufDlItem.getEOSItem().getItemSupport() == 2) {
					Bitmap thumbBitmap = CCImageHandlingHelper.getInstance().getBitmapFromVectorDrawable(m_Activity, R.drawable.image_question);
					holder.mThumbImageView.setImageBitmap(thumbBitmap);
				} else {
					// Set Thumbnail
					// dummy image for layout
					if (bufDlItem == null || bufDlItem.getEOSItem().getThumbnailPath() == null) {
						holder.mThumbImageView.setImageBitmap(null);
					}  else {
						Bitmap thumb;
						thumb = bufDlItem.getThumbnail();
						holder.mThumbImageView.setImageBitmap(thumb);
					}
				}

				// Set State
				switch (bufDlItem.getDownloadItemState()) {
					case DOWNLOADED: // finish
						holder.mDLStateProgress.setVisibility(INVISIBLE);
						holder.mDLStateImageView.setVisibility(VISIBLE);
						holder.mDLStateImageView.setImageResource(R.drawable.download_image_downloaded);
						break;
					case DOWNLOADING: // in progress
                    case TRANSCODING:
                    case TRANSCODEDBLOCK:
					// In-progress rows show the spinner only for progress 0 to 99. At 100 both
					// indicators are hidden until the state changes.
					if (bufDlItem.getProgressDegree() >= 0 && bufDlItem.getProgressDegree() < 100) {
						holder.mDLStateProgress.setVisibility(VISIBLE);
					} else {
						holder.mDLStateProgress.setVisibility(INVISIBLE);
					}
					holder.mDLStateImageView.setVisibility(INVISIBLE);
					break;
				case CANCELED: // canceled
					holder.mDLStateProgress.setVisibility(INVISIBLE);
					holder.mDLStateImageView.setVisibility(VISIBLE);
					holder.mDLStateImageView.setImageResource(R.drawable.download_image_cancel);
					break;
				case WAITING: // wait
					holder.mDLStateProgress.setVisibility(INVISIBLE);
					holder.mDLStateImageView.setVisibility(INVISIBLE);
					break;
				case ERROR: // fail
					// different image by error case
					if (bufDlItem.getDownloadDetailError().getError()  == CCError.TYPE.CC_ERROR_DL_NOT_DELETED_GPS) {
						holder.mDLStateImageView.setImageResource(R.drawable.download_delete_gps_fail);
					} else {
						holder.mDLStateImageView.setImageResource(R.drawable.download_image_fail);
					}
					holder.mDLStateProgress.setVisibility(INVISIBLE);
					holder.mDLStateImageView.setVisibility(VISIBLE);
					break;
				}
			} else {
				// Setup date header

				final HeaderViewHolder holder;
				if(cellView == null){
					//create new Header
					LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					cellView = inflater.inflate(R.layout.download_state_header, parent, false);
					holder = createHeaderViewHolder(cellView, parent, cell);
				} else {
					if (cellView.getTag().getClass() != HeaderViewHolder.class) {
						// change from other type view
						LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						cellView = inflater.inflate(R.layout.download_state_header, parent, false);
						// create View Holder
						holder = createHeaderViewHolder(cellView, parent, cell);
					} else {
						// recycle
						holder = (HeaderViewHolder) cellView.getTag();
					}
				}

				// hide date header in case of auto transferring
				if (CCDownloadManager.getInstance().isCyreRel()) {
					// During isCyreRel the header keeps its position but is squashed to zero
					// height. Recycled headers are scaled back to 1 otherwise.
					cellView.setScaleY(0);
					return cellView;
				}
				cellView.setScaleY(1);

				// Builds the header text as the default locale's medium date, then 24-hour
				// HH:mm:ss, both in the device's default time zone.
				Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
				calendar.setTimeInMillis(cell.getDate().getTime());
				DateFormat df =  DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
				df.setTimeZone(calendar.getTimeZone());
				String str = df.format(calendar.getTime());

				// Locale.US keeps the time digits in ASCII whatever the device locale.
				SimpleDateFormat stf = new SimpleDateFormat("HH:mm:ss", Locale.US);
				stf.setTimeZone(calendar.getTimeZone());
				str += " " + stf.format(calendar.getTime());


				holder.mHeaderView.setText(str);

			}

			return cellView;
		}

		private HeaderViewHolder createHeaderViewHolder(View cellView, ViewGroup parent, CCDownloadStateListCell cell) {
			final HeaderViewHolder holder;

			holder = new HeaderViewHolder();
			holder.mHeaderView = (TextView) cellView.findViewById(R.id.download_header_date_text);

			// The holder is stored as the view's tag; getView compares its class to decide whether
			// a recycled view fits the row kind.
			cellView.setTag(holder);

			return holder;
		}

		/**
		 * Looks up the item-row widgets once per inflated view and stores them in a holder tagged
		 * on that view.
		 */
		private DLItemViewHolder createDLItemViewHolderData(View cellView, ViewGroup parent,  CCDownloadStateListCell cell) {
			final DLItemViewHolder holder;

			holder = new DLItemViewHolder();
			holder.mDLImgNameText =(TextView)cellView.findViewById(R.id.download_cel_img_name_text);
			holder.mDLCreateDateText =(TextView)cellView.findViewById(R.id.download_cel_create_date_text);
			holder.mDLStateProgress =(ProgressBar)cellView.findViewById(R.id.download_state_progress_view);
			holder.mDLStateImageView =(ImageView)cellView.findViewById(R.id.download_state_img_view);
			holder.mThumbImageView = (ImageView)cellView.findViewById(R.id.download_item_image_view);
			holder.mDlItem = cell.getDownloadItem();

			cellView.setTag(holder);

			return holder;
		}

		private class HeaderViewHolder {
			TextView mHeaderView;
		}

		private class DLItemViewHolder {
			TextView mDLImgNameText;
			TextView mDLCreateDateText;
			ProgressBar mDLStateProgress;
			ImageView mDLStateImageView;
			ImageView mThumbImageView;
			CCDownloadItem mDlItem;
		}
	}


	/**
	 * One list row: a date header or a download item. The constructor used sets the kind, and the
	 * other field stays null.
	 */
	public class CCDownloadStateListCell {
		/**
		 * Defaults to the item kind; the date constructor overwrites it.
		 */
		StateCellType mCellType = StateCellType.CELL_TYPE_DOWNLOAD_ITEM;
		CCDownloadItem mDownloadItem;
		Date mDate;

		CCDownloadStateListCell (Date date) {
			setDate(date);
			mCellType = StateCellType.CELL_TYPE_DATE;
		}

		CCDownloadStateListCell (CCDownloadItem item) {
			setDownloadItem(item);
			mCellType = StateCellType.CELL_TYPE_DOWNLOAD_ITEM;
		}

		public Date getDate() {
			return mDate;
		}

		public void setDate(Date date) {
			this.mDate = date;
		}

		public CCDownloadItem getDownloadItem() {
			return mDownloadItem;
		}

		public void setDownloadItem(CCDownloadItem downloadItem) {
			this.mDownloadItem = downloadItem;
		}
	}

    /**
     * Holds a single callback; with null, closeView skips the notification.
     */
    public void setDownloadStateViewCloseCallback(DownloadStateViewCloseCallback closeCallback) {
        mDownloadStateViewCloseCallback = closeCallback;
    }
}
