/*
 * Serves preview bitmaps and resized JPEGs from one shared instance. requestImage stores the
 * caller's callback on the instance. It then either starts a PreviewLoadTask or, while pendingTask
 * holds one, queues the request on it, so one task works through a stream of requests.
 * decodeRotatedImage reads a file and turns it upright through rotateAndCrop. resolveTargetSize
 * picks a size for the connected camera from its model and current quality, and resizeJpeg fits a
 * JPEG inside such a size through a native call.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.SettingValueSyncer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.fenrovex.ic.eos.eosremote.MyUtilLib;

/**
 * プレビュー画像生成プロセッサ — Singleton。
 */
public final class ImageProcessor {
    /** Singleton インスタンス。 */
    public static final ImageProcessor INSTANCE = new ImageProcessor();

    // ── 状態フラグ ──
    public boolean             initialized  = false;   // プロセッサ初期化済みフラグ

    // ── pending タスク ──
    public PreviewLoadTask     pendingTask            = null;

    // ── 受け渡し ──
    public PreviewCallback     callback       = null;
    public CameraItem          currentImage   = null;

    public ImageProcessor() {}

    // ── drawable リソースをビットマップに描画する ──
    public static Bitmap createBitmapFromDrawable(Context context, int resId) {
        // The bitmap takes the drawable's intrinsic size. A drawable without one reports -1, and
        // createBitmap then throws.
        Drawable drawable = context.getResources().getDrawable(resId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    // ── 初期化済みフラグを立てる ──
    public static void markInitialized() {
        ImageProcessor i = INSTANCE;
        if (!i.initialized) {
            i.initialized = true;
        }
    }

    // ── プレビュー画像の取得 ──
    /**
     * PreviewLoadTask に非同期処理（画像生成）を実行させる。
     * <p>
     * タスクが未生成なら生成して実行し、生成済みならリクエストを追加する。
     *
     * @param path ファイルパス
     * @param imageInfo プレビュー画像の情報
     * @param state リクエストの状態
     * @param listener リクエストに紐付ける参照
     * @param callback 処理の結果で戻すためのコールバック
     */
    public final void requestImage( String path, CameraItem imageInfo, int state, WeakReference listener, PreviewCallback callback ) {
        // Each call replaces the stored callback, so the instance holds only the most recent one.
        this.callback = callback;
        // The first request creates and runs a task. Later requests join its queue for as long as
        // pendingTask still holds it.
        if (pendingTask == null) {
            pendingTask = new PreviewLoadTask(this, path, imageInfo, state, listener);
            pendingTask.execute(null);
        } else {
            pendingTask.enqueue(path, imageInfo, state, listener);
        }
    }

    public static Bitmap rotateAndCrop(Bitmap bitmap, int orientation, int cropMode) {
        // When there is no rotation (orientation 3, 6 or 8) and cropMode is 0, the input object
        // itself is returned. decodeRotatedImage relies on that identity to decide whether to
        // recycle.
        if (orientation == 3 || orientation == 6 || orientation == 8 || cropMode != 0) {
            Matrix matrix = new Matrix();
            // Orientation 3 turns 180°, 6 turns 90° and 8 turns 270°. Any other value leaves the
            // matrix unrotated.
            if (orientation == 3) {
                matrix.postRotate(180);
            } else if (orientation == 6) {
                matrix.postRotate(90);
            } else if (orientation == 8) {
                matrix.postRotate(270);
            }
            // 切り抜き範囲の初期化
            int x = 0;
            int y = 0;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // The centred window is cut from the unrotated bitmap, then createBitmap applies the
            // rotation. For 6000×4000, mode 1 gives 4000×4000 at x=1000, mode 2 gives width 5333
            // at x=333, and mode 7 gives height 3375 at y=312; other modes keep the full frame.
            // Mode 2 needs width ≥ 4/3 of height, and mode 7 needs height ≥ 9/16 of width.
            // Otherwise the offset goes negative and createBitmap throws.
            if (cropMode != 1) {
                if (cropMode == 2) {
                    width = 4 * height / 3;
                    x = (bitmap.getWidth() - width) / 2; // 横の中央から切り抜き
                }
                else {
                    if (cropMode == 7) {
                        height = 9 * width / 16;
                        y = (bitmap.getHeight() - height) / 2; // 縦の中央から切り抜き
                    }
                }
            } else {
                width = height;
                x = (bitmap.getWidth() - width) / 2; // 横の中央から切り抜き
            }

            bitmap = Bitmap.createBitmap(bitmap, x, y, width, height, matrix, true);
        }
        return bitmap;
    }

    // 画像ファイルを読み込み、向きに合わせて回転したビットマップを返す
    // imageInfo : プレビュー画像データ
    // 戻り値    : 読み込んだビットマップ、失敗した場合は null
    public static Bitmap decodeRotatedImage(CameraItem imageInfo) {
        // The item's label is used as the file path. A null item, a null label, an undecodable
        // file or running out of memory each give null.
        Bitmap temp_bitmap = null;
        if (imageInfo != null && imageInfo.getLabel() != null) {
            try {
                // イメージ読み込み
                Bitmap bitmap = BitmapFactory.decodeFile(imageInfo.getLabel());
                if (bitmap != null) {
                    // 画像回転
                    temp_bitmap = rotateAndCrop(bitmap, imageInfo.getOrientation(), 0);
                    // The source is recycled only when a new bitmap was made, so the bitmap being
                    // returned is never freed here.
                    if (bitmap != temp_bitmap) {
                        // 元画像を解放
                        bitmap.recycle();
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return temp_bitmap;
    }

    public static SettingValueSyncer resolveTargetSize() {
        // With no camera the model id is taken as 0, which matches no case, so the base width
        // stays 1920.
        EOSCamera camera = EOSCore.instance.camera;

        // カメラ機種に応じた基準幅を決める
        int W = 1920;  // フォールバック
        switch (camera != null ? camera.modelId : 0) {
            case -2147482840:
                W = 2736; break;
            case -2147482619:
            case -2147482618:
            case -2147482616:
            case -2147482601:
            case 1042:
                W = 2400; break;
            case 57933824:
            case 58982400:
                W = 2304; break;
        }
        // 以下の機種は 1042 を除いて 1920 にする
        switch (camera != null ? camera.modelId : 0) {
            case -2147482591: case -2147482588: case -2147482584:
            case -2147482573: case -2147482571: case -2147482570: case -2147482569:
            case -2147482544: case -2147482541:
            case -2147482524: case -2147482523: case -2147482521: case -2147482520:
            case -2147482496: case -2147482495:
            case -2147482489: case -2147482479:
            case -2147482475: case -2147482474: case -2147482473: case -2147482472:
            case -2147482346: case -2147482345: case -2147482344: case -2147482301:
            case 1042:
            case 2049: case 2052: case 2053: case 2056:
            case 2065: case 2066:
            case 1073742360:
            case 1073742375:
                if (camera.modelId != 1042) {
                    W = 1920;
                }
                break;
        }
        // 基準幅に対応する高さ（0 は該当なし）
        int H = W == 1920 ? 1280 : W == 2304 ? 1536 : W == 2736 ? 1824 : W == 2400 ? 1600 : 0;

        // 現在の画質に一致する画像サイズがあれば、そのサイズを使う
        Object qualityValue = camera != null ? camera.getPropertyItem(256).getResult() : null;
        int quality = qualityValue instanceof Integer ? (Integer) qualityValue : 0;
        SettingValueSyncer imageSize = null;
        EOSCamera current = EOSCore.instance.camera;
        if (current != null) {
            AsyncResult imageData = current.availableImageData;
            if (imageData != null) {
                ArrayList list = (ArrayList) imageData.getValue();
                if (list != null) {
                    int size = list.size();
                    for (int n = 0; n < size; n++) {
                        EOSData.EOSAbailableImageData data = (EOSData.EOSAbailableImageData) list.get(n);
                        int type = data.imageQuality;
                        // 下位 16 ビットが 0xff0f なら最上位バイト、それ以外は 2 バイト目を画質として比較する
                        int code = (type & 0xffff) == 0xff0f ? (type & ~0xffffff) >> 24 : (type & 0xff00) >> 8;
                        if (code == quality) {
                            imageSize = new SettingValueSyncer(data.size.width, data.size.height, 3);
                            break;
                        }
                    }
                }
            }
        }
        if (imageSize != null) {
            W = imageSize.left;
            H = imageSize.top;
        }
        return new SettingValueSyncer(W, H, 3);
    }

    // ── resizeJpeg ──
    /**
     * Jpeg ファイルを縦横比を保ったままリサイズして書き出す。
     * <ol>
     *   <li>画像サイズ（ファイルから）を取得、ターゲットより大きければ縮小後のサイズを計算
     *       （小さい場合は縮小不要）</li>
     *   <li>JNI でリサイズ + 書き出し
     * </ol>
     *
     * 成功時は {@link ResizeResult#success} が true。
     */
    public static ResizeResult resizeJpeg(String inputPath, SettingValueSyncer maxSize, int rotation, String outputPath) {
        // Only success is ever set, and bitmap, item and listener stay null. Success is false on
        // bad input and also when nothing needs doing; in that case outputPath is not written.
        ResizeResult result = new ResizeResult();
        result.imageInfo = null;
        result.bitmap   = null;
        result.listenerRef = null;
        result.success  = false;
        if(inputPath == null) {
            return result;
        }
        if(maxSize.left <= 0 || maxSize.top <= 0) {
            return result;
        }

        // ── JNI でリサイズ + 書き出し ──
        int dstW = maxSize.left;
        int dstH = maxSize.top;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header bounds, so no pixel memory is allocated. An unreadable file leaves
        // non-positive sizes, and the result stays false.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(inputPath, options);
        int srcW = options.outWidth;
        int srcH = options.outHeight;
        // START リサイズ
        if (srcW > 0 && srcH > 0) {
            // ターゲットよりも大きい場合にリサイズする
            if (srcW > dstW || srcH > dstH) {
                // Cross-multiplying compares aspect ratios without division: a wider source is
                // bound by width, otherwise by height. Fitting 6000×3000 into 1920×1280: 7,680,000
                // > 5,760,000, so height = 1920·3000/6000 = 960. 6000×4000 ties, takes the else
                // branch and gives 1920×1280.
                if (srcW * dstH > srcH*dstW) {
                    dstH = (dstW * srcH) / srcW;
                } else {
                    dstW = (dstH * srcW) / srcH;
                }
            } else {
                // A source already inside the box keeps its own size and is never enlarged.
                dstW = srcW;
                dstH = srcH;
            }
            // 回転なし かつ サイズ一致の場合は処理しない
            if (rotation != 0 || (dstW != srcW || dstH != srcH)) {
                // A return of 0 from the native call counts as success, and any other value as
                // failure.
                if (MyUtilLib.resizeJpegJNI(inputPath, outputPath, dstW, dstH, rotation) == 0) {
                    result.success = true;
                } else {
                    result.success = false;
                }
            }
        }
        // END リサイズ
        return result;
    }
}
