package jp.co.fenrovex.ic.eos.eosremote;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import com.fenrovex.eos.EOSItemDatabase;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import jp.co.fenrovex.ic.eos.eosremote.aesdk_util.EOSItemUtil;

public class ThumbViewActivity extends Activity implements EOSEventListener {
    private static boolean DEBUG = false;
    private static String TAG = "ThumbViewActivity";
    private Paint m_captureTimeTextPaint = null;
    /**
     * mnDispListType is checked as 0 for list and otherwise grid; mnDispListLayout as 0 for
     * horizontal and otherwise vertical.
     */
    int mnDispListType = 1; // thumb 表示種別 0:リスト,1:グリッド
    int mnDispListLayout = 0; // thumb 表示位置 0:横並び,1:縦並び

    /**
     * Maps an item in the share group to the number drawn on its badge. Membership also lightens
     * creative-shot children and covers the item with white.
     */
    Map<EOSItem, Integer> mShareGroupListEx = new HashMap<EOSItem, Integer>();
    int mnShareMode = 0;

    private int m_padding = 0;
    Bitmap mbmpQuestion;
    Bitmap mbmpCheck;
    Bitmap mBmpGPS;
    Bitmap mbmpDownload;
    Bitmap mbmpResolution; //mp4用画質
    Bitmap mbmpNumber;
    /**
     * Its length caps how many creative-shot children are drawn around a parent.
     */
    private int[] mCreativeShotMultiAngle;
    private Paint m_creativePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    // サムネイルと、その上に重ねるアイコン類を描画するビュー
    class ThumbItemView extends View {
        /**
         * Draws one thumbnail with its shadow or creative-shot children, then its icons, share or
         * selection marks and the disabled mark. May overwrite rectIO with the drawn bounds.
         */
        private void drawListViewThumb(Canvas canvas, RectF rectIO, EOSItem eosItem, Bitmap bmpThumb, boolean isSupportedItem, String strItemMovieTime, int parentIndex) {
            // With no parameter for the item, nothing is drawn at all.
            AdditionalItemParameter param = ((TheApp) getApplication()).getItemParam(eosItem);
            if (param != null) {

                RectF rectP = null;
                RectF rectF = null;
                Matrix matrix = new Matrix();
                if (!isSupportedItem) {
                    // 再生できない時はDLなしでもアイコンを表示する。
                    bmpThumb = mbmpQuestion;
                }
                // rectP and rectF stay null without a bitmap, which skips the whole thumbnail
                // block below.
                if (bmpThumb != null) {
                    rectP = new RectF(0, 0, bmpThumb.getWidth(), bmpThumb.getHeight());
                    rectF = new RectF(rectIO);
                    Matrix.ScaleToFit stf = Matrix.ScaleToFit.CENTER;
                    // Creative shots always keep CENTER, whatever the list type or device.
                    if (!isCreativeShot(eosItem)) {
                        if (mnDispListType == 0) {
                            // This is 1.0 when width:height is 3:2. For example, a 300x200 bitmap
                            // gives 600/600 = 1.0 and fills the area. The 0.98 to 1.02 band
                            // accepts width/height from about 1.47 to 1.53.
                            float aspect = (bmpThumb.getWidth() * 2.0f) / (bmpThumb.getHeight() * 3.0f);
                            if (! MyUtilLib.isTabletDevice()) {
                                // スマホ(リスト表示&横並び)の場合はアスペクト比が2:3(0.98 < aspect < 1.02)の場合にFillで領域を満たす
                                if ((mnDispListLayout == 0) && (0.98 < aspect) && (aspect < 1.02)) {
                                    stf = Matrix.ScaleToFit.FILL;
                                } else {
                                    stf = Matrix.ScaleToFit.CENTER;
                                }
                            } else {
                                stf = Matrix.ScaleToFit.CENTER;
                            }
                        }
                    }
                    // rectIO is the caller's object, so the fitted bitmap bounds are written back
                    // into it in place.
                    matrix.setRectToRect(rectP, rectF, stf);
                    matrix.mapRect(rectP);
                    rectIO.set(rectP);
                }
                if (rectP != null && rectF != null) {
                    Matrix baseMatrix = new Matrix();
                    // The copy is taken before the parent scale at 251 is concatenated onto
                    // matrix, so every child starts from the unscaled fit matrix.
                    baseMatrix.set(matrix);

                    // 再生可能なら影を表示
                    if (isCreativeShot(eosItem) || !isSupportedItem) {
                        // クリエイティブショットは影なし

                    } else if (param.getSelect() == AdditionalItemParameter.SW_PARAM_ON) {
                        // 選択されている場合は影なし

                    } else {
                        // No shadow is drawn for creative shots, unsupported items or selected
                        // items (see the branches above).
                        float shadowRadious = MyUtilLib.scrDPI(2.0f);
                        // shadowRadious : 影のボケ量を指定する(0に近いほどボケ量が少ない)
                        BlurMaskFilter bmf = new BlurMaskFilter(shadowRadious, BlurMaskFilter.Blur.OUTER);
                        Paint shadowPaint = new Paint();
                        shadowPaint.setMaskFilter(bmf);

                        int shadowWidth = (int)(rectP.right - rectP.left);
                        int shadowHeight = (int)(rectP.bottom - rectP.top);

                        Bitmap shadowBmp= Bitmap.createBitmap(shadowWidth, shadowHeight, Bitmap.Config.ARGB_8888);
                        Canvas shadowCv = new Canvas(shadowBmp);
                        shadowCv.drawColor(Color.WHITE);
                        // With an OUTER blur mask, the extracted alpha holds only the blurred
                        // border around the white rectangle, not its inside.
                        Bitmap shadowAlphaBmp = shadowBmp.extractAlpha(shadowPaint, null);

                        // 影の色を指定する
                        Paint shadowColorPaint = new Paint();
                        // The shadow is opaque dark grey; the blur gives it its soft edge.
                        shadowColorPaint.setARGB(255, 16, 16, 16);

                        // Shifting up and left by the blur radius puts the blurred border around
                        // rectP.
                        canvas.drawBitmap(shadowAlphaBmp, rectP.left - shadowRadious, rectP.top - shadowRadious, shadowColorPaint);


                    }
                    // ParamのgroupIDからリストを取得し自分自身を除いた数をカウントする
                    if (isCreativeShot(eosItem)) {
                        if (eosItem != null) {
                            if (isCreativeShot(eosItem)) {
                                // 子一覧取得
                                // 向きを取得して下の処理で並び順を判断して縦と横を合成する

                                Configuration config = getResources().getConfiguration();
                                EOSCamera ec = EOSCore.getInstance().getConnectedCamera();
                                EOSItemDatabase itemDB = ec.getCameraItemDatabase();
                                List<EOSItem> childrenList = itemDB.getItemListGroup(eosItem.getGroupID());
                                // The parent is removed so the count covers only the other members
                                // of the group.
                                childrenList.remove(eosItem);
                                int nChildDrawCount = childrenList.size();
                                // No more children are drawn than mCreativeShotMultiAngle has
                                // entries; any extra group members are skipped.
                                if (nChildDrawCount > mCreativeShotMultiAngle.length) {
                                    nChildDrawCount = mCreativeShotMultiAngle.length;
                                }
                                Paint chidrenPaint = new Paint(m_creativePaint);
                                if (mShareGroupListEx.containsKey(eosItem)) {
                                    // Each channel is multiplied by 1 and then 0x88 is added,
                                    // clamped at 0xFF. A channel of 0x40 becomes 0xC8, so children
                                    // of an item in the share list are drawn lightened.
                                    chidrenPaint.setColorFilter(new LightingColorFilter(0xFFFFFF, 0xFF888888));
                                }
                                chidrenPaint.setDither(true);

                                // Children are drawn from the last position down to 1, so lower
                                // positions land on top of higher ones. The parent is drawn after
                                // the loop, on top of all of them.
                                for (int pos = nChildDrawCount; pos > 0; pos--) {
                                    EOSItem eosMemberItem = childrenList.get(pos-1);
                                    if (eosMemberItem != null) {
                                        if (eosMemberItem.getThumbnailPath() != null) {
                                            // アイテムごとのパラメータを取得
                                            AdditionalItemParameter chidrenParam = ((TheApp) getApplication()).getItemParam(eosMemberItem);
                                            Matrix mtx = null;
                                            Bitmap child = null;
                                            int idx = -1;

                                            // The cache slot depends on orientation, list type and
                                            // layout. Landscape keeps one slot per list type
                                            // whatever the layout. The getters here must pick the
                                            // same slot as the setters at 205, or the cache never
                                            // hits.
                                            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                // 縦向き/リスト表示/グリッド表示
                                                if (mnDispListType == 0) {
                                                    if (mnDispListLayout == 0) {
                                                        mtx = chidrenParam.getCreativePotraitListHorizontalMtx();
                                                        child = chidrenParam.getCreativePotraitListHorizontalBmp();
                                                    } else {
                                                        mtx = chidrenParam.getCreativePotraitListMtx();
                                                        child = chidrenParam.getCreativePotraitListBmp();
                                                    }
                                                    idx = chidrenParam.getCreativePotraitListParentIndex();
                                                } else {
                                                    if (mnDispListLayout == 0) {
                                                        mtx = chidrenParam.getCreativePotraitGridHorizontalMtx();
                                                        child = chidrenParam.getCreativePotraitGridHorizontalBmp();
                                                    } else {
                                                        mtx = chidrenParam.getCreativePotraitGridMtx();
                                                        child = chidrenParam.getCreativePotraitGridBmp();
                                                    }
                                                    idx = chidrenParam.getCreativePotraitGridParentIndex();
                                                }
                                            } else {
                                                // 横向き
                                                if (mnDispListType == 0) {
                                                    mtx = chidrenParam.getCreativeLandscapeListMtx();
                                                    child = chidrenParam.getCreativeLandscapeListBmp();
                                                    idx = chidrenParam.getCreativeLandscapeListParentIndex();
                                                } else {
                                                    mtx = chidrenParam.getCreativeLandscapeGridMtx();
                                                    child = chidrenParam.getCreativeLandscapeGridBmp();
                                                    idx = chidrenParam.getCreativeLandscapeGridParentIndex();
                                                }
                                            }
                                            // 共通の親indexかつ保持パラメータ以前のの場合は描画パラメータを利用
                                            if ((parentIndex == idx) && (chidrenParam.getCreativePos() == pos) && child != null && mtx != null) {
                                                RectF maxRect = getMaxSquerRect(child, rectIO);
                                                PointF point = getStartPoint(child, maxRect);
                                                canvas.drawBitmap(child, point.x, point.y, chidrenPaint);
                                            } else {
                                                BitmapFactory.Options options = new BitmapFactory.Options();
                                                // 割合で縮小する場合は "true" を指定
                                                options.inJustDecodeBounds = false;
                                                // options.inSampleSize : 縮小割合
                                                options.inSampleSize = 1;
                                                Bitmap childBmp = BitmapFactory.decodeFile(eosMemberItem.getThumbnailPath(), options);
                                                Bitmap creativeBmp = getItemThumbnail(eosMemberItem, childBmp);
                                                Matrix creativeMtx = new Matrix(baseMatrix);
                                                if (creativeBmp != null && creativeMtx != null) {
                                                    // Only the first decoded bitmap is kept; later
                                                    // decodes do not replace it.
                                                    if (chidrenParam.getBmpChild() == null) {
                                                        chidrenParam.setBmpChild(creativeBmp);
                                                    }
                                                    RectF maxRect = getMaxSquerRect(creativeBmp, rectIO);
                                                    Bitmap rotateBmp = getRotatedBitmap(maxRect, creativeBmp, creativeMtx, pos);

                                                    // The position is stored so the check at 184 can
                                                    // tell whether the cached bitmap was made for this
                                                    // slot.
                                                    chidrenParam.setCreativePos(pos);
                                                    if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                        // 縦向き/リスト表示/グリッド表示
                                                        if (mnDispListType == 0) {
                                                            if (mnDispListLayout == 0) {
                                                                chidrenParam.setCreativePotraitListHorizontalMtx(creativeMtx);
                                                                chidrenParam.setCreativePotraitListHorizontalBmp(rotateBmp);
                                                            } else {
                                                                chidrenParam.setCreativePotraitListMtx(creativeMtx);
                                                                chidrenParam.setCreativePotraitListBmp(rotateBmp);
                                                            }
                                                            chidrenParam.setCreativePotraitListParentIndex(parentIndex);
                                                        } else {
                                                            if (mnDispListLayout == 0) {
                                                                chidrenParam.setCreativePotraitGridHorizontalMtx(creativeMtx);
                                                                chidrenParam.setCreativePotraitGridHorizontalBmp(rotateBmp);
                                                            } else {
                                                                chidrenParam.setCreativePotraitGridMtx(creativeMtx);
                                                                chidrenParam.setCreativePotraitGridBmp(rotateBmp);
                                                            }
                                                            chidrenParam.setCreativePotraitGridParentIndex(parentIndex);
                                                        }
                                                    } else {
                                                        // 横向き
                                                        if (mnDispListType == 0) {
                                                            chidrenParam.setCreativeLandscapeListMtx(creativeMtx);
                                                            chidrenParam.setCreativeLandscapeListBmp(rotateBmp);
                                                            chidrenParam.setCreativeLandscapeListParentIndex(parentIndex);
                                                        } else {
                                                            chidrenParam.setCreativeLandscapeGridMtx(creativeMtx);
                                                            chidrenParam.setCreativeLandscapeGridBmp(rotateBmp);
                                                            chidrenParam.setCreativeLandscapeGridParentIndex(parentIndex);
                                                        }
                                                    }

                                                    PointF point = getStartPoint(rotateBmp, maxRect);
                                                    canvas.drawBitmap(rotateBmp, point.x, point.y, chidrenPaint);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // The parent is shrunk about the centre of rectP: to 80% in a vertical
                        // list, otherwise to 90%.
                        if (mnDispListType == 0) {
                            if (mnDispListLayout == 0) {
                                matrix.setConcat(matrix, getCenterScaleMatrix(rectP, 0.9f));
                            } else {
                                matrix.setConcat(matrix, getCenterScaleMatrix(rectP, 0.80f));
                            }
                        } else {
                            matrix.setConcat(matrix, getCenterScaleMatrix(rectP, 0.9f));
                        }
                        // 親は中央のポジションから描画
                        RectF maxRect = getMaxSquerRect(bmpThumb, rectIO);
                        Bitmap rotateBmp = getRotatedBitmap(maxRect, bmpThumb, matrix, 0);
                        PointF point = getStartPoint(rotateBmp, maxRect);
                        canvas.drawBitmap(rotateBmp, point.x, point.y, null);

                        // From here on the overlays use the rotated parent's bounds. The caller's
                        // rect keeps the value set at 82.
                        rectIO = new RectF(
                                point.x, point.y,
                                point.x + rotateBmp.getWidth(), point.y + rotateBmp.getHeight()
                        );

                    } else {
                        canvas.drawBitmap(bmpThumb, matrix, null);
                    }

                }

                // Overlays are always drawn in list mode. In grid mode they are drawn only when a
                // thumbnail exists or the item is unsupported.
                if (mnDispListType == 0 || bmpThumb != null || !isSupportedItem) {

                    // The copy is taken after any rebinding of rectIO, so the white fills cover
                    // the same area as the icons.
                    RectF fillFrameRect = new RectF(rectIO);

                    Bitmap fomatIcon = null;
                    if (eosItem.getGps() != null) {
                        // The GPS icon goes at the top left, inset by m_padding.
                        canvas.drawBitmap(mBmpGPS,(rectIO.left) + m_padding, (rectIO.top) + m_padding, null);
                    }

                    if (eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL) {
                        if (isRaw(eosItem.getItemName()) || isCrw(eosItem.getItemName())) {
                            fomatIcon = BitmapFactory.decodeResource(getResources(), R.drawable.item_raw);
                            // The RAW icon goes at the bottom left, inset by m_padding.
                            canvas.drawBitmap(fomatIcon,(rectIO.left)+m_padding, (rectIO.bottom)-fomatIcon.getHeight()-m_padding, null);
                        }

                    } else if (eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) {
                        int nOffsetY = m_padding;
                        // mov / mp4 / avi
                        if (isMp4(eosItem)) {
                            fomatIcon = BitmapFactory.decodeResource(getResources(), R.drawable.item_movie_mp4);
                        } else if (isMov(eosItem)) {
                            fomatIcon = BitmapFactory.decodeResource(getResources(), R.drawable.item_movie_mov);
                        } else {
                            fomatIcon = BitmapFactory.decodeResource(getResources(), R.drawable.item_movie_avi);
                        }
                        // The offset adds up from the bottom, so the quality badge sits above the
                        // format icon. With padding 4 and both icons 20 high, the format icon is
                        // at bottom-24 and the badge at bottom-48.
                        nOffsetY += fomatIcon.getHeight();
                        canvas.drawBitmap(fomatIcon,(rectIO.left)+m_padding, (rectIO.bottom)-nOffsetY, null);

                        if (bmpThumb != null && (isMp4(eosItem) || isMov(eosItem)) ) {

                            int resolution = EOSItemUtil.getNormalizeMovieImageQuality(eosItem);

                            if(resolution == -2130706433) {
                                mbmpResolution = BitmapFactory.decodeResource(getResources(), R.drawable.item_vga);
                            } else if (resolution == -2113929217) {
                                mbmpResolution = BitmapFactory.decodeResource(getResources(), R.drawable.item_qvga);
                            } else if (resolution == -1979711489) {
                                mbmpResolution = BitmapFactory.decodeResource(getResources(), R.drawable.item_hd);
                            } else if (resolution == -1895825409) {
                                mbmpResolution = BitmapFactory.decodeResource(getResources(), R.drawable.item_fullhd);
                            } else if (resolution == -1879048193) {
                                mbmpResolution = BitmapFactory.decodeResource(getResources(), R.drawable.detail_image_4k);
                            } else {
                                // An unmatched quality value leaves the field null, so no badge is
                                // drawn. The field is overwritten for every movie item.
                                mbmpResolution = null;
                            }

                            if (mbmpResolution != null) {
                                nOffsetY += m_padding;
                                nOffsetY += mbmpResolution.getHeight();
                                canvas.drawBitmap(mbmpResolution,(rectIO.left)+m_padding, (rectIO.bottom)-nOffsetY, null);
                                // Debug only: logs where the quality badge was placed.
                                if (ER4CC.isDEBUG()) {
                                    ER4CC.setOpt_debugLog(true, -257);
                                    //---------------
                                    StringBuilder strLog = new StringBuilder();
                                    strLog.append(String.format("[%s]bottom=%3f, bmpH=%2d, padd=%d", eosItem.getItemName(), rectIO.bottom, mbmpResolution.getHeight(), m_padding));
                                    ER4CC.putLogCat( (strLog.toString()) );
                                }
                            }
                        }

                        if (mnDispListType == 1) {
                            boolean isDrawText = true;
                            // On phones in a horizontal grid, the time text is skipped when the
                            // thumbnail is no wider than it is tall.
                            if((!MyUtilLib.isTabletDevice()) && (mnDispListLayout == 0) && (rectIO.width() <= rectIO.height())){
                                isDrawText = false;
                            }
                            Paint paintText = m_captureTimeTextPaint;
                            float px = (rectIO.right)-m_padding;
                            float py = (rectIO.bottom)-m_padding;

                            if( isDrawText && strItemMovieTime != null ){
                                // 文字列の表示位置
                                canvas.drawText(strItemMovieTime, px, py, paintText );
                            }
                        }
                    }
                    if (param.getDownloadStatus() == AdditionalItemParameter.SW_PARAM_ON) {
                        // The download mark goes at the top right.
                        canvas.drawBitmap(mbmpDownload, (rectIO.right - mbmpDownload.getWidth())-m_padding, rectIO.top + m_padding, null);
                    }

                    // The share-group marking takes precedence: a selected item in the share list
                    // shows the count, not the check mark.
                    if (mShareGroupListEx.containsKey(eosItem)) {
                        Paint paintBox = new Paint();
                        paintBox.setStyle(Paint.Style.FILL);
                        // Half-transparent white over the thumbnail.
                        paintBox.setColor(Color.argb(0x80,0xff,0xff,0xff));
                        // 下地に白
                        canvas.drawRect(fillFrameRect, paintBox);

                        canvas.drawBitmap(mbmpNumber, (rectIO.right - mbmpNumber.getWidth())-m_padding, (rectIO.bottom - mbmpNumber.getHeight())-m_padding, null);

                        // 数字
                        String strCount = String.valueOf(mShareGroupListEx.get(eosItem));
                        Paint paintText = new Paint();
                        paintText.setAntiAlias(true);
                        paintText.setTextSize( MyUtilLib.scrDPI(14) );
                        paintText.setColor(Color.WHITE);
                        paintText.setTextAlign(Paint.Align.CENTER);
                        // The count is centred 57% of the badge width in from the right edge and
                        // 42% of its height up from the bottom. For a 40x40 badge that is
                        // right-22.8 and bottom-16.8.
                        canvas.drawText(strCount, rectIO.right - (mbmpNumber.getWidth() * 0.57f), rectIO.bottom - (mbmpNumber.getHeight() * 0.42f), paintText);

                    } else if (param.getSelect() == AdditionalItemParameter.SW_PARAM_ON) {
                        Paint paintBox = new Paint();
                        paintBox.setStyle(Paint.Style.FILL);
                        paintBox.setColor(Color.argb(0x80,0xff,0xff,0xff));
                        // 下地に白
                        canvas.drawRect(fillFrameRect, paintBox);

                        // マーク表示
                        canvas.drawBitmap(mbmpCheck, (rectIO.right - mbmpCheck.getWidth())-m_padding, (rectIO.bottom - mbmpCheck.getHeight())-m_padding, null);

                    }

                    EOSCamera eosCamera = EOSCore.getInstance().getConnectedCamera();
                    boolean isSupportRawSave = false;
                    // Without a connected camera, RAW saving counts as unsupported, so in share
                    // mode 2 RAW items are disabled.
                    if (eosCamera != null) {
                        isSupportRawSave = eosCamera.getIsSupportRawSave();
                    } else {
                        if (DEBUG) {
                            Log.w(TAG, "isSupportRawSave 取得時 [ eosCamera == null ]");
                        }
                    }
                    StringBuffer  dispFileType = new StringBuffer();
                    ((TheApp) getApplication()).getFileTypeDescription(eosItem, dispFileType);
                    String fileExtension = new String(dispFileType);

                    // 共有モードで扱えないファイルかどうかを判定する
                    boolean isEnableItem;
                    // Mode 1 disables supported write-protected items. Mode 2 disables non-MP4
                    // movies, CRW files, and RAW files when RAW saving is unsupported. Creative
                    // shots never get the disabled overlay, whatever this result.
                    if ((mnShareMode == 1) && isSupportedItem && eosItem.getIsWriteProtect()) {
                        isEnableItem = false;
                    } else if ((mnShareMode == 2) && (eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) && !(isMp4(eosItem))) {
                        isEnableItem = false;
                    } else if ((mnShareMode == 2) && (fileExtension.equalsIgnoreCase("CRW"))) {
                        isEnableItem = false;
                    } else if ((mnShareMode == 2) && isRaw(eosItem.getItemName()) && (false == isSupportRawSave) ) {
                        isEnableItem = false;
                    } else {
                        isEnableItem = true;
                    }
                    // クリエイティブショットで判定がNGの場合は表示しない
                    if (isEnableItem || isCreativeShot(eosItem)) {
                    } else {
                        // 指定の際表示 ＆ クリア
                        Paint paintBox = new Paint();
                        paintBox.setStyle(Paint.Style.FILL);
                        paintBox.setColor(Color.argb(0x80,0xff,0xff,0xff));

                        // 下地に白
                        canvas.drawRect(fillFrameRect, paintBox);

                        // 禁止マークを追加
                        Paint paintLine = new Paint();
                        paintLine.setAntiAlias(true);
                        paintLine.setStyle(Paint.Style.STROKE);
                        paintLine.setStrokeWidth(2);
                        paintLine.setColor(Color.BLACK);

                        // The disabled mark is one diagonal line from the top-left to the
                        // bottom-right of the frame.
                        canvas.drawLine(fillFrameRect.left, fillFrameRect.top, fillFrameRect.right, fillFrameRect.bottom, paintLine);

                    }
                }
            }
        }
        /**
         * Returns the y offset of a text baseline: lineCount scaled by scrDPI plus the ascent, or
         * just the scaled value when no metrics are given.
         */
        private float getYoffset(int lineCount, Paint.FontMetrics fontMetrics)
       {
           float yoffset = 0;
               yoffset = MyUtilLib.scrDPI(lineCount);
               if (fontMetrics != null) {
                   // FontMetrics.ascent is negative, so subtracting it moves the baseline down by
                   // the text height above the baseline.
                   yoffset = yoffset - fontMetrics.ascent;
               }
           return yoffset;
       }

     }
}
