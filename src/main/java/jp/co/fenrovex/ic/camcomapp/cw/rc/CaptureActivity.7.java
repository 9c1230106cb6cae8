package jp.co.fenrovex.ic.camcomapp.cw.rc;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.widget.ImageButton;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import jp.co.fenrovex.ic.eos.eosremote.ForDC_MyUtilLib;

/**
 * Base for capture screens. It reacts to camera events, the picture slide view and the release
 * button.
 */
public abstract class CaptureActivity extends Activity implements EOSEventListener,
            PictureViewSlideView.IPictureViewSlideView,
            CaptureReleaseButton.ICaptureReleaseButton
{
    /**
     * Shared by all instances, and logged as the current session ID beside the ID a request was
     * issued under.
     */
    private static AtomicInteger g_atomIntRCSessionID = new AtomicInteger();
    private Handler mHandler;

    private ForDC_TheApp m_app = null;
    private int m_nCount4onResume;

    Integer mnDispLivePreview;
    Integer mnDispThumbnaile;
    LivePreviewSurface mLivePreview = null;
    List<EOSItem> mEOSItemList = null;

    int mnSelectItemIndex;

    Bitmap mThumbButtonBitmapNormal = null;
    Bitmap mThumbButtonBitmapNormalOn = null;
    Bitmap mThumbButtonBitmapPush = null;
    Bitmap mThumbButtonBitmapPushOn = null;

    public enum AutoFocusMode {
        AF_MODE_NONE, // Do nothing.
        AF_MODE_AUTO_FOCUS
    }

    /**
     * mRequest* is set before a command is sent and copied to mCurrent* on success. On failure the
     * request is set back to the current value.
     */
    private AutoFocusMode mRequestAfMode;
    private AutoFocusMode mCurrentAfMode;

    private EOSCamera.EOSShootType mRequestShootType;
    private EOSCamera.EOSShootType mCurrentShootType;

    /**
     * Draws the frame icon stretched to the view size, then the thumbnail fitted inside it, dimmed
     * when in_nFilterAlphaBase > 0. This is done once with the normal icon and once with the on
     * icon.
     */
    private boolean createThumbButtonImage_makeBitmap(Point in_wh4View, Bitmap in_bmpThumb,
            int in_nResID4NormaIcon,
            int in_nResID4OnIcon,
            int in_nFilterAlphaBase,
            Bitmap[] out_arrbmp)
    {
        boolean bRet = false;

        final int nViewW = in_wh4View.x;
        final int nViewH = in_wh4View.y;
        // The caller's array needs room for two bitmaps: [0] for the normal state and [1] for the
        // on state. On any false return it is left unchanged.
        if( out_arrbmp == null || out_arrbmp.length < 2 ) {
            return bRet;
        }

        Bitmap bmpOn = null;

        // canvas 初期化
        Bitmap bmpCanvas = Bitmap.createBitmap(nViewW, nViewH, Bitmap.Config.ARGB_8888);
        if( bmpCanvas == null ) {
            return bRet;
        }
        Canvas canvas = new Canvas(bmpCanvas);

        final Resources res = super.getResources();
        Bitmap bmpImage = BitmapFactory.decodeResource(res, in_nResID4NormaIcon);
        if( bmpImage == null ) {
            return bRet;
        }

        // Frame描画エリア
        final Rect rectFrameBmp = new Rect(0, 0, bmpImage.getWidth(), bmpImage.getHeight());
        final RectF rectView = new RectF(0, 0, nViewW, nViewH);

        // Frame描画
        canvas.drawBitmap(bmpImage, rectFrameBmp, rectView, null);

        if( in_bmpThumb != null ) {
            final int nThumbW = in_bmpThumb.getWidth();
            final int nThumbH = in_bmpThumb.getHeight();
            // Thumbnail描画エリア
            final RectF rectThumb = new RectF(0, 0, nThumbW, nThumbH);
            final RectF rectViewInBox = new RectF(0, 0, nViewW, nViewH);
            // Leaves a margin of scrDPI(6) on each side so the frame stays visible around the
            // thumbnail; CENTER keeps the thumbnail's aspect ratio.
            rectViewInBox.inset(ForDC_MyUtilLib.scrDPI(6),
                    ForDC_MyUtilLib.scrDPI(6));

            // Matrix設定
            final Matrix matrix = new Matrix();
            matrix.setRectToRect(rectThumb, rectViewInBox, Matrix.ScaleToFit.CENTER);

            canvas.drawBitmap(in_bmpThumb, matrix, null);

            final int nFilterAlphaBase = in_nFilterAlphaBase;
            if( nFilterAlphaBase > 0 ) {
                createThumbButtonImage_makeBitmap_drawFilter(
                        matrix, nThumbW, nThumbH, nFilterAlphaBase, canvas);
            }

            // On状態の bitmap
            bmpOn = Bitmap.createBitmap(nViewW, nViewH, Bitmap.Config.ARGB_8888);
            Canvas canvasPush = new Canvas(bmpOn);

            bmpImage = BitmapFactory.decodeResource(res, in_nResID4OnIcon);
            if( bmpImage == null ) {
                return bRet;
            }
            canvasPush.drawBitmap(bmpImage, rectFrameBmp, rectView, null);

            // bmpPush変化点
            canvasPush.drawBitmap(in_bmpThumb, matrix, null);

            if( nFilterAlphaBase > 0 ) {
                createThumbButtonImage_makeBitmap_drawFilter(
                        matrix, nThumbW, nThumbH, nFilterAlphaBase, canvasPush);
            }
        }

        bRet = true;

        // Without a thumbnail no on-state frame is drawn, and both outputs are the same bitmap
        // object.
        if( bmpOn == null ) {
            bmpOn = bmpCanvas;
        }

        out_arrbmp[0] = bmpCanvas;
        out_arrbmp[1] = bmpOn;

        return bRet;
    }

    private void createThumbButtonImage_makeBitmap_drawFilter(Matrix in_matrix,
            int in_nThumbW, int in_nThumbH, int in_nFilterAlpha, Canvas io_canvas)
    {
        Paint paint = new Paint();
        paint.setARGB(in_nFilterAlpha, 0, 0, 0);
        RectF rectBitmap = new RectF(0, 0, in_nThumbW, in_nThumbH);
        // The mapped rect is the thumbnail's area on the canvas, so the black veil covers the
        // picture but not the frame.
        in_matrix.mapRect(rectBitmap);
        io_canvas.drawRect(rectBitmap, paint);
    }

    private void updateThumbButton()
    {
        // mEOSItemList must be set before this runs. An empty list shows the frame without a
        // thumbnail. Otherwise the last item is used, and the button is left as is while the
        // camera is disconnected or that thumbnail is not yet available.
        int nItemNum = mEOSItemList.size();
        if( nItemNum <= 0 ) {
            createThumbButtonImage(null);

            // UI bitmap updated
            updateThumbButtonImage();
        } else {
            EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
            if( eosCam != null && eosCam.isConnected() ) {
                EOSItem eosItem = mEOSItemList.get(nItemNum - 1);

                Bitmap bmpThumb = eosItem2ThumbBitmap(eosItem);
                if( bmpThumb != null ) {
                    // create thumbnail button image
                    createThumbButtonImage(bmpThumb);

                    // UI bitmap updated
                    updateThumbButtonImage();
                }
            }
        }
    }

    private void updateThumbButtonImage()
    {
        // There is nothing to show until the thumbnail bitmaps exist.
        if( mThumbButtonBitmapNormal == null ) {
            return;
        }

        ImageButton imgBtn = findViewById(R.id.capture_thumbnail_button);
        int icon_thumb = R.drawable.toolbaricon_back;
        // mnDispThumbnaile is unboxed here; a null value throws.
        if( mnDispThumbnaile == 0 ) {
            icon_thumb = R.drawable.toolbaricon_back;
        } else {
            icon_thumb = R.drawable.set_return;
        }
        imgBtn.setImageResource(icon_thumb);

        // サムネィルボタン背景更新
        final StateListDrawable d = new StateListDrawable();
        // StateListDrawable uses the first matching entry, so pressed and focused must stay before
        // enabled.
        if( mnDispThumbnaile == 0 ) {
            d.addState(new int[]{ android.R.attr.state_pressed },
                    new BitmapDrawable(mThumbButtonBitmapPush));
            d.addState(new int[]{ android.R.attr.state_focused },
                    new BitmapDrawable(mThumbButtonBitmapPush));
            d.addState(new int[]{ android.R.attr.state_enabled },
                    new BitmapDrawable(mThumbButtonBitmapNormal));
        } else {
            d.addState(new int[]{ android.R.attr.state_pressed },
                    new BitmapDrawable(mThumbButtonBitmapPushOn));
            d.addState(new int[]{ android.R.attr.state_focused },
                    new BitmapDrawable(mThumbButtonBitmapPushOn));
            d.addState(new int[]{ android.R.attr.state_enabled },
                    new BitmapDrawable(mThumbButtonBitmapNormalOn));
        }
        imgBtn.setBackgroundDrawable(d);
    }

    /**
     * Returns the thumbnail of the item, decoding it from the thumbnail file when needed.
     * If there is no thumbnail file yet, the item is queued for download and null is returned.
     * @return Thumbnail相当のBitmap、または null
     */
    private Bitmap eosItem2ThumbBitmap(EOSItem in_eosItem)
    {
        Bitmap bmpThumb = null;
        if( in_eosItem != null ) {
            AdditionalItemParameter param = m_app.getItemParam(
                    in_eosItem);

            bmpThumb = param.getThumb();
            // A null result is stored too, so a failed decode is tried again on the next call.
            if( bmpThumb == null ) {
                if( in_eosItem.getThumbnailPath() == null ) {
                    // no thumbnail file yet: queue it for download
                    if( in_eosItem.getItemSupport() != 2 ) {
                        addDownloadThumbnailList(in_eosItem);
                    }
                } else {
                    bmpThumb = getItemThumbnail(in_eosItem, null);

                    param.setThumb(bmpThumb);
                }
            }
        }

        return bmpThumb;
    }

    /**
     * Converts the orientation of the item to a rotation angle in degrees.
     */
    private int eosItem2RotationAsDeg(EOSItem in_eosItem)
    {
        int nRotate = 0;
        switch( in_eosItem.getOrientation() ) {  // Rotation of the picture.
        case 3:
            nRotate = 180;
            break;
        case 6:
            nRotate = 90;
            break;
        case 8:
            nRotate = 270;
            break;
        // Any orientation value other than 3, 6 or 8 gives 0, leaving the image unrotated.
        default:
            nRotate = 0;
            break;
        }
        return nRotate;
    }

    /**
     * @return rotated bitmap by iEosItem
     */
    private Bitmap eosItemDecodeResizeImage(EOSItem iEosItem)
    {
        // Decodes the item's MPF image scaled to fit within 1920x1280 and rotated by its
        // orientation. Returns null when there is no path or decoding fails.
        Bitmap bmpReturn = null;
        Bitmap bitmapOrg = null;
        Matrix matrix = null;
        int dwi = 0, dhi = 0;
        int owi = 0, ohi = 0;

        String strPath = iEosItem.getMpfPath();
        if (strPath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the bounds. An unreadable file leaves them non-positive,
            // and the method returns null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(strPath, options);
            if (options.outWidth > 0 && options.outHeight > 0) {
                owi = options.outWidth;
                ohi = options.outHeight;
                dwi = Math.min(1920, options.outWidth);
                dhi = Math.min(1280, options.outHeight);
                // Compares aspect ratios without division: a picture wider than the box keeps the
                // width and shrinks the height. Example: 6000x3000 gives 6000*1280 > 3000*1920, so
                // dhi = 3000*1920/6000 = 960.
                if ( owi * dhi > ohi * dwi ) {
                    dhi = ohi * dwi / owi;
                } else {
                    dwi = owi * dhi / ohi;
                }

                options.inJustDecodeBounds = false;
                // The source-to-target ratio is rounded up to a power of two with 0.01 slack and
                // capped at 8. Example: 6000x3000 into 1920x960 gives 3.125, so inSampleSize is 4
                // and the decode is 1500x750.
                float dSampleSize = Math.max(
                        (float)options.outWidth / dwi,
                        (float)options.outHeight / dhi);
                options.inSampleSize = (dSampleSize < 1.01) ? 1 :
                        (dSampleSize < 2.01) ? 2 :
                        (dSampleSize < 4.01) ? 4 :
                        8;
                try {
                    bitmapOrg = BitmapFactory.decodeFile(strPath, options);
                } catch(OutOfMemoryError e1) {
                    try {
                        options.inSampleSize *= 2;
                        bitmapOrg = BitmapFactory.decodeFile(strPath, options);
                    } catch(OutOfMemoryError e2) {
                        try {
                            options.inSampleSize *= 2;
                            bitmapOrg = BitmapFactory.decodeFile(strPath, options);
                        } catch(OutOfMemoryError e3) {
                            e3.printStackTrace();
                        }
                    }
                }

                if( bitmapOrg != null ) {
                    owi = bitmapOrg.getWidth();
                    ohi = bitmapOrg.getHeight();
                    dwi = Math.min(dwi, owi);
                    dhi = Math.min(dhi, ohi);

                    int nRotate = eosItem2RotationAsDeg(iEosItem);
                    // The matrix only rotates and the copy keeps the full decoded size, so dwi and
                    // dhi here only decide whether a copy is made at all.
                    if (nRotate != 0 || dwi != owi || dhi != ohi) {
                        matrix = new Matrix();
                        matrix.postRotate(nRotate);
                        Bitmap bitmap1 = Bitmap.createBitmap(bitmapOrg, 0, 0, owi, ohi, matrix, true);
                        if( bitmap1 != null ) {
                            bitmapOrg.recycle();
                            bitmapOrg = bitmap1;
                        }
                    }
                    bmpReturn = bitmapOrg;
                }
            }
        }
        return bmpReturn;
    }

    /**
     * @param iEosItem
     * @return false:  Not preview displayed item.
     */
    private boolean eosItemIsPreviewDisplayItem(EOSItem iEosItem)
    {
        boolean fDisplayed = false;
        // True only in display mode 2 when the item sits at mnSelectItemIndex; an item not in the
        // list (-1) never matches.
        if( mnDispThumbnaile == 2 ) {
            int nIndex = m_app.indexOfEOSItem(mEOSItemList, iEosItem);
            if( nIndex != -1 && nIndex == mnSelectItemIndex ) {
                fDisplayed = true;
            }
        }

        return fDisplayed;
    }

    /**
     * @return rotated thubnail bitmap
     * @see #eosItem2ThumbBitmap(EOSItem)
     */
    private Bitmap getItemThumbnail(EOSItem eosItem, Bitmap iThumb)
    {
        // Returns iThumb, or the decoded thumbnail file when iThumb is null, rotated by the item's
        // orientation. Returns null when decoding fails.
        Bitmap bmpReturn = null;
        Bitmap bitmapOrg = iThumb;
        if (bitmapOrg == null) {
            try {
                bitmapOrg = BitmapFactory.decodeFile(eosItem.getThumbnailPath());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                bitmapOrg = null;
            }
        }
        if (bitmapOrg != null) {
            Matrix matrix = new Matrix();
            int nRotate = eosItem2RotationAsDeg(eosItem);

            matrix.postRotate(nRotate);
            if( nRotate != 0 ) {
                bmpReturn = Bitmap.createBitmap(bitmapOrg,
                        0, 0,
                        bitmapOrg.getWidth(), bitmapOrg.getHeight(),
                        matrix, true);
                // When a bitmap is passed in and must be rotated, it is recycled here, so the
                // caller must not use iThumb afterwards.
                bitmapOrg.recycle();
            } else {
                bmpReturn = bitmapOrg;
            }
        }
        return bmpReturn;
    }

    /**
     * Asks the camera to switch shooting off. On any failure, immediate or reported later, the
     * request is restored and the call reposts itself with no delay. It retries until the app
     * reports the camera disconnected.
     */
    private void recoveryReleaseOperation()
    {
        if( m_app.isCameraConnected() ) {
            final EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
            mRequestShootType = EOSCamera.EOSShootType.EOS_SHOOT_TYPE_OFF;
            EOSError eosError = eosCam.shooting(
                    mRequestShootType, true, false,
                    new EOSCamera.EOSCompleteOperation() {
                        @Override
                        public void handleComplete(EOSError eosError)
                        {
                            if( eosError.getErrorID() == 0 ) {
                                mCurrentShootType = mRequestShootType;
                            } else {
                                mRequestShootType = mCurrentShootType;

                                mHandler.post(new Runnable() {
                                    public void run()
                                    {
                                        recoveryReleaseOperation();
                                    }
                                });
                            }
                        }
                    });

            if( eosError.getErrorID() != 0) {
                mHandler.post(new Runnable() {
                    public void run()
                    {
                        recoveryReleaseOperation();
                    }
                });
            }
        }
    }

    private void releaseCancel()
    {
        // Checking the request as well catches an operation still in flight.
        if( mRequestShootType != EOSCamera.EOSShootType.EOS_SHOOT_TYPE_OFF
                || mCurrentShootType != EOSCamera.EOSShootType.EOS_SHOOT_TYPE_OFF ) {
            recoveryReleaseOperation();
        }

        if( mRequestAfMode == AutoFocusMode.AF_MODE_AUTO_FOCUS
                || mCurrentAfMode == AutoFocusMode.AF_MODE_AUTO_FOCUS ) {
            autofocusOff();
        }
    }

    /**
     * Turns autofocus off; retries after 200 ms while the camera is busy.
     */
    private void autofocusOff()
    {
        if (EOSCore.getInstance().getConnectedCamera() == null) {
            return;
        }

        mRequestAfMode = AutoFocusMode.AF_MODE_NONE;
        EOSCore.getInstance().getConnectedCamera().autofocus(0, false,
                new EOSCamera.EOSCompleteOperation() {
                    @Override
                    public void handleComplete(EOSError eosError)
                    {
                        if (eosError.getErrorID() == 0) {
                            mCurrentAfMode = mRequestAfMode;

                        } else {
                            // restore
                            mRequestAfMode = mCurrentAfMode;
                            // Only error 129 (busy) is retried; any other error gives up.
                            if( eosError.getErrorID() == 129 ) {
                                mHandler.postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run()
                                            {
                                                autofocusOff();
                                            }
                                        },
                                        200L
                                );
                            }
                        }
                    }
                });
    }

    private void requestLvFinish(final boolean ifRetry,
            final int in_nRCSessionID4Cmd)
    {
        requestLvFinish__putLog_request(ifRetry, in_nRCSessionID4Cmd);
        final EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
        if( eosCam == null ) {
            requestLvFinish__putLog_camNotFound_requestCancel(ifRetry, in_nRCSessionID4Cmd);
            return;
        }
        if( eosCam.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC ) {
            // DC camera: nothing to finish while m_nCount4onResume is 0
            if( m_nCount4onResume == 0 ) {
                return;
            }
        }

        boolean isCameraSync = false;
        if( eosCam.getTypeOfCameraAppSyncUse()
                == EOSCamera.EOSCameraAppSyncUseType.EOS_CAMERA_APP_CONCURRENT_USE ) {
            isCameraSync = true;
        }

        // A session ID that changed since the command was issued cancels it, both here and before
        // each retry.
        if( !isSameSession(in_nRCSessionID4Cmd) ) {
            requestLvFinish__putLog_sessionChanged_requestCancel(ifRetry, in_nRCSessionID4Cmd);
            return;
        }

        final int nEvProcMode = getLiveViewRemoteState();
        eosCam.liveView(false,
                nEvProcMode,
                // getTypeOfCameraAppSyncUse() == EOS_CAMERA_APP_CONCURRENT_USE
                isCameraSync,
                false,
                new EOSCamera.EOSCompleteOperation() {
            @Override
            public void handleComplete(EOSError eosError) {
                // Success marks the live preview off and resets m_nCount4onResume, so a later
                // request for a DC camera returns early at the check above.
                if (eosError.getErrorID() == 0) {
                    putLog_noError(eosError);
                    mnDispLivePreview = 0;
                    CaptureActivity.this.m_nCount4onResume = 0;
                    if( mLivePreview != null ) {
                        mLivePreview.updateLivePreview();  // Update LiveView image.
                    }
                } else if (eosError.getErrorID() == 129) {
                    // Busy (129) is retried every 2000 ms only when ifRetry is set and the session
                    // is unchanged. The retry passes ifRetry=true, so it repeats until success,
                    // another error or a session change.
                    if( !ifRetry ) {
                        putLog_busyError_noRetry(eosError);
                    } else if( !isSameSession(in_nRCSessionID4Cmd) ) {
                        putLog_busyError_sessionChanged_retryCancel(eosError);
                    } else {
                        putLog_busyError_postRetry(eosError);
                        CaptureActivity.this.mHandler.postDelayed(new Runnable() {
                            public void run() {
                                requestLvFinish(true, in_nRCSessionID4Cmd);
                            }
                        }, 2000);
                    }

                } else {
                    putLog_otherError_noRetry(eosError);
                }
            }
            // The log helpers write only when RC4CW.isDEBUG() is true.
            private void putLog_noError(EOSError eosError) {
                if( RC4CW.isDEBUG() ) {
                    String strLog = String.format(
                            "■requestLvFinish()"
                            + " - [成功]ライブプレビューの表示を切る"
                            + " - [CmdSessionID, NowSessionID]=(%d, %d)\n",
                            in_nRCSessionID4Cmd, g_atomIntRCSessionID.get());
                    RC4CW.putLogCat(strLog);
                }
            }
            private void putLog_busyError_noRetry(EOSError eosError) {
                if( RC4CW.isDEBUG() ) {
                    String strLog = String.format(
                            "■requestLvFinish()"
                            + " - [BUSYエラー]リトライなし"
                            + " - [CmdSessionID, NowSessionID]=(%d, %d)\n",
                            in_nRCSessionID4Cmd, g_atomIntRCSessionID.get());
                    RC4CW.putLogCat(strLog);
                }
            }
            private void putLog_busyError_sessionChanged_retryCancel(EOSError eosError) {
                if( RC4CW.isDEBUG() ) {
                    String strLog = String.format(
                            "■requestLvFinish()"
                            + " - [BUSYエラー]セッションIDが変化したのでリトライ中止"
                            + " - [CmdSessionID, NowSessionID]=(%d, %d)\n",
                            in_nRCSessionID4Cmd, g_atomIntRCSessionID.get());
                    RC4CW.putLogCat(strLog);
                }
            }
            private void putLog_busyError_postRetry(EOSError eosError) {
                if( RC4CW.isDEBUG() ) {
                    String strLog = String.format(
                            "■requestLvFinish()"
                            + " - [BUSYエラー]リトライ(postDelayed(2000ms))"
                            + " - [CmdSessionID, NowSessionID]=(%d, %d)\n",
                            in_nRCSessionID4Cmd, g_atomIntRCSessionID.get());
                    RC4CW.putLogCat(strLog);
                }
            }
            private void putLog_otherError_noRetry(EOSError eosError) {
                if( RC4CW.isDEBUG() ) {
                    String strLog = String.format(
                            "■requestLvFinish()"
                            + " - [想定外エラー(0x%08x)]リトライなし"
                            + " - [CmdSessionID, NowSessionID]=(%d, %d)\n",
                            eosError.getErrorID(),
                            in_nRCSessionID4Cmd, g_atomIntRCSessionID.get());
                    RC4CW.putLogCat(strLog);
                }
            }
        });
    }

    private void requestLvFinish__putLog_request(boolean ifRetry, int in_nRCSessionID4Cmd)
    {
        if( RC4CW.isDEBUG() ) {
            String strLog = String.format(
                    "■requestLvFinish() - LiveView 終了要求 - retry=%b,"
                            + " [CmdSessionID, NowSessionID]=(%d, %d)\n",
                    ifRetry, in_nRCSessionID4Cmd, g_atomIntRCSessionID.get());
            RC4CW.putLogCat(strLog);
        }
    }

    private void requestLvFinish__putLog_camNotFound_requestCancel(boolean ifRetry, int in_nRCSessionID4Cmd)
    {
        if( RC4CW.isDEBUG() ) {
            String strLog = String.format(
                    "■requestLvFinish() - 接続中のカメラが存在しないのでリクエスト中止"
                      + " - retry=%b,"
                      + " [CmdSessionID, NowSessionID]=(%d, %d)\n",
                    ifRetry, in_nRCSessionID4Cmd, g_atomIntRCSessionID.get());
            RC4CW.putLogCat(strLog);
        }
    }

    private void requestLvFinish__putLog_sessionChanged_requestCancel(boolean ifRetry, int in_nRCSessionID4Cmd)
    {
        if( RC4CW.isDEBUG() ) {
            String strLog = String.format(
                    "■requestLvFinish() - セッションIDが変化したのでリクエスト中止"
                    + " - retry=%b,"
                    + " [CmdSessionID, NowSessionID]=(%d, %d)\n",
                    ifRetry, in_nRCSessionID4Cmd, g_atomIntRCSessionID.get());
            RC4CW.putLogCat(strLog);
        }
    }
}
