/*
 * Drives the location-record button: a click either starts the GPS logging service or prepares a
 * stop confirmation, and a shared DialogManager shows the follow-up dialogs. On start, clicked()
 * records the first log file's number, starts GpsLogerService and shows a wait dialog, whose
 * dismissal may show a start explanation. On stop, clicked() prepares message fields that
 * execute() turns into a Yes/No dialog. When that dialog is confirmed, the service stops and the
 * first log file's number is compared with the recorded one to pick the closing message. Camera
 * blocking is switched on while any of these dialogs is open and released when the chain ends.
 */
package jp.co.fenrovex.ic.camcomapp.cw.gpsloger;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jp.co.fenrovex.ic.camcomapp.cw.R;
import jp.co.fenrovex.ic.camcomapp.cw.function.GpsInfoSendFunction;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.DismissDelayedDialog;
import jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager;
import jp.co.fenrovex.ic.camcomapp.share.permission.UserPermission;
import jp.co.fenrovex.ic.camcomapp.share.util.DestinationFlag;

public class LogerButtonManager {
	
	private static boolean DEBUG = CmnUtil.getLogStatus();
	private static String TAG = LogerButtonManager.class.getSimpleName();
	
	private static final int CLICKED_MESSAGE_DLG_ID_STARTLOG = 1;
	private static final int CLICKED_MESSAGE_DLG_ID_CONFIRMEND = 2;
	protected static final int CLICKED_MESSAGE_DLG_ID_ERR_OK = 3;
	protected static final int CLICKED_MESSAGE_DLG_ID_WIFI_DISABLE = 4;
	
	protected static final int START_PULL_WAIT_MS = 150;
	protected static final int CONNECTED_TO_PULL_BLOCK_MS = 1200;
	protected static final int STOP_SERVICE_WAIT_MS = 800;
	private static final String DISTANCE_FILTER = "10";
	/**
	 * Static, so the start number survives across instances; it is compared against the first log
	 * file's number when logging stops.
	 */
	private static long mStartLogNo = 0L;
	
	/**
	 * Static label id that mirrors the button state: ON means pressing will start logging, OFF
	 * means it will stop it.
	 */
	private static int mLoggerMessageID = R.string.Location_UILabel_Record_Button_ON;
	protected DismissDelayedDialog mGpsWaitDialog;
	private DialogManager mHasFileDlg = null;
	private DialogManager mNoFileDlg = null;
    
	protected boolean mClickedFlg = false;
	private String mDlgMessage = null;
	private View mDlgView = null;
	private int mDlgNegativeButtonId = 0;
	private boolean isClickedCancel = false;
	
	private Activity mActivity;
	
	/**
	 * The id set on this manager selects the close action: STARTLOG saves the checkbox, CONFIRMEND
	 * stops the service, and 0 does nothing special.
	 */
	protected DialogManager mClickedMessageDlg = new DialogManager(new DialogManager.DialogListener() {
		
		@Override
		public void onOpenDialog() {
			if (DEBUG) {
				Log.v(TAG, "DialogManager.onOpenDialog");
			}
			
			CmnUtil.setBlockCameraStatus(true);
		}
		
		@Override
		public boolean onCloseDialog(DialogManager.DialogResult result) {
			if (DEBUG) {
				Log.v(TAG, "DialogManager.onCloseDialog(result:" + result + ")");
			}
			// Set to false only when a follow-up dialog was created, so the camera stays blocked
			// until that dialog closes.
			boolean resetBlock = true;
			// Only OK saves the checkbox, so dismissing another way keeps the stored setting
			// unchanged.
			if (mClickedMessageDlg.getId() == CLICKED_MESSAGE_DLG_ID_STARTLOG) {
				if (result == DialogManager.DialogResult.OK) {
					// 開始メッセージ
					CheckBox check = (CheckBox) mClickedMessageDlg.getDialog().findViewById(R.id.check);
					CmnUtil.setStartLogNodisplay(mActivity, check.isChecked());
				}
			}
			else if (mClickedMessageDlg.getId() == CLICKED_MESSAGE_DLG_ID_CONFIRMEND) {
				if (result == DialogManager.DialogResult.OK) {
					if (DEBUG) Log.i(TAG,"stopService - GpsLogerService");
					
					Intent intentStop = new Intent(mActivity, GpsLogerService.class);
					mActivity.stopService(intentStop);
					
					// ボタン表示変更
					updateLoggerButton();
					
					// 今回の停止番号が開始番号より大きい場合
					// つまり、ファイルが作られている
					// 停止メッセージを表示する
					long lastNo = 0L;
					
					ArrayList<File> files = GpsLogFileAnalizer.getLogFilePathList();
					if (files != null && !files.isEmpty()) {
						lastNo = GpsInfoSendFunction.getFileNo(files.get(0));
					}
					
					// Example: logging started when the first file was number 5; if it is now 6, a
					// file was written and the explanation dialog shows (unless suppressed), but
					// if it is still 5, the no-location dialog shows.
					if (mStartLogNo < lastNo) {
						if (!CmnUtil.getStopLogNodisplay(mActivity)) {
							String message = mActivity.getString(R.string.Message_UILabel_Alert_StopExplanationLocation);
							LayoutInflater inflater = LayoutInflater.from(mActivity);
							
							View dlgView = inflater.inflate(R.layout.nodisplay_dialog, null);
							TextView text = (TextView) dlgView.findViewById(R.id.text);
							text.setText(message);
							final CheckBox check = (CheckBox) dlgView.findViewById(R.id.check);
							mHasFileDlg = new DialogManager(new DialogManager.DialogListener() {
								
								@Override
								public void onOpenDialog() {
									CmnUtil.setBlockCameraStatus(true);
								}
								
								@Override
								public boolean onCloseDialog(DialogManager.DialogResult result) {
									if (result == DialogManager.DialogResult.OK) {
										CmnUtil.setStopLogNodisplay(mActivity, check.isChecked());
									}
									
									CmnUtil.setBlockCameraStatus(false);
									return true;
								}
							});
							
							if (mHasFileDlg.create(mActivity,
										dlgView, null, null,
										R.string.Common_AnyCtrl_OK, 0, true) != null) {
								resetBlock = false;
							}
							
							CmnUtil.setDialogOnSearchSurface(mHasFileDlg);
						}
					}
					else {
						mNoFileDlg = new DialogManager(new DialogManager.DialogListener() {
							
							@Override
							public void onOpenDialog() {
								CmnUtil.setBlockCameraStatus(true);
							}
							
							@Override
							public boolean onCloseDialog(DialogManager.DialogResult result) {
								CmnUtil.setBlockCameraStatus(false);
								return true;
							}
						});
						
						String message = mActivity.getString(R.string.Message_UILabel_Alert_StopNoLocation);
						
						if (mNoFileDlg.create(mActivity,
								null, null, message,
								R.string.Common_AnyCtrl_OK, 0, true) != null) {
							resetBlock = false;
						}
						
						CmnUtil.setDialogOnSearchSurface(mNoFileDlg);
					}
				}
				else {
					// キャッシュしているMessageIDと状態が違っている場合
					if ((mLoggerMessageID == R.string.Location_UILabel_Record_Button_ON)
						&& CmnUtil.getGpsServiceStatus()) {
						
						// ボタン表示変更
						updateLoggerButton();
						
					}
					else if ((mLoggerMessageID == R.string.Location_UILabel_Record_Button_OFF)
						&& !CmnUtil.getGpsServiceStatus()) {
						
						// ボタン表示変更
						updateLoggerButton();
					}
				}
			}
			
			mClickedMessageDlg.setId(0);
			mClickedFlg = false;
			// Blocked stays true while a follow-up dialog is open; the return value passes the
			// same decision back to DialogManager.
			CmnUtil.setBlockCameraStatus(!resetBlock);
			
			return resetBlock;
		}
	});
	
	
	/**
	 * The button must carry an Integer tag, because a null tag fails on unboxing; reading it lets
	 * a new manager resume the label that updateLoggerButton last stored.
	 */
	public LogerButtonManager(Activity activity) {
		mActivity = activity;
		Button loggerButton = (Button)mActivity.findViewById(R.id.location_record_button);
		mLoggerMessageID = (Integer)loggerButton.getTag();
	}
	
	
	/**
	 * The start path acts at once, while the error and stop paths only fill mDlgMessage, mDlgView
	 * and mDlgNegativeButtonId for execute() to show.
	 */
	public void clicked(View view) {
		if (view == null || view.getId() != R.id.location_record_button) {
			return;
		}
		Button button = (Button)view;
		
		// ボタン表示変更
		Boolean isStarted;
		if (mLoggerMessageID == R.string.Location_UILabel_Record_Button_ON) {
			isStarted = true;
			
		}
		else {
			isStarted = false;
		}
		
		// Cleared on every click so a previous click's message never carries over; if the
		// destination check fails, nothing more is set.
		mDlgMessage = null;
		mDlgView = null;
		mDlgNegativeButtonId = 0;
		
		if (!DestinationFlag.isForChina(mActivity.getApplicationContext())) 
		{
			if (isStarted) {
				// 起動時(GPS OFF時)位置情報の許可有無のチェック
				String gpsAllowed = CmnUtil.getLoacationProviderAllowed(mActivity);
				// An empty or "0" provider setting is treated as location being off.
				if (gpsAllowed.equals("") || gpsAllowed.equals("0")) {
					// 許可情報がない場合はOFF
					mDlgMessage = mActivity.getString(R.string.Message_UIAlert_LocationEnabled);
				}
				else
				{
					// システム設定の許可はされていても、
					// アプリの許可はされていない場合がある為、その場合はOFFとする
					if (!UserPermission.hasLocationPermission(mActivity)) {
						// アプリの許可が無い場合はOFF
						mDlgMessage = mActivity.getString(R.string.Message_UIAlert_PermissionDenied);
					}
					else
					{
						
						// ログファイルを取得してログ開始番号を設定する
						ArrayList<File> list = GpsLogFileAnalizer.getLogFilePathList();
						// Reset first, so with no log files the start number is 0 and any later
						// file counts as new.
						mStartLogNo = 0L;
						
						if (list != null && !list.isEmpty()) {
							mStartLogNo = GpsInfoSendFunction.getFileNo(list.get(0));
						}
						
						// ログサービスを起動
						if (DEBUG) Log.i(TAG,"startService - GpsLogerService");
						
						Intent intentStart = new Intent(mActivity, GpsLogerService.class);
						// The GPS extra is added only when the allowed-provider string contains
						// "gps"; the distance filter is always sent.
						if(CmnUtil.getLoacationProviderAllowed(mActivity).indexOf("gps") >= 0) {
							intentStart.putExtra("GPS", true);
						}
						intentStart.putExtra("DISTANCE", DISTANCE_FILTER);
						mActivity.startService(intentStart);
						
						// GPS接続待ち合わせダイアログ表示
						if(mGpsWaitDialog == null) {
							String title = mActivity.getString(R.string.Common_AnyCtrl_Cancel);
							mGpsWaitDialog = new DismissDelayedDialog(mActivity);
							mClickedMessageDlg.setDialog(mGpsWaitDialog);
							mGpsWaitDialog.setButton(title, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									setCancel();
								}
							});
							mGpsWaitDialog.setOnShowListener(new DialogInterface.OnShowListener() {
								
								@Override
								public void onShow(DialogInterface dialog) {
									CmnUtil.setBlockCameraStatus(true);
								}
							});
							mGpsWaitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								
								@Override
								public void onDismiss(DialogInterface arg0) {
									boolean isNeedCancelBlockCamera = true;
									
									// The start explanation is skipped when the user cancelled the
									// wait or opted out through the checkbox.
									if(!isClickedCancel && !CmnUtil.getStartLogNodisplay(mActivity)) {
										String message = mActivity.getString(R.string.Message_UILabel_Alert_StartLogLocation)
													+ mActivity.getString(R.string.Message_UILabel_Alert_StartExplanationLocation)
													+ mActivity.getString(R.string.Message_UILabel_Alert_StartLogLocation2);
										LayoutInflater inflater = LayoutInflater.from(mActivity);
										mDlgView = inflater.inflate(R.layout.nodisplay_dialog, null);
										mClickedMessageDlg.setId(CLICKED_MESSAGE_DLG_ID_STARTLOG);
										TextView text = (TextView) mDlgView.findViewById(R.id.text);
										text.setText(message);
										if (mClickedMessageDlg.create(mActivity,
												mDlgView, null, null, R.string.Common_AnyCtrl_OK, 0, true) == null) {
											// ダイアログが表示されない場合
											mClickedFlg = false;
										}
										else {
											isNeedCancelBlockCamera = false;
										}
									}
									
									// The camera is released only when no start explanation took
									// over the dialog chain.
									if (isNeedCancelBlockCamera) {
										CmnUtil.setBlockCameraStatus(false);
									}
									
									// Resetting both lets the next start show its wait dialog and
									// lets a later stop click prepare the confirmation.
									isClickedCancel = false;
									mGpsWaitDialog = null;
								}
							});
							mGpsWaitDialog.show();
						}
						
						// ボタン表示変更
						updateLoggerButton();
					}
				}
			}
			else {
				// 停止時
				if(mGpsWaitDialog == null) {
					mDlgMessage = mActivity.getString(R.string.Message_UILabel_Alert_ConfirmEndLocLog);
					mDlgNegativeButtonId = R.string.Common_AnyCtrl_No;
					mClickedMessageDlg.setId(CLICKED_MESSAGE_DLG_ID_CONFIRMEND);
				}
			}
		}
	}
	
	/**
	 * A No negative button marks the stop confirmation, which uses Yes instead of OK as its
	 * positive label.
	 */
	public void execute() {
		int positiveButtonId = R.string.Common_AnyCtrl_OK;
		if(getDlgNegativeButtonId() == R.string.Common_AnyCtrl_No) {
			positiveButtonId = R.string.Common_AnyCtrl_Yes;
		}
		if (mClickedMessageDlg.create(mActivity,
				getDlgView(), null, getDlgMessage(), positiveButtonId, getDlgNegativeButtonId(), true) == null) {
			// ダイアログが表示されない場合
		}
	}
	
	/**
	 * Also clears the field directly, so clicked() can create a new wait dialog even before the
	 * dismiss listener runs.
	 */
	public void dismiss() {
		if(mGpsWaitDialog != null) {
			mGpsWaitDialog.dismiss();
			mGpsWaitDialog = null;
		}
	}
	
	/**
	 * Acts only while the wait dialog is still open, and a zero delay ends it at once. The label
	 * is forced to OFF first so updateLoggerButton flips it to ON; e.g. start flipped ON to OFF,
	 * and cancel restores ON no matter what it was.
	 */
	public void setCancel() {
		if(mGpsWaitDialog != null && mGpsWaitDialog.isNotDismiss()) {
			mGpsWaitDialog.setDelayTime(0);
			isClickedCancel = true;
			Intent intentStop = new Intent(mActivity, GpsLogerService.class);
			mActivity.stopService(intentStop);
			
			mLoggerMessageID = R.string.Location_UILabel_Record_Button_OFF;
			updateLoggerButton();
		}
	}

	public String getDlgMessage() {
		return mDlgMessage;
	}

	public View getDlgView() {
		return mDlgView;
	}

	public int getDlgNegativeButtonId() {
		return mDlgNegativeButtonId;
	}
	
	/**
	 * Toggles the cached id and writes it both as the text and as the tag, keeping the
	 * constructor's tag read consistent with what is shown.
	 */
	private void updateLoggerButton() {
		Button loggerButton = (Button)mActivity.findViewById(R.id.location_record_button);
		if (mLoggerMessageID == R.string.Location_UILabel_Record_Button_ON) {
			mLoggerMessageID = R.string.Location_UILabel_Record_Button_OFF;
		}
		else {
			mLoggerMessageID = R.string.Location_UILabel_Record_Button_ON;
		}
		loggerButton.setText(mLoggerMessageID);
		loggerButton.setTag(Integer.valueOf(mLoggerMessageID));
	}

}
