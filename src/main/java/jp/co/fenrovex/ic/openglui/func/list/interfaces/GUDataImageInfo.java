package jp.co.fenrovex.ic.openglui.func.list.interfaces;

import android.graphics.Bitmap;

/**
 * 画像情報
 */
public class GUDataImageInfo {

    // IOスレッドからのデータを信用するか、BMPを描画して画像キャッシュのデータとするか
    // で信用する場合にはfilePathに書き込むとリフレッシュ時にファイル情報を読み出す。
    // 信用しない場合にはbitmapImageに格納し画像処理中もそのビットマップを表示し続ける。
    public boolean isUIThreadFromLibrary = false;
    // ＵＩ側との整合性用の自由に使える領域
    public int   intDataFromLibrary;
    // ファイル名
    public String filePath = null;
    // 画像情報
    public Bitmap  bitmapImage = null;
    // 回転角度
    public int rotationAngle;
    // 画像データの長い方のサイズpixel　画像処理用
    public int  pixelSizeForLongSizeOnImage;
}
