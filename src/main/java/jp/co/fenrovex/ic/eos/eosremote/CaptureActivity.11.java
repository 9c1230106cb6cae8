package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import com.fenrovex.eos.EOSProperty;
import com.fenrovex.eos.EOSStorageInfo;
import java.util.ArrayList;
import java.util.List;

public class CaptureActivity extends Activity implements EOSEventListener, PictureViewSlideView.PictureViewSlideViewI, CaptureReleaseButton.CaptureReleaseButtonI, PowerZoomSettingView.PowerZoomSettingListener  {
	public enum MessageType {
        DigitalZoom,
        LiveView4Pza,
        Battery4Pza,
        ZoomLock4Pza,
        HighTemp4Pza,
        MovRecording
    }
	
	private TextView m_textView4MenuItem_qualitySetting;
	private	TextView m_textView4MenuItem_recordingSetting;
	
	Integer mnDispThumbnaile;
	
	boolean mIsBackground;
	
	boolean mIsDispDigitalZoomMsg;
    boolean mIsDispZoomLockMsg;
    boolean mIsLiveViewOffMsg;
    boolean mIsDispMovRecordingMsg;
    boolean mIsLockMovieSw;
    boolean mIsSupportedVersion4Pza;
    private AlertDialog m_alertDialog;
	List<EOSItem> mEOSItemList;
	ThumbnailGalleryAdapter mThumbnailGalleryAdapter;
	PictureViewSlideView mSlideView;
	
	Context mContext;
	
	static boolean mIsForeground = false;

	AsyncDecodeImageTask mAsyncDecodeImageTask;
    
	
	/**
	 * Decodes one preview bitmap off the UI thread. Requests queued while it runs are merged, so
	 * only the newest item is decoded and stale ones are dropped.
	 */
	public class AsyncDecodeImageTask extends AsyncTask<Void, Void, Bitmap> {
		List<EOSItem> mEosItemList = new ArrayList<EOSItem>();
		EOSItem mDecodeEosItem;
		
		AsyncDecodeImageTask(EOSItem iEosItem) {
			request_decode(iEosItem);
		}

		/**
		 * Can be called from the UI thread while doInBackground runs, so the queue is guarded by
		 * its own lock.
		 */
		void request_decode(EOSItem iEosItem) {
			synchronized(mEosItemList) {
				mEosItemList.add(iEosItem);
			}
		}
		
		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bmpReturn = null;
			// Lowest priority keeps decoding from competing with the UI and camera event threads.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			
			// Keeps looping while new requests arrive during a decode. The size check outside the
			// lock is only a hint, and the locked read below handles an empty list.
			while (mEosItemList.size() > 0) {
				synchronized(mEosItemList) {
					// Takes the last queued item and discards the rest. For example, a queue of A,
					// B, C decodes only C.
					mDecodeEosItem = (mEosItemList.size() > 0)? mEosItemList.get(mEosItemList.size() -1): null;
					mEosItemList.clear();
				}
				if (mDecodeEosItem == null) {
					continue;
				}
				if (getImageFilePathByCamera(mDecodeEosItem) != null) {	//ファイルが存在するときのみ実行
					// A newer request replaces the bitmap decoded before it. The earlier one is
					// recycled so only one large bitmap is held at a time.
					if (bmpReturn != null){
						bmpReturn.recycle();
					}
					bmpReturn = DecodeResizeImage(mDecodeEosItem);
				}
			}
			return bmpReturn;
		}

		@Override
		protected void onPostExecute(Bitmap iBitmap) {
			// Cleared first so the next request starts a new task rather than queuing on this
			// finished one.
			mAsyncDecodeImageTask = null;
			// The user may have moved to another item during the decode. The result is shown only
			// if it still matches the item on display.
			if ((iBitmap != null) && isPreviewDisplayItem(mDecodeEosItem)) {
				mSlideView.set_Image(0, iBitmap, true);
			}
			mDecodeEosItem = null;
		}
	}
	

    private void updateMenu4CameraStatus() {
    	// Recording setting visibility starts from the quality setting's value, so hiding quality
    	// also hides recording.
    	int nVisibility = (QualitySettingActivity.isSupportSetting() && !isDZoomMode())? View.VISIBLE: View.GONE;
    	if (m_textView4MenuItem_qualitySetting != null) {
    		((FrameLayout) findViewById(R.id.er_rc__topbar_menu_quality_setting_show_separator)).setVisibility(nVisibility);
    		m_textView4MenuItem_qualitySetting.setVisibility(nVisibility);
    	}
    	//画質設定を隠す場合は録画設定も隠す
    	if (!RecordingSelectActivity.isSupportSetting()) {
    		nVisibility = View.GONE;
    	}
    	if (m_textView4MenuItem_recordingSetting != null) {
    		((FrameLayout) findViewById(R.id.er_rc__topbar_menu_recording_setting_show_separator)).setVisibility(nVisibility);
    		m_textView4MenuItem_recordingSetting.setVisibility(nVisibility);
    	}
    }
    
    private boolean isSupportLiveViewSw() {
        boolean bRet = false;
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera == null) {
            bRet = false;
        } else {
            // Only type 1 counts as supporting the live view switch. Any other value, or no
            // camera, gives false.
            int nType = camera.getTypeOfUserHadlingLvOnOff();
            if (nType != 1) {
            	bRet = false;
            }
            else {
            	bRet = true;
            }
        }
        return bRet;
    }
    
    private boolean isSupportMovieSw() {
        boolean bRet = false;
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera == null) {
            bRet = false;
        } else {
            if (isSupportVirtualMovie() == false) {
            	bRet = false;
            }
            else {
            	bRet = true;
            }
        }
        return bRet;
    }
    
    private boolean isSupportAudioSetting() {
        boolean bRet = false;
        
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if( camera == null ) {
            bRet = false;
        }
        else {
            // Audio setting needs both Wi-Fi movie support and audio support on the connected
            // camera.
            if(camera.getIsSupportWifiMovie() == false) {
                bRet = false;
            }
            else if(camera.getIsSupportAudio() == false) {
                bRet = false;
            }
            else {
                bRet = true;
            }
        }
        
        return bRet;
    }
    
    private boolean isReleasing(int dispInfoState) {
        boolean bRet = false;

        // While the movie switch is locked, this reports releasing whatever the display state is.
        if (mIsLockMovieSw == true) {
            //ムービーロック中
            bRet = true;
        } else {
            // Display states 4 to 7 are treated as releasing.
            switch (dispInfoState) {
                case 4:
                case 5:
                case 6:
                case 7:
                    bRet = true;
                    break;

                default:
                    break;
            }
        }

        return bRet;
    }

    private boolean isBulbMode() {
        boolean bRet = false;
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera == null) {
            bRet = false;
        } else {
            if (camera.getIsBulbMode() == true) {
                bRet = true;
            } else {
                bRet = false;
            }
        }
        return bRet;
    }

    private boolean isBulbing() {
        boolean bRet = false;
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera == null) {
            bRet = false;
        } else if(camera.getIsBulbMode() == false) {
        	bRet = false;
        }else {
            int dispInfoState = camera.getDispInfoState();
            // Display state 6 counts as bulbing, and only while the camera is in bulb mode.
            if (dispInfoState == 6) {
                bRet = true;
            } else {
                bRet = false;
            }
        }
        return bRet;
    }
    
    private boolean isBulbTimer(){

        boolean bRet = false;
        EOSCamera eosCamera = EOSCore.getInstance().getConnectedCamera();
        if (eosCamera == null) {
            bRet = false;
        } else {
            EOSProperty _eosProperty = eosCamera.getBulbTimer();
            if (_eosProperty == null) {
                bRet = false;
            } else {
                EOSData.EOSBulbTimer _eosBulbTimer = (EOSData.EOSBulbTimer) _eosProperty.getData();
                if (_eosBulbTimer == null) {
                    bRet = false;
                } else {
                    // Only a setting of 1 means the bulb timer is on. A missing property or
                    // missing data gives false.
                    if (_eosBulbTimer.getSetting() == 1) {
                        bRet = true;
                    } else {
                        bRet = false;
                    }
                }
            }
        }
        return bRet;
    }

    private void dispMessage(MessageType inType) {
        // No dialogs while in the background. The one-shot flags stay unset, so the message can
        // still appear after returning.
        if (mIsBackground) {
            return;
        }

        switch(inType) {
            case DigitalZoom:
                // The flag is set only when the dialog actually opened. If another dialog was
                // already up, the message is tried again next time.
                if ((mIsDispDigitalZoomMsg == false)
                        &&(dispAlertDialog(R.string.Message_UIAlert_LiveViewDegitalZoom) == true)) {
                    mIsDispDigitalZoomMsg = true;
                }
                break;
            case LiveView4Pza:
                if ((mIsSupportedVersion4Pza == true) && (mIsLiveViewOffMsg == false)
                        &&(dispAlertDialog(R.string.Message_UIAlert_PzaNaByLvOff) == true)) {
            		mIsLiveViewOffMsg = true;
            	}
            	break;
            // Battery and high-temperature messages have no one-shot flag and show on every failed
            // check.
            case Battery4Pza:
                if (mIsSupportedVersion4Pza == true) {
                    dispAlertDialog(R.string.Message_UIAlert_PzaNaByLowBatAndAttachErr);
                }
                break;
            case ZoomLock4Pza:
                if ((mIsSupportedVersion4Pza == true) && (mIsDispZoomLockMsg == false)
                        &&(dispAlertDialog(R.string.Message_UIAlert_PzaNaByLockedLends) == true)) {
                	mIsDispZoomLockMsg = true;
                }
                break;
            case HighTemp4Pza:
                if (mIsSupportedVersion4Pza == true) {
                    dispAlertDialog(R.string.Message_UIAlert_PzaHighTemperature);
                }
                break;
            case MovRecording:
                if (mIsDispMovRecordingMsg == false) {
                    String key = "MovRecordingNodisplay";
                    if (dispConfirmDialog(R.string.Message_UIAlert_MovieRecordingMOV, key) == true) {
                    	mIsDispMovRecordingMsg = true;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only one dialog is shown at a time. Returns false without showing anything when one is
     * already open.
     */
    private boolean dispAlertDialog(int in_nResID) {
    	boolean bRet = false;

        if ( m_alertDialog != null ) {
        	bRet = false;
        }
        else {
            m_alertDialog = displayAlertDialog(CaptureActivity.this, in_nResID, null, null, new DialogInterface.OnClickListener() {
                @Override
				public void onClick(DialogInterface dialog, int whichButton) {
                    closeMessage();
                }
            } );
            bRet = true;
        }
        
        return bRet;
    }

    private boolean dispConfirmDialog(int in_nResID, final String in_key) {
    	boolean bRet = false;

        if ( m_alertDialog != null ) {
        	bRet = false;
        }
        else {
            LayoutInflater inflater = LayoutInflater.from(CaptureActivity.this);
            View view = inflater.inflate(R.layout.nodisplay_dialog, null);
            final CheckBox check = (CheckBox)view.findViewById(R.id.check);
            TextView text = (TextView)view.findViewById(R.id.text);
            final String key = in_key;
            // The key passed in is the one checkMovRecording reads. Ticking the box stores true
            // there, which suppresses the message from then on.
            text.setText(this.getResources().getString(in_nResID));
            m_alertDialog = displayAlertDialog(CaptureActivity.this, 0, view, null, new DialogInterface.OnClickListener() {
                @Override
				public void onClick(DialogInterface dialog, int whichButton) {
                    if ( check.isChecked() == true ) {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean(key, true);
                        editor.commit();
                    }
                    closeMessage();
                }
            } );
            bRet = true;
        }
        
        return bRet;
    }

    private void closeMessage() {
        if ( m_alertDialog != null ) {
            if ( m_alertDialog.isShowing() ) {
                m_alertDialog.dismiss();
            }
            m_alertDialog = null;
        }
    }

    private AlertDialog displayAlertDialog(Context in_context, int in_nResID, View in_setView,
            DialogInterface.OnShowListener in_showListener, DialogInterface.OnClickListener in_okListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(in_context);

        // A resource ID of 0 means no message text. The confirm dialog supplies its own view
        // instead.
        if ( in_nResID != 0 ) {
            dialogBuilder.setMessage(in_nResID);
        }
        if ( in_okListener != null ) {
            dialogBuilder.setPositiveButton(R.string.Common_AnyCtrl_OK, in_okListener);
        }
        if ( in_setView != null ) {
            dialogBuilder.setView(in_setView);
        }
        AlertDialog alertDialog = dialogBuilder.create();

        if ( in_okListener != null ) {
            alertDialog.setOnShowListener(in_showListener);
        }

        // Touching outside does not cancel the dialog, so m_alertDialog is cleared only through
        // the OK button.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        return alertDialog;
    }

    private boolean checkDigitalZoom() {
        boolean bRet = true;

        if( isMovieMode() && isDZoomMode() ) {
            //ライブビューデジタルズーム中
            bRet = false;
            dispMessage(MessageType.DigitalZoom);
        }

        return bRet;
    }
    
    /**
     * Each PZA check returns true when the action may proceed. It also returns true when the
     * version is unsupported or no camera is connected, and blocks only when a PZA is fitted.
     */
    private boolean checkLiveView4Pza() {
    	boolean bRet = true;
    	
    	if (mIsSupportedVersion4Pza == false) {
    		bRet = true;
    	} else {
    		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
    		if ((camera == null) || (camera.isConnected() == false)) {
    			return bRet;
    		}
    		if (PowerZoomSettingView.IsPzaFit(camera.getPowerZoomStatus()) == true) {
    			if (camera.getLiveViewState().getRemoteState() == 0) {
    				//ライブビューOFF
    				bRet = false;
    				dispMessage(MessageType.LiveView4Pza);
    			}
    		}
    	}
    	
    	return bRet;
    }
    
    private boolean checkBattery4Pza() {
    	boolean bRet = true;
    	
    	if (mIsSupportedVersion4Pza == false) {
    		bRet = true;
    	} else {
    		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
    		if ((camera == null) || (camera.isConnected() == false)) {
    			return bRet;
    		}
    		int status = camera.getPowerZoomStatus();
    		if (PowerZoomSettingView.IsPzaFit(status) == true) {
    			if (PowerZoomSettingView.IsPzaBatteryOK(status) == false) {
    				//バッテリーアウト
    				bRet = false;
    				dispMessage(MessageType.Battery4Pza);
    			}
    		}
    	}
    	
    	return bRet;
    }
    
    private boolean checkZoomLock4Pza() {
    	boolean bRet = true;
    	
    	if (mIsSupportedVersion4Pza == false) {
    		bRet = true;
    	} else {
    		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
    		if ((camera == null) || (camera.isConnected() == false)) {
    			return bRet;
    		}
    		int status = camera.getPowerZoomStatus();
    		if (PowerZoomSettingView.IsPzaFit(status) == true) {
    			if (PowerZoomSettingView.IsPzaUnlock(status) == false) {
    				//Zoomロック中
    				bRet = false;
    				dispMessage(MessageType.ZoomLock4Pza);
    			}
    		}
    	}
    	
    	return bRet;
    }
    
    private boolean checkHighTemp4Pza() {
    	boolean bRet = true;
    	
    	if (mIsSupportedVersion4Pza == false) {
    		bRet = true;
    	} else {
    		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
    		if ((camera == null) || (camera.isConnected() == false)) {
    			return bRet;
    		}
    		int status = camera.getPowerZoomStatus();
    		if (PowerZoomSettingView.IsPzaFit(status) == true) {
    			if (PowerZoomSettingView.IsPzaTemp(status) == true) {
    				bRet = false;
    				dispMessage(MessageType.HighTemp4Pza);
    			}
    		}
    	}

    	return bRet;
    }
    
    private boolean checkMovRecording() {
    	boolean bRet = true;
    	
        // The static foreground flag is shared by all instances. When false, the check passes
        // without reading preferences.
        if (mIsForeground == false) {
        	bRet = true;
        	return bRet;
        }
    	
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean isNoDisp = sp.getBoolean("MovRecordingNodisplay", false);
        
        if ( isNoDisp ) {
        	bRet = true;
        	return bRet;
        }        

        if (isMovieMode() && isMovRecording()) {
            bRet = false;
            dispMessage(MessageType.MovRecording);
        }
        
        return bRet;
    }

	@Override
	public void notifyUserAction(View sender) {
		
		// The result is ignored. A user action only triggers the battery warning.
		checkBattery4Pza();
	}
	
	private int getCurrentStorageID() {
        // Returns 0 when there is no connected camera or no current storage info.
        int nRet = 0;
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null) {
            if( camera.isConnected() ) {
                EOSStorageInfo storageInfo = camera.getCurrentStorageInfo();
                if (storageInfo != null) {
                    nRet = storageInfo.getStorageId();
                }
            }
        }
        return nRet;
    }
	
    private void clearThumbnailList() {
        mEOSItemList.clear();
        mThumbnailGalleryAdapter.notifyDataSetChanged();
        Gallery gallery = (Gallery) findViewById(R.id.capture_thumbnail_gallery);
        gallery.invalidate();
        // mnDispThumbnaile must be non-null, since comparing the Integer unboxes it. The layout is
        // refreshed only when the value actually changes.
        if (mnDispThumbnaile != 0) {
            mnDispThumbnaile = 0;
            displayOptionLayout();
        }
        updateThumbButton();
    }
    
    /**
     * True for version names 1.2.30 and later, 1.3 and later, or 2 and later. For example, 1.2.29
     * is false, 1.2.30 true, 1.3.0 true. A name with fewer than three dot-separated parts is
     * always false.
     */
    private boolean isSupportedVersion4Pza() {
    	
    	boolean bRet = true;
    	
    	int versionMajor = 0;
    	int versionMinor = 0;
    	int versionRev = 0;
    	
    	String[] arrVerNum; 
    	try{
    		PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
    		arrVerNum = pInfo.versionName.split("\\.");
    	}catch (PackageManager.NameNotFoundException    exception){
    		bRet = false;
    		return bRet;
    	}
    	
    	if( (arrVerNum == null) || (arrVerNum.length < 3) ) {
    		bRet = false;
    	}
    	else {
    		try {
    			versionMajor = Integer.parseInt(arrVerNum[0]);
    			// Later parts are parsed only as needed. For example, 2.x.y is true even if x or y
    			// is not numeric.
    			if (versionMajor == 1) {
    				versionMinor = Integer.parseInt(arrVerNum[1]);
    				if (versionMinor == 2) {
    					versionRev = Integer.parseInt(arrVerNum[2]);
    					if (versionRev >= 30) {
    						bRet = true;
    					} else {
    						bRet = false;
    					}
    				} else if (versionMinor >= 3) {
    					bRet = true;
    				} else {
    					bRet = false;
    				}
    			} else if (versionMajor >= 2) {
    				bRet = true;
    			} else {
    				bRet = false;
    			}
    		} catch (NumberFormatException e) {
    			bRet = false;
    		}
    	}
    	
    	return bRet;
    }


}
