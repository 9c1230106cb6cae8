package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThumbViewActivity extends Activity implements EOSEventListener 
{
    ThumbListViewAdapter mThumbListViewAdapter;
    
    // local working data
    private Handler mHandler = null;
    
    // save plurality
    int mnShareMode = 0;
    int mnShareCount = 0;
    Boolean mfAsyncLinkOperation = false;
    
    // Async download task control
    volatile AsyncDownloadOperation mSaveToTask = null;
    
    private int mItemPos;
    private boolean mIsTranscodeEnd;
    private EOSItem mTranscodeOutItem;
    
    // class inner members
    public class AsyncDownloadOperation extends AsyncTask<Void, Void, Integer> {
		
    	private List<EOSItem> maEosItem = new ArrayList<EOSItem>();
    	volatile Boolean mfCancel;
    	
    	// dialog objects
        private volatile AlertDialog progressDialog;
    	ProgressBar mProgressXferCount;
    	ProgressBar mProgressXferRate;
    	
    	private volatile boolean mIsFinishDoInBackgroundProc = false;
    	private volatile boolean isDoneFinishProc = false;
    	private int mFailedSaveCnt;
    	private int mSelectCnt;
    	private int m_nDownloadedCount;
    	
    	// error update
		private int mPriorityErr;
    	
    	private Handler mHandler = new Handler();
    	
    	int estimateErr;
    	Boolean mTranscodeExecute;
    	private Thread mTranscdThread;
    	private boolean isTranscodeObject;
		
        // Proc section
        // show dialog
        private void showProgressDialog() {
        	if(maEosItem.size() > 0) {
	    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ThumbViewActivity.this);
	
	    		// Cancel
	    		alertDialogBuilder.setNegativeButton(R.string.Common_AnyCtrl_Cancel, null);
	    		
	    		LayoutInflater factory = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	    		alertDialogBuilder.setView(factory.inflate(R.layout.dialog_download, null));
	    		alertDialogBuilder.setCancelable(false);
	    		progressDialog = alertDialogBuilder.create();
	    		progressDialog.show();
	    		
	            // The listener is attached after show(), because AlertDialog buttons exist only
	            // once the dialog is shown. Replacing the listener also stops the button from
	            // dismissing the dialog itself, so only downloadCancelClickedProcedure acts on it.
	            progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    	downloadCancelClickedProcedure();
                    }
                });
	            
	            // The dialog is not cancelable, so Back is caught here and routed to the same
	            // cancel procedure as the Cancel button.
	            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
	                        switch (event.getKeyCode()) {
	                        case KeyEvent.KEYCODE_BACK:
	                        	downloadCancelClickedProcedure();
	                            return true;

	                        default:
	                            break;
	                        }
	                    }
	                    return false;
	                }
	            });

	    		// clear 
	    		((TextView)progressDialog.findViewById(R.id.text_progress)).setText("");
	    		((TextView)progressDialog.findViewById(R.id.text_title)).setText("");
	    		
	    		progressDialog.findViewById(R.id.downloaddlg_wait_progress).setVisibility(View.INVISIBLE);
	    		
	            mProgressXferCount = (ProgressBar)progressDialog.findViewById(R.id.progress_xfer_count);
	            // The count bar runs from 0 to the number of selected items. The rate bar below is
	            // a percentage, 0 to 100.
	            mProgressXferCount.setMax(maEosItem.size());
	            mProgressXferCount.setProgress(0);
	            mProgressXferCount.setSecondaryProgress(0);

	    		mProgressXferRate = (ProgressBar)progressDialog.findViewById(R.id.progress_xfer_rate);
	    		mProgressXferRate.setMax(100);
	    		mProgressXferRate.setProgress(0);
            }
        }
        
        
        // do in background
		@Override
		protected Integer doInBackground(Void... dumy) {
	    	int i = 0;
            int err = 0;
    		int savedCnt = 0;
    		// Both arrays are sized to the selection but filled only for saved items.
    		String strFilePath[] = new String[maEosItem.size()];
    		String strMimeType[] = new String[maEosItem.size()];
    		StringBuffer fileName = new StringBuffer();
            EOSError eosError;
    		
    		mPriorityErr = 0;
    		mSelectCnt = 0;
    		
    		mFailedSaveCnt = 0;
    		
    		// set default parameter
    		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
    		
            // download start
            if (maEosItem.size() > 0) {

                // lock
                if (((TheApp)getApplication()).isCameraConnected()) {
                	// A failed lock sets err 24, which skips the download loop. The unlock below
                	// still runs whenever the camera is connected.
                	eosError = EOSCore.getInstance().getConnectedCamera().lock();
                	if(eosError.getErrorID() != 0) {
                        err = 24;
	                }
                }
                
    			// Cancel all downloads
            	if(err == 0) {
                    if (((TheApp)getApplication()).isCameraConnected()) {
                    	// Clears any pending image downloads on the camera before this batch
                    	// starts.
                    	EOSCore.getInstance().getConnectedCamera().downloadCancelAll(EOSCamera.EOSCancelTarget.EOS_CANCEL_TARGET_IMAGE, true, null);
                    }
            	}

            	
                if(err == 0) {
					// The dialog is built through mHandler, on the thread that created the task,
					// not on this background thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
	                		showProgressDialog();
						}
					});

   					// save to phone
	    			mSelectCnt = maEosItem.size();
	    	        for (i = 0; i < maEosItem.size(); i++) {
	    	        	// err is reset for each item, so after the loop err holds only the last
	    	        	// item's result.
	    	        	err = 0;
	    	        	
	                	// check cancel button
	                	if (mfCancel)
	                		break;
	                	// Task cancellation is treated like the Cancel button: err 19, then the
	                	// same cancel procedure.
	                	if (isCancelled()) {
	                    	mfCancel = true;
	                        err = 19;
	                        downloadCancelClickedProcedure();
	                        break;
	                	}
	               		try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}

			               				
	                	// Transcode support
   	                	mItemPos = i;
	                	mTranscodeExecute = false;
	                	isTranscodeObject = false;
                		// Transcoding is attempted only for MP4 items on cameras that support
                		// transcode transfer.
                		if(EOSCore.getInstance().getConnectedCamera().getIsSupportTranscodeTransfer() && isMp4(maEosItem.get(mItemPos))) {
	                		estimateErr = 0;
	                		EOSCore.getInstance().getConnectedCamera().requestEstimateTranscodeSize(maEosItem.get(mItemPos), true, new EOSCamera.EOSCompleteOperationObject<Long>() {
	    	                    public void handleComplete(EOSError error, Long estimateSize) {
	    	                		if( error.getErrorID() != 0 ){
	                                    if (error.getErrorID() == 41) {
	                                    	estimateErr = 29;
	                                    } else if (error.getErrorID() == 42) {
	                                    	estimateErr = 30;
	                                    }
	    	                		} else {
	    	        					// The error ID was already checked in the branch above, so
	    	        					// only a nonzero estimate matters here.
	    	        					if(error.getErrorID() == 0 && estimateSize != 0) {
	    	        						// transcoding needs twice the estimated size of free storage
	    	        						estimateErr = (((TheApp)getApplication()).isExternalStorageAvailableSizeOverRequiredSize((long)(estimateSize * 2)) ? 0 : 22);
	    	        						if(estimateErr == 0) {
		   		    	                		mTranscdThread = new Thread(new Runnable() {
		    				                		@Override
		    								        public void run() {
		    											isTranscodeObject = true;
		    				                        	mIsTranscodeEnd = false;
		    				                        	mTranscodeOutItem = null;
		    				    	                    EOSError dlerr = EOSCore.getInstance().getConnectedCamera().startTranscode(maEosItem.get(mItemPos), false, new EOSCamera.EOSCompleteOperationObject<EOSItem>() {
		    				    	                        public void handleComplete(EOSError error, EOSItem outTranscodeItem) {
		    				    	                        	mTranscodeExecute = true;
		    				    	                        	if(error.getErrorID() != 0) {
		    				    	                        		estimateErr = 24;
		    				    	                        	}
		    				    	                        }
		    				    	                    });
		    				    	                    if(dlerr.getErrorID() != 0) {
		    				    	                    	estimateErr = 24;
		    				    	                    }
		    				    	                    // Spins until mIsTranscodeEnd turns true or the
		    				    	                    // camera disconnects. A disconnect sets mfCancel so
		    				    	                    // the item loop stops after the join.
		    				    	                    while(!mIsTranscodeEnd) {
	                				                    	if (!((TheApp)getApplication()).isCameraConnected()) {
	                				                    		mfCancel = true;
	                				                    		break;
	                				                    	}
		    				    	                    }
		    								        }
		    				                	});
		    			                		
		   			                			mTranscdThread.start();
	    	        						}
	    	        					}
	    	                		}   	                    	
	    	                    }
	                        });
	    	        		// estimateErr is read as soon as the request call returns, so it
	    	        		// carries the callback's verdict only if the callback has run by this
	    	        		// point. A zero estimate leaves it 0 and starts no transcode, so the
	    	        		// item is saved untranscoded.
	    	        		err = estimateErr;
	                        if (err != 0)
	                        	setSaveError(err);
	                		
	                	}
                    	// Waits for the transcode thread so that mTranscodeOutItem and estimateErr
                    	// are settled before the item is judged and saved.
                    	if(isTranscodeObject) {
	    	        		try {
	    	        			mTranscdThread.join();
	    	        		} catch (InterruptedException e) {
	    	        			e.printStackTrace();
	    	        		}
                    	}
                		
	                	// check cancel button
	                	if (mfCancel)
	                		break;
	                	if (isCancelled()) {
	                    	mfCancel = true;
	                        err = 19;
	                        downloadCancelClickedProcedure();
	                        break;
	                	}

	                	if (err != 0) {
                            mFailedSaveCnt++;
	                	} else {
	    	        		EOSItem saveItem;
	    	        		// A transcoded item saves the transcode output, but downloadItem still
	    	        		// gets the source item as its third argument.
	    	        		if(isTranscodeObject) {
	    	        			saveItem = mTranscodeOutItem;
	    	        		} else {
	    	        			saveItem = maEosItem.get(i);
	    	        		}
	                		// download
	    	        		fileName.delete(0, fileName.length());
				            err = downloadItem(i, saveItem, maEosItem.get(i), fileName);
			                if (err == 0) {
			                	savedCnt++;
			                	// Successful paths are packed from index 0 by savedCnt, so any
			                	// null slots sit only at the tail. For example, with 4 items and
			                	// the 2nd failing, slots 0-2 are filled and slot 3 stays null.
			                	strFilePath[savedCnt -1] = new String(fileName);
			                	if(isMp4(strFilePath[savedCnt -1])) {
			                		strMimeType[savedCnt -1] = new String("movie/mp4");
			                	} else {
			                		strMimeType[savedCnt -1] = new String("image/jpeg");
			                	}
			                } else {
			                	setSaveError(err);
                            	String strPath = new String(fileName);
			                	File file = new File(strPath);
			                	file.delete();
			                	// 19 marks a cancel, so it is not counted as a failed save. The
			                	// partial file is deleted in either case.
			                	if (err != 19)
			                		mFailedSaveCnt++;
			                }

		                }
		            } 
	    	        
		            // register media
					int nFilePathCnt = 0;
					for (i=0; i < strFilePath.length; i++) {
						if(strFilePath[i] != null) {
							nFilePathCnt++;
						}
					}
					// Copies only the filled slots, because scanFile gets the path and MIME arrays
					// as parallel arrays of equal length.
					String strScanFilePath[] = new String[nFilePathCnt];
					String strScanMimeType[] = new String[nFilePathCnt];
					int index = 0;
					for (i=0; i < strFilePath.length; i++) {
						if(strFilePath[i] != null) {
							strScanFilePath[index] = strFilePath[i];
							strScanMimeType[index] = strMimeType[i];
							index++;
						}
					}
					if(strScanFilePath != null && strScanFilePath.length > 0) {
						try {
							MediaScannerConnection.scanFile(ThumbViewActivity.this, strScanFilePath, strScanMimeType, null);
						} catch (Exception e) {
							e.printStackTrace();
			            }
					}
				}
                
                // sleep thread
				if (err == 0) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
				
				// unlock
				if (((TheApp)getApplication()).isCameraConnected()) {
                    EOSCore.getInstance().getConnectedCamera().unlock(EOSCamera.EOSLockType.EOS_LOCK_TYPE_NOMAL);
                }
             }
            
            // From here on, queued progress runnables skip their UI updates, since the dialog may
            // already be dismissed.
            mIsFinishDoInBackgroundProc = true;
            // Returns the prioritised error from setSaveError, not the last per-item err.
            return mPriorityErr;
		}
		
		@Override
	    protected void onCancelled() {
			// Cancellation only drops the task reference. executePostProcessing does not run on
			// this path.
			mSaveToTask = null;
	    }
	    
		@Override
	    protected void onPostExecute(Integer inError) {
			executePostProcessing(inError);
			mSaveToTask = null;
	    }
	    
		/**
		 * Keeps the most important error across items. 22 outranks 29, and 29 outranks 30, so a
		 * later 29 or 30 never replaces a stored 22. Any other code, 101 included, replaces
		 * whatever is stored. The stored value becomes the task result.
		 */
		void setSaveError(int error) {
    		if(error == 22) { 
    			mPriorityErr = error;
    		} else if (error == 29) { 
    			if (mPriorityErr != 22)
    				mPriorityErr = error;
    		} else if (error == 30) { 
    			if (mPriorityErr != 22 &&
    				mPriorityErr != 29)
    				mPriorityErr = error;
    		} else if (error == 22) { 
    			if (mPriorityErr != 22 &&
    				mPriorityErr != 29 &&
    				mPriorityErr != 30)
    				mPriorityErr = error;
    		} else {
    			if (mPriorityErr != 0 && 
        			error == 101)
        			mPriorityErr = error;
    			else 
    				mPriorityErr = error;
    		}
    	}
    
        public void executePostProcessing(Integer inError) {
        	// isDoneFinishProc makes the post-processing run once. It is set only inside the
        	// connected-camera branch, so without a camera a later call runs the dismissal again.
        	if(!isDoneFinishProc) {
		    	// clear flag
        		if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
		    	}
		    	mfAsyncLinkOperation = false;

				// nTotal keeps the count from before the downloaded items are subtracted. The
				// geotag alerts are given that count.
				int nTotal = mnShareCount;
	    		if (EOSCore.getInstance().getConnectedCamera() != null) {
	    	    	mnShareCount -= m_nDownloadedCount;
			    	saveButtonParams(R.id.btn_thumb_delete);
			        Button saveBtn = (Button) findViewById(R.id.btn_thumb_delete);
			        saveBtn.setBackgroundResource(R.drawable.rating_btn_red2_non);
			       	saveBtn.setTextColor(Color.rgb(91, 91, 91));
			       	restoreButtonParams(R.id.btn_thumb_delete);
			        if(mnShareCount <= 0) {
				    	saveButtonParams(R.id.btn_thumb_download);
				        saveBtn = (Button) findViewById(R.id.btn_thumb_download);
				        saveBtn.setBackgroundResource(R.drawable.save_btn_non);
				       	saveBtn.setTextColor(Color.rgb(91, 91, 91));
				       	restoreButtonParams(R.id.btn_thumb_download);
			        }
	    	        mThumbListViewAdapter.notifyDataSetChanged();
			        updateTitleText4ShareMode();

			        if(mFailedSaveCnt > 0) {
			            // If only some items failed, a generic partial-failure alert is shown. If
			            // every selected item failed, the alert depends on the prioritised error.
			            if (mFailedSaveCnt != mSelectCnt) {
			                if(inError == 101) {
		                		// Geotag
		                		TheApp.displayAlertDialog4DeleteGeoTagFailure(ThumbViewActivity.this, nTotal);
			                } else {
			                	// In the foreground an alert dialog is shown, otherwise a toast.
			                	// Success is announced only by toast, and only in the background.
			                	if (TheApp.isForeground()) {
			                		TheApp.displayAlertDialog(ThumbViewActivity.this, 32);
			                	} else {
									showToast(ThumbViewActivity.this.getResources().getString(R.string.Message_UIAlert_SaveImageFailedParts));
			                	}
			                }
			            } else {
			                switch (inError) {
			                case 20:
			                	if (TheApp.isForeground()) {
			                		TheApp.displayAlertDialog(ThumbViewActivity.this, 10);
				                } else {
									showToast(ThumbViewActivity.this.getResources().getString(R.string.msg_cannot_writefile));
								}
			                    break;
			                case 22:
			                	if (TheApp.isForeground()) {
			                		TheApp.displayAlertDialog(ThumbViewActivity.this, 8);
				                } else {
				                	showToast(ThumbViewActivity.this.getResources().getString(R.string.Message_UIAlert_NoStorage));
								}
			                    break;
	        					case 29:
	    		                	if (TheApp.isForeground()) {
	                            		TheApp.displayAlertDialog(ThumbViewActivity.this, 4);
	    				            } else {
									showToast(ThumbViewActivity.this.getResources().getString(R.string.Message_UIAlert_LockedCard));
					    			}
				                    break;
			                case 30:
			                	if (TheApp.isForeground()) {
			                		TheApp.displayAlertDialog(ThumbViewActivity.this, 31);
				                } else {
									showToast(ThumbViewActivity.this.getResources().getString(R.string.Message_UIAlert_NotEnoughCard));
								}
			                    break;
			                case 101:
			                	// Geotag
			                	TheApp.displayAlertDialog4DeleteGeoTagFailure(ThumbViewActivity.this, nTotal);
		                        break;
		                    default:
		                    	if (TheApp.isForeground()) {
									TheApp.displayAlertDialog(ThumbViewActivity.this, 33);
				                } else {
									showToast(ThumbViewActivity.this.getResources().getString(R.string.Message_UIAlert_SaveImageFailedAll));
								}
		                        break;
			                }
			            }
					} else {
	                	if (!TheApp.isForeground()) {
							showToast(ThumbViewActivity.this.getResources().getString(R.string.Message_UIAlert_SaveImageSucceeded));
	                	}
					}
	
	    	        // reset flag
	    		    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        	
	        	
		    		isDoneFinishProc = true;

		            // Share mode is left only after an uncancelled run that brings the count to
		            // exactly 0.
		            if(!mfCancel) {
				    	if (mnShareCount == 0) {
		            		// Share Mode Child Top Change
				        	mnShareMode = 0;
				        	layoutShareMode();
						}
		            }
	    		}
        	}
        }
    	
        // async call SaveToFile's progress bar
        void setProgressXferRate(final int inProgress) {
    		if (progressDialog != null && mProgressXferRate != null) {
    			mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mProgressXferRate.getVisibility() == View.VISIBLE) {
							if (progressDialog != null)
								((TextView)progressDialog.findViewById(R.id.text_title)).setText(getResources().getString(R.string.PushImage_UILabel_SaveImageOnNow));
							
							mProgressXferRate.setProgress(inProgress);
						}
					}
    			});
        	}
        }
        
        
	    /**
	     * Mode 1 also shows the item thumbnail. Mode 3 counts the item as done on the primary bar,
	     * and mode 2 or higher counts it on the secondary bar. For example, with itemIndex 2, mode
	     * 2 shows "2/N" with primary 2 and secondary 3, while mode 3 shows "3/N" with both at 3.
	     */
	    void setXferProgress(final int mode, final int itemIndex,  final EOSItem eosItem) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if(!mIsFinishDoInBackgroundProc) {
				    	// set thumb image
			    		if (mode == 1) {
							Bitmap bmpThumb = ((TheApp)getApplication()).getItemThumbnail(eosItem);
							if(bmpThumb != null)
								((ImageView)progressDialog.findViewById(R.id.imageView)).setImageBitmap(bmpThumb);
			    		}
				    	
						// text setting
				    	((TextView)progressDialog.findViewById(R.id.text_progress)).setText(String.format("%d/%d",
						    		(mode == 3 ? (itemIndex + 1) : itemIndex), mProgressXferCount.getMax()));
				    	
				        // progress setting
				        mProgressXferCount.setProgress(mode == 3 ? (itemIndex + 1) : itemIndex);
				        mProgressXferCount.setSecondaryProgress(mode >= 2 ? (itemIndex + 1) : itemIndex);
			    		
			    		setDownloadDialogLayout();
					}
				}
			};
        	
			// Nothing is posted once the background work has finished, and the runnable checks the
			// flag again before it runs.
			if(!mIsFinishDoInBackgroundProc) {
				mHandler.post(runnable);
			}
    	}
    	
    	
	    // async call SaveToFile's progress bar
	    void setTranscodeProgressXferRate(final int inProgress, final EOSItem motoEosItem) {
    		if (progressDialog != null && mProgressXferRate != null) {
    			mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(!mIsFinishDoInBackgroundProc) {
							Bitmap bmpThumb = ((TheApp)getApplication()).getItemThumbnail(motoEosItem);
							if(bmpThumb != null) {
								((ImageView)progressDialog.findViewById(R.id.imageView)).setImageBitmap(bmpThumb);
							}
							if (mProgressXferRate.getVisibility() == View.VISIBLE) {
								((TextView)progressDialog.findViewById(R.id.text_title)).setText(getResources().getString(R.string.Common_UILabel_TranscodeOnNow));
								((TextView)progressDialog.findViewById(R.id.text_progress)).setText(String.format("%d/%d", mItemPos, mProgressXferCount.getMax()));
								// Transcode progress is drawn at half scale: 80 percent shows as
								// 40 on the 0 to 100 bar.
								mProgressXferRate.setProgress(inProgress / 2);
							}
						}
					}
    			});
        	}
        }

    } 
}
