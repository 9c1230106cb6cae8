/*
 * Static helpers that decide which camera items may be downloaded and hand the copy itself to
 * TheApp. The name checks use case-insensitive regular expressions. isDownloadSupportItem joins
 * the item type, the MP4 name check, the app's support status and the app's file-type description
 * into one answer.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import com.fenrovex.eos.EOSItem;

import java.io.File;

/***************************************************************************************
 * イメージファイルダウンロード関連のクラス
 **************************************************************************************/
public class DownloadUtil
{
    // JPEGファイル判定メソッド
    public static boolean isJpeg(String strFilePath)
    {
        // The pattern only needs the extension somewhere in the path. So "a.JPG.tmp" passes, while
        // "a.jpeg" fails because ".jpe" is not followed by "g".
        return strFilePath.matches(".*\\.[jJ][pP][gG].*");
    }

    // MP4ファイル判定メソッド
    public static boolean isMp4(String strFilePath)
    {
        return strFilePath.matches(".*\\.[mM][pP]4.*");
    }

    public static boolean isMp4(EOSItem eosItem)
    {
        return (eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) && isMp4(eosItem.getItemName());
    }


    // ファイル転送メソッド
    public static int copyFile(TheApp app, EOSItem srcEosItem, File srcPath, File destPath)
    {
        int err = app.copyFile(srcEosItem, srcPath, destPath, null);
        return err;
    }


    // ダウンロード可能ファイル判定メソッド
    public static boolean isDownloadSupportItem(TheApp app, EOSItem eosItem)
    {
        // The description is filled into the buffer before the type is checked. Among supported
        // stills and MP4 movies, only the text "CRW", in any case, is turned away.
        StringBuffer dispFileType = new StringBuffer();
        app.getFileTypeDescription(eosItem, dispFileType);
        String fileExtension = new String(dispFileType);

        // アイテムタイプの存在確認と、ファイルサポート状況を確認
        if (((eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL)
                || ((eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) && isMp4(eosItem.getItemName())))
                && (app.getEosItemSupportStatus(eosItem) == 1))
        {
            // 動画ファイルは*.MP4のみ、静止画ファイルの場合、RAWファイル以外許可
            if (!(fileExtension.equalsIgnoreCase("CRW")))
                return true;
            else
                return false;
        }
        else
            return false;

    }


}
