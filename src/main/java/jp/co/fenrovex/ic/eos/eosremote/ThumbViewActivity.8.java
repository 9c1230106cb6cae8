package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import com.fenrovex.eos.EOSItemDatabase;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import jp.co.fenrovex.ic.camcomapp.share.util.LocaleUtil;

/*******************************************************************
 * リスト表示処理
 *******************************************************************/
public class ThumbViewActivity extends Activity implements EOSEventListener {

    private int[] mCreativeShotMultiAngle;

    int mnRowItemCount;

    /**
     * setItem holds this lock while filling the row entries.
     */
    Object drawLock = new Object();

    int mnDispListType = 1;
    int mnDispListLayout = 0;

    ThumbListViewAdapter mThumbListViewAdapter;



    /*******************************************************************
     * アイテム表示用View
     *******************************************************************/
    class ThumbItemView extends View {

        final int ITEM_TYPE_STILL = 1;
        final int ITEM_TYPE_MOVIE = 2;
        final int ITEM_TYPE_OTHER = 0;

        int mnViewType;
        int mnGroup;
        ThumbItemEntry[] mThumbItemEntry;

        int m_start_item = -1;
        float m_start_px = -1;
        float m_start_py = -1;
        int m_click_item = -1;

        //ThumbItemEntry
        class ThumbItemEntry {

            int mnItem;
            Boolean mfSupported;
            Bitmap mbmpThumb;
            RectF mrcThumb;
            int mnItemType;
            String mstrItemName;
            String mstrItemFormat;
            String mstrItemDate;
            String mstrItemAv;
            String mstrItemTv;
            String mstrItemISO;
            String mstrItemExp;
            String mstrItemRaring;
            String mstrItemMovieTime;
        }

        //初期化
        public ThumbItemView(Context context) {
            super(context);

            // 編集時は何もしない
            if (isInEditMode()) {
                // In edit mode mThumbItemEntry stays null, which setItem checks for.
                return;
            }

            initial();
        }

        public ThumbItemView(Context context, AttributeSet attrs) {
            super(context, attrs);

            // 編集時は何もしない
            if (isInEditMode()) {
                return;
            }

            initial();
        }

        private void initial() {
            mnViewType = 0;
            mnGroup = -1;

            // The row size is read once at construction; setItem ignores this view if it later
            // differs.
            mThumbItemEntry = new ThumbItemEntry[mnRowItemCount];
            for (int i = 0; i < mnRowItemCount; i++) {
                mThumbItemEntry[i] = new ThumbItemEntry();
            }

            clearItem();
        }

        public void clearItem() {
            mnViewType = 0;
            mnGroup = -1;
            // With a row size of 0 there are no entries to reset.
            if (mnRowItemCount != 0) {
                for (int i = 0; i < mnRowItemCount; i++) {
                    mThumbItemEntry[i].mnItem = -1;
                    mThumbItemEntry[i].mfSupported = true;
                    mThumbItemEntry[i].mbmpThumb = null;
                    mThumbItemEntry[i].mrcThumb = null;
                    mThumbItemEntry[i].mnItemType = -1;
                    mThumbItemEntry[i].mstrItemName = "";
                    mThumbItemEntry[i].mstrItemFormat = "";
                    mThumbItemEntry[i].mstrItemDate = "";
                    mThumbItemEntry[i].mstrItemTv = "";
                    mThumbItemEntry[i].mstrItemAv = "";
                    mThumbItemEntry[i].mstrItemISO = "";
                    mThumbItemEntry[i].mstrItemExp = "";
                    mThumbItemEntry[i].mstrItemRaring = "";
                }
            }
        }

        //アイテム設定
        public void setItem(int inGroup, int inItemIndex, int inItemCount) {
            synchronized (drawLock) {

                // mnGroup is updated even when the checks below return early.
                mnGroup = inGroup;

                if(mThumbItemEntry == null) {
                    return;
                }

                // If the row size changed after this view was built, the row is left untouched
                // rather than indexing past the array.
                if (mnRowItemCount != mThumbItemEntry.length) {
                    return;
                }

                int i;
                int j;
                for (i = 0; i < mnRowItemCount; i++) {
                    // Slot i shows item inItemIndex + i, and slots past inItemCount get -1 for
                    // empty. With 4 per row, index 8 and count 3, that gives 8, 9, 10, -1.
                    mThumbItemEntry[i].mnItem = i < inItemCount ? inItemIndex + i : -1;
                }

                for (i = 0; i < mnRowItemCount; i++) {
                    EOSItem item = null;
                    int iIndex = mThumbItemEntry[i].mnItem;
                    if (iIndex != -1) {
                        item = getEOSItem(inGroup, iIndex);
                        if (item != null) {
                            requestDownloadThumbnail(item);
                        }
                    }

                    setItemParameter(item, mThumbItemEntry[i]);

                    if ((item != null) && isCreativeShot(item)) {
                        EOSCamera eosCamera = EOSCore.getInstance().getConnectedCamera();
                        EOSItemDatabase db = eosCamera.getCameraItemDatabase();
                        List<EOSItem> memberList = db.getItemListGroup(item.getGroupID());
                        // The item itself was already requested above; only the other members of
                        // its group are added here.
                        memberList.remove(item);
                        for (j = 0; j < memberList.size(); j++) {
                            EOSItem eosItem = memberList.get(j);
                            requestDownloadThumbnail(eosItem);
                        }
                    }
                }
            }
        }

        private void requestDownloadThumbnail(final EOSItem item) {
            // 2: 非対応アイテム
            if ((item.getItemSupport() != 2)
                    &&
                    (item.getDownloadStateThumbnail() == EOSItem.DownloadState.EOS_DOWNLOAD_STATE_NONE)){
                if (((TheApp)getApplication()).isCameraConnected()) {

                    EOSCamera eosCamera = EOSCore.getInstance().getConnectedCamera();
                    eosCamera.downloadThumbnail(item, false, new EOSCamera.EOSCompleteOperation() {
                        @Override
                        public void handleComplete(EOSError error) {

                            // The list is refreshed only when the download reports a non-zero
                            // error.
                            if (error.getErrorID() != 0)
                            {
                                if (mThumbListViewAdapter != null) {
                                    mThumbListViewAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            }
        }

        //アイテムパラメータ設定
        private void setItemParameter(EOSItem item, ThumbItemEntry entryBox) {
            Bitmap bmp = null;
            boolean fSupported = true;

            // With a null item only mfSupported (true) and the bitmap (null) are written; the
            // strings keep the values from the previous item.
            if (item != null) {
                if (item.getItemSupport() != 2) {
                    fSupported = true;
                } else {
                    fSupported = false;
                }

                if (fSupported) {
                    AdditionalItemParameter iParam = ((TheApp)getApplication()).getItemParam(item);
                    if (iParam != null) {
                        bmp = iParam.getThumb();
                        // A thumbnail read from the path is cached in iParam so later rows reuse
                        // it.
                        if ((bmp == null) && (item.getThumbnailPath() != null)) {
                            bmp = getItemThumbnail(item, null);
                            if (bmp != null) {
                                iParam.setThumb(bmp);
                            }
                        }
                    }
                }

                //動画時間表示処理
                if (item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL) {
                    entryBox.mstrItemMovieTime = "";
                } else {
                    entryBox.mstrItemMovieTime = item.getMovieDuration();
                    entryBox.mstrItemMovieTime = (entryBox.mstrItemMovieTime == null) ? "" : entryBox.mstrItemMovieTime;
                }

                //種別
                entryBox.mnItemType = (item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL) ? ITEM_TYPE_STILL : ((item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) ? ITEM_TYPE_MOVIE : ITEM_TYPE_OTHER);

                //ファイル名
                String strFileName = item.getItemName();
                // Everything from the last dot on is dropped, e.g. IMG_0001.JPG becomes IMG_0001,
                // so the name must contain a dot.
                entryBox.mstrItemName = strFileName.substring(0, strFileName.lastIndexOf('.')); //拡張子を切り捨て

                //ファイルフォーマット
                StringBuffer type = new StringBuffer();
                ((TheApp)getApplication()).getFileTypeDescription(item, type);
                entryBox.mstrItemFormat = new String(type);

                //取り込み日時
        	Date date = item.getShootingTime();
        	if( date != null ) {
        		// 撮影日時は UTC として整形する
        		Calendar calendar = Calendar.getInstance( TimeZone.getTimeZone( "UTC" ));
        		// Formatting in UTC puts the stored millis into digits with no device-zone offset,
        		// before the locale-specific reordering.
        		calendar.setTimeInMillis( date.getTime() );
        		
            	SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        		sf.setTimeZone( calendar.getTimeZone() );
        		
        		String strDate = sf.format( calendar.getTime() );
        		strDate = LocaleUtil.getLocaledCaptureDate( strDate );
            	entryBox.mstrItemDate = strDate;
        	} else {
            	entryBox.mstrItemDate = "";
        	}
                
                //TV値
                entryBox.mstrItemTv = item.getTv();

                //AV値
                entryBox.mstrItemAv = item.getAv();

                //ISO値
                entryBox.mstrItemISO = item.getISO();

                //露出補正値
                entryBox.mstrItemExp = item.getExpComp();

                //評価
                String strRating = "";
                switch (item.getRating()) {
                    case EOS_RATING_VALUE_NONE:
                        strRating = "";
                        break;
                    case EOS_RATING_VALUE_1:
                        strRating = getResources().getString(R.string.rarting_1);
                        break;
                    case EOS_RATING_VALUE_2:
                        strRating = getResources().getString(R.string.rarting_2);
                        break;
                    case EOS_RATING_VALUE_3:
                        strRating = getResources().getString(R.string.rarting_3);
                        break;
                    case EOS_RATING_VALUE_4:
                        strRating = getResources().getString(R.string.rarting_4);
                        break;
                    case EOS_RATING_VALUE_5:
                        strRating = getResources().getString(R.string.rarting_5);
                        break;
                }
                entryBox.mstrItemRaring = strRating;

                // Exposure values apply only to stills; for other types they end up as empty
                // strings below.
                if (item.getItemType() != EOSItem.ItemType.EOS_ITEM_TYPE_STILL) {
                    entryBox.mstrItemTv = null;
                    entryBox.mstrItemAv = null;
                    entryBox.mstrItemISO = null;
                    entryBox.mstrItemExp = null;
                }
                entryBox.mstrItemName = (entryBox.mstrItemName == null) ? "" : entryBox.mstrItemName;
                entryBox.mstrItemFormat = (entryBox.mstrItemFormat == null) ? "" : entryBox.mstrItemFormat;
                entryBox.mstrItemDate = (entryBox.mstrItemDate == null) ? "" : entryBox.mstrItemDate;
                entryBox.mstrItemTv = (entryBox.mstrItemTv == null) ? "" : entryBox.mstrItemTv;
                // The F prefix is added only when an aperture value exists, e.g. 5.6 gives F5.6
                // and null gives an empty string.
                entryBox.mstrItemAv = (entryBox.mstrItemAv == null) ? "" : "F" + entryBox.mstrItemAv;
                entryBox.mstrItemISO = (entryBox.mstrItemISO == null) ? "" : entryBox.mstrItemISO;
                entryBox.mstrItemExp = (entryBox.mstrItemExp == null) ? "" : entryBox.mstrItemExp;
                entryBox.mstrItemRaring = (entryBox.mstrItemRaring == null) ? "" : entryBox.mstrItemRaring;
            }
            entryBox.mfSupported = fSupported;
            entryBox.mbmpThumb = bmp;
        }

        //BITMAP描画開始位置取得
        private PointF getStartPoint(Bitmap inBmp, RectF inRect)
        {
            PointF pfStartPt = new PointF();

            float w;
            float h;
            // Offsets go negative when the bitmap is larger than the rect, so drawing then starts
            // left of or above it.
            w = ((inRect.right - inRect.left) - inBmp.getWidth()) / 2;
            h = ((inRect.bottom - inRect.top) - inBmp.getHeight()) / 2;

            pfStartPt.x = inRect.left + w;
            pfStartPt.y = inRect.top + h;

            return pfStartPt;
        }

        private RectF getMaxSquerRect(Bitmap inBitmap, RectF inRc)
        {
            RectF rc = new RectF(inRc);

            float fW = (rc.right - rc.left);
            float fH = (rc.bottom - rc.top);

            // In layout 0 a portrait or square bitmap always widens the rect by (fH - fW)/2 per
            // side; if the rect is wider than tall, blank is negative and the width shrinks to the
            // height.
            if ((mnDispListLayout == 0) &&
                    (inBitmap.getWidth() <= inBitmap.getHeight())) {
            	float blank = (fH - fW)/2;
            	rc.left -= blank;
            	rc.right += blank;
            } else if (fW < fH) {
                float blank = (fH - fW)/2;
                rc.left -= blank;
                rc.right += blank;
            } else if (fW > fH) {
                float blank = (fW - fH)/2;
                rc.top -= blank;
                rc.bottom += blank;
            }
            return rc;
        }

        //回転用マトリクス取得
        private Matrix getCenterRotateMatrix(RectF rect, float rotate) {

            float srcW = rect.right - rect.left;	//回転前幅
        	float srcH = rect.bottom - rect.top;	//回転前高さ

        	float half_dstW;	//回転後幅
        	float half_dstH;	//回転後高さ

        	float base = (srcW / 2);
        	float hei = (srcH / 2);
        	double theta = (rotate / 180) * Math.PI;

        	// These are twice the rotated centre. With 90 degrees on 100x60 the centre (50,30)
        	// goes to (-30,50), and the translate of (80,-20) brings it back to (50,30).
        	half_dstW = (float) (srcW * Math.cos(theta) - srcH * Math.sin(theta));
        	half_dstH = (float) (srcW * Math.sin(theta) + srcH * Math.cos(theta));

        	half_dstW /= 2;
        	half_dstH /= 2;

        	Matrix matrix = new Matrix();
    		matrix.postRotate(rotate);//回転

        	matrix.postTranslate(base - half_dstW, hei - half_dstH);//補正

        	return matrix;
        }

        //縮小用マトリクス取得
        private Matrix getCenterScaleMatrix(RectF rect, float ratio) {

            float srcW = rect.right - rect.left;	//幅
            float srcH = rect.bottom - rect.top;	//高さ

            // For a 100-wide rect at 0.9, delW ends as 5, and the shift is 4.05 with ratio squared
            // or 4.5 with ratio once.
            float delW = srcW - (srcW * ratio);
            float delH = srcH - (srcH * ratio);

        	delW /= 2;
            delH /= 2;

        	Matrix matrix = new Matrix();
        	matrix.postScale(ratio, ratio);//縮小

            if (mnDispListLayout == 0) {
                if (srcW > srcH) {
                    matrix.postTranslate(delW * ratio * ratio, delH * ratio * ratio);//補正
                } else {
                    matrix.postTranslate(delW * ratio, delH * ratio);//補正
                }
            } else {
                matrix.postTranslate(delW * ratio * ratio, delH * ratio * ratio);//補正
            }

            return matrix;
        }

        //回転済みBitmap取得(repeatCount > 0 の場合は黒画素を透過にする)
        private Bitmap getRotatedBitmap(RectF baseRect, Bitmap srcBMP, Matrix mtx, int repeatCount) {
        	Bitmap dstBMP = null;
        	try{
        		int width = srcBMP.getWidth();				//画像横幅
        		int height = srcBMP.getHeight();			//画像縦幅
	            int[] intArgb = new int[width * height];	//int配列

	            srcBMP.getPixels(intArgb, 0, width, 0, 0, width, height);	//int配列取得

	            RectF resultRect = null;
	            RectF canonRect = null;
            	//マイナス値対策
        		for (int i = 0; i < (width * height); i++) {
        			// Clears the lowest alpha bit of every source pixel, so opaque 0xFF... becomes
        			// 0xFE.... No source pixel can then equal 0xFF000000, and the later
        			// black-to-transparent pass touches only pixels that are exactly opaque black
        			// after the transform.
        			intArgb[i] &= 0xFEFFFFFF;
        		}

        		//回転前処理を行う
                Bitmap dstBase = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                dstBase.eraseColor(Color.argb(0x00, 0x00, 0x00, 0x00));
                dstBase.setPixels(intArgb, 0, width, 0, 0, width, height);

                int multiAngle = 0;
	            if (repeatCount > 0) {
	            	// repeatCount is 1-based here, so it must not exceed the length of
	            	// mCreativeShotMultiAngle; the looked-up value is the rotation in degrees
	            	// passed on to setDrawSize.
	            	multiAngle = mCreativeShotMultiAngle[repeatCount - 1];//マルチアングルインデックスは0開始
	            }

        		setDrawSize(dstBase, mtx, baseRect, resultRect, canonRect, multiAngle);

                // The source region is one pixel short in each direction, e.g. a 100x80 bitmap is
                // drawn from its 99x79 top-left part.
                dstBMP = Bitmap.createBitmap(dstBase, 0, 0, dstBase.getWidth() - 1, dstBase.getHeight() - 1 , mtx, true);
                // With repeatCount 0 the transformed bitmap is returned as is, without the
                // black-to-transparent pass.
                if (repeatCount == 0) {
                	return dstBMP;
                }

                width = dstBMP.getWidth();
    	        height = dstBMP.getHeight();
	            intArgb = new  int[width * height];

	            //回転後のBitmapを取得
	            dstBMP.getPixels(intArgb, 0, width, 0, 0, width, height);//int配列取得

	            for(int y = 0; y < height; y++){
	            	for(int x = 0; x < width; x++){
	            		// Only an exact opaque black match is cleared; near-black pixels, or any
	            		// with lower alpha, stay.
	            		if (intArgb[x + y * width] == 0xFF000000) {
	            			intArgb[x + y * width] = 0x00000000;
	            		}
	                }
	            }

	            dstBase = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

	            //Bitmap生成
                dstBase.eraseColor(Color.argb(0x00, 0x00, 0x00, 0x00));
	            dstBase.setPixels(intArgb, 0, width, 0, 0, width, height);	//int配列設定

	            return dstBase;
        	}catch (Exception e) {
        		e.printStackTrace();
        	} catch (java.lang.Error e) {
				e.printStackTrace();
			}
	    	return null;
        }

        //BITMAP描画用マトリクス設定(拡縮・回転)
        private void setDrawSize(Bitmap srcMap, Matrix mtx, RectF baseRect, RectF resultRect, RectF canonRect, float rotateValue) {

	        RectF rctSrc = null;
	        RectF memberRect = null;

	        float srcW = 0;//横幅
	        float srcH = 0;//高さ

	        if (srcMap != null) {
		        srcW = (float)srcMap.getWidth();
		        srcH = (float)srcMap.getHeight();

		        rctSrc     = new RectF(0, 0, srcW, srcH);
		        memberRect = new RectF(baseRect);
	
	        	// CENTER keeps the aspect ratio, and mapRect turns rctSrc into the fitted area,
	        	// e.g. 160x120 into a 100x100 base gives 100x75 at y 12.5.
	        	mtx.setRectToRect(rctSrc, memberRect, Matrix.ScaleToFit.CENTER);

		        mtx.mapRect(rctSrc);

		        if (mnDispListType == 0) {
		        	if (mnDispListLayout == 0) {
			           	// setConcat(mtx, X) applies X before the existing fit, so the scale and
			           	// the rotation act on rctSrc-sized coordinates. The ratio is 0.8 only for
			           	// list type 0 with a non-zero layout, otherwise 0.9.
			           	mtx.setConcat(mtx, getCenterScaleMatrix(rctSrc, 0.9f)); //縮小
		        	} else {
		        		mtx.setConcat(mtx, getCenterScaleMatrix(rctSrc, 0.8f)); //縮小
		        	}
		        } else {
		           	mtx.setConcat(mtx, getCenterScaleMatrix(rctSrc, 0.9f)); //縮小
		        }

		        // Rotation is combined last, so it is applied first and the scale and fit follow.
		        mtx.setConcat(mtx, getCenterRotateMatrix(rctSrc, rotateValue));//回転
	        }
        }
    }



}
