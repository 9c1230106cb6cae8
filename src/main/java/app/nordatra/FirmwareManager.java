/*
 * Keeps firmware image files found in firmwareDir and looks up newer firmware for the cameras in
 * ConnectHistory over HTTPS. fetchUrlTable sets state to 1, stores the listener in pendingCallback
 * and starts a NetworkTask. parseFirmwareList reads returned XML, with state choosing whether the
 * URL table or one item's details are collected, and reports to pendingCallback or pendingView.
 * notifyResult sends errors to whichever listener state selects. scanFirmwareFiles reads each
 * image's header, keeps useful files and deletes the rest. findFirmware, findFirmwareById and
 * getFirmwareUrl compare stored entries with camera versions.
 */
package app.nordatra;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;

import app.connect.CameraConnectManager;
import app.connect.CameraInfo;
import app.connect.ConnectHistory;
import app.util.EventCodeMapper;
import app.galvivik.NetworkTask;
import app.libversion.MultiHelper;
import app.camera.ui.RemoteWorker;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.BackgroundTask;
import jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController;
import jp.co.fenrovex.ic.cameraconnect.top.TopActivityCallback;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * HTTPS通信でカメラファームウェアを検索、ダウンロードするクラス
 */
public final class FirmwareManager {

    /** 制御系クラスの内部インスタンス */
    public static final FirmwareManager INSTANCE = new FirmwareManager();

    public Boolean updateRequested = false;
    /** 保存済みファームウェアの一覧 */
    public ArrayList firmwareEntries = new ArrayList();
    /** ファームアップイメージの格納ディレクトリ */
    public File    firmwareDir = null;
    /** 現在の接続URL */
    public String  baseUrl = null;

    public TopActivityCallback     cameraTop = null;
    /**
     * Set by requestUpdate; while it is non-null, further requestUpdate calls return false. reset
     * clears it.
     */
    public ResultCallback callback = null;
    /** URL情報取得中の NetworkTask。キャンセル用に保持 */
    public NetworkTask             urlRequest = null;
    /** HTTP伝送用ステート */
    public int                     state = 0;
    /** URL情報の一時保存用リスト */
    public ArrayList               firmwareList = null;
    /** URL情報の一時保存用オブジェクト */
    public FirmInfo                currentItem = null;
    /** ファームウェアダウンロード用タスク */
    public DownloadTask            pendingTask = null;
    public Context                 context = null;
    /** カメラ固有情報 */
    public String                  cameraModel = null;

    /** URL リスト取得結果の通知先 */
    public ListCallback            pendingCallback = null;
    /** 詳細情報取得結果の通知先 */
    public CameraCaptureController pendingView = null;

    public NordatraInsetsListener    listenerHolder = null;

    /**
     * 取得したXMLを解析し、結果を通知する
     *
     * @param manager 結果を保持するインスタンス
     * @param xmlPullParser XMLのパーザー
     */
    public static void parseFirmwareList(FirmwareManager manager, XmlPullParser xmlPullParser) {
        // The value of state chooses what is collected. 1 reads the URL table and 2 reads one
        // item's details. Any other value walks the document but stores and reports nothing. IO or
        // format errors are reported as code 131, which NordatraResultRunnable retries.
        try {
            /** XMLの要素解析 */
            while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
                // Each case looks only at the current event; branches that call next() themselves
                // consume the following TEXT event, so the loop's own next() moves past it.
                switch (xmlPullParser.getEventType()) {
                    // 文書の開始・終端
                    case XmlPullParser.START_DOCUMENT:
                    case XmlPullParser.END_DOCUMENT: {
                        break;
                    }
                    // 開始タグ
                    // - 解析対象タグ：<firmwarelist>, <item>, <url>
                    case XmlPullParser.START_TAG: {
                        xmlPullParser.getName();

                        /** まずはカメラ固有のURLリストのタグを確認 */
                        if (manager.state == 1) {
                            switch (xmlPullParser.getName()) {
                                // URL情報リスト
                                case "firmwarelist":
                                    // Items are collected only after this tag has created the
                                    // list; a document without it never adds items, and the
                                    // end-of-document step then reports nothing.
                                    manager.firmwareList = new ArrayList<>();
                                    break;
                                // カメラ毎の単一URL情報
                                case "item": {
                                    String productId = null;
                                    String version = null;

                                    /** 必要な属性の情報を取得 */
                                    for (int i = 0; i < xmlPullParser.getAttributeCount();
                                         i++) {
                                        switch (xmlPullParser.getAttributeName(i)) {
                                            case "id":
                                                productId =
                                                    xmlPullParser.getAttributeValue(i);
                                                break;
                                            case "version":
                                                version =
                                                    xmlPullParser.getAttributeValue(i);
                                                break;
                                        }
                                    }
                                    // Only an item with both an id and a version attribute becomes
                                    // currentItem; otherwise currentItem is left unchanged.
                                    if (productId != null && version != null) {
                                        FirmInfo item = new FirmInfo();
                                        item.productCode = productId;
                                        item.version = version;
                                        manager.currentItem = item;
                                    }
                                    break;
                                }
                                // URL情報
                                case "url":
                                    // The url text is taken only while an item is current and only
                                    // when the event right after the tag is text, so an empty url
                                    // element leaves url unset.
                                    if (manager.currentItem != null &&
                                        xmlPullParser.next() ==
                                            XmlPullParser.TEXT) {
                                        /** ダウンロード先URLの取得 */
                                        manager.currentItem.url = xmlPullParser.getText();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        /** 次にEULA/ChangeLog/ファイルサイズを検索 */
                        else if (manager.state == 2) {
                            switch (xmlPullParser.getName()) {
                                // ファーム更新のファイルサイズを取得
                                case "filesize":
                                    if (manager.currentItem != null &&
                                        xmlPullParser.next() ==
                                            XmlPullParser.TEXT) {
                                        // Text that is not a decimal int throws
                                        // NumberFormatException, which neither catch clause below
                                        // handles, so it reaches the caller.
                                        manager.currentItem.fileSize =
                                            Integer.parseInt(
                                                xmlPullParser.getText());
                                    }
                                    break;
                                // 本ファームウェアパッケージ名を取得
                                case "firmware":
                                    if (manager.currentItem != null &&
                                        xmlPullParser.next() ==
                                            XmlPullParser.TEXT) {
                                        manager.currentItem.firmwareName =
                                            xmlPullParser.getText();
                                    }
                                    break;
                                // EULAを取得
                                case "eula":
                                    if (xmlPullParser.next() ==
                                        XmlPullParser.TEXT) {
                                        manager.currentItem.eula = xmlPullParser.getText();
                                    }
                                    break;
                                // 変更履歴を取得
                                case "changes":
                                    if (xmlPullParser.next() ==
                                        XmlPullParser.TEXT) {
                                        manager.currentItem.changes = xmlPullParser.getText();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    // テキスト
                    case XmlPullParser.TEXT: {
                        xmlPullParser.getText();
                        break;
                    }
                    // 終了タグ
                    case XmlPullParser.END_TAG: {
                        xmlPullParser.getName();

                        /** ステートに応じた終了処理 */
                        if (manager.state == 1) {
                            /** URLリストを取得 */
                            if (xmlPullParser.getName().equals("item") && manager.firmwareList != null && manager.currentItem != null) {
                                // At the end of each item its product code is compared with every
                                // camera in the connection history.
                                CameraInfo camera;

                                /** 接続履歴のカメラの製品IDと照合 */
                                ArrayList al = ConnectHistory.instance.getHistory();
                                for (Iterator alItr = al.iterator(); alItr.hasNext();) {
                                    camera = (CameraInfo) alItr.next();
                                    // productCode is parsed as hexadecimal, so an id of "32A"
                                    // matches a camera whose productId is 810 (3*256 + 2*16 + 10);
                                    // a non-hex id throws NumberFormatException.
                                    if (Integer.parseInt(manager.currentItem.productCode, 16) ==
                                        camera.productId) {
                                        /** ダウンロードリストに保存 */
                                        FirmInfo item = manager.currentItem;
                                        // The camera's modelId is copied onto the item, and the
                                        // stored-file lookup below uses the same model code.
                                        item.modelId = camera.modelId;
                                        manager.firmwareList.add(item);

                                        /** 事前に保存されたFIRが存在するか検索 */
                                        FileEntry en =
                                            manager.findFirmwareById(camera.modelId);

                                        /** 保存済みFIRが同じバージョンならそのパスを設定 */
                                        if (en != null && manager.currentItem.version.equals(en.name)) {
                                            // A set filePath tells NordatraResultRunnable that
                                            // this version is already stored, so it shows step 8
                                            // or 6 instead of step 3.
                                            manager.currentItem.filePath = en.path;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            /** URLリストの取り出し処理が完了 */
            if (manager.state == 1) {
                manager.currentItem = null;
                ListCallback listCallback = manager.pendingCallback;
                // The list is reported with result 1 only if a firmwarelist tag was seen;
                // pendingCallback and firmwareList are cleared either way, so a new fetchUrlTable
                // can start.
                if (listCallback != null && manager.firmwareList != null) {
                    listCallback.onListResult(manager.firmwareList, AccountCheckResult.of(1));
                }
                manager.pendingCallback = null;
                manager.firmwareList = null;
                return;
            }
            /** ファームウェアとリリースノートの取り出し処理が完了 */
            if (manager.state == 2) {
                if (manager.pendingView != null && manager.currentItem != null) {
                    // The camera model is appended to both texts after a '#' separator before the
                    // item is delivered.
                    manager.currentItem.changes += "#" + manager.cameraModel;
                    manager.currentItem.eula += "#" + manager.cameraModel;
                    manager.pendingView.deliverResult(manager.currentItem, AccountCheckResult.of(1));
                }
                // pendingView and currentItem are cleared whether or not a result was delivered.
                manager.pendingView = null;
                manager.currentItem = null;
            }

        } catch (IOException e) {
            /**
             * XMLの要素取得時にエラー
             * 破棄&エラー通知
             */
            e.toString();
            // notifyResult reports the error with a null result to the listener that state selects
            // and clears that listener.
            manager.notifyResult(AccountCheckResult.of(131));
        } catch (XmlPullParserException e) {
            /**
             * XMLのフォーマットが不正
             * 破棄&エラー通知
             */
            e.toString();
            manager.notifyResult(AccountCheckResult.of(131));
        }
    }

    /**
     * ファイル名の拡張子を取得
     *
     * @param fileName ファイル名
     * @return 拡張子。ピリオドがなければファイル名をそのまま返す
     */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        // Only the text after the last period is returned: "ABCDEFGH.FIR" gives "FIR", "a.b.c"
        // gives "c", and a trailing period gives an empty string.
        int point = fileName.lastIndexOf(".");
        if (point != -1) {
            fileName = fileName.substring(point + 1);
        }
        return fileName;
    }

    /**
     * 処理中のリスナーを破棄し、URL情報取得をキャンセルする
     */
    public final void reset() {
        cameraTop = null;
        callback = null;
        pendingCallback = null;
        pendingView = null;
        // The running URL request is only flagged as stopped; urlRequest, state and any collected
        // list are left as they are.
        BackgroundTask task = urlRequest;
        if (task != null) {
            task.stopped = true;
        }
    }

    /**
     * 接続中のカメラに対応するFIRファイルの有無を検索
     *
     * @param macAddress
     *            カメラのMACアドレス
     * @param externalHttp
     *            true の場合、通知済みバージョンと一致するファイルは対象外とする
     * @return 更新対象のファイルエントリ。該当しない場合は null
     */
    public final FileEntry findFirmware(String macAddress, boolean externalHttp) {
        CameraInfo cameraInfo;

        // Only the first history entry with a known firmware version and a matching MAC address
        // decides the result; later entries are not examined.
        ArrayList al = ConnectHistory.instance.getHistory();
        for (Iterator alItr = al.iterator(); alItr.hasNext();) {
            // Each entry's stored macAddress is compared with the masked form of the argument.
            cameraInfo = (CameraInfo) alItr.next();
            /** ファームウェアバージョンが不明なカメラはスキップ */
            if (cameraInfo.firmwareVersion == null) {
                continue;
            }
            /** MACアドレスが一致したらファーム更新バージョンを取得 */
            if (cameraInfo.macAddress.equals(
                CameraConnectManager.maskMacAddress(macAddress))) {
                int modelCode = cameraInfo.modelId;
                String serial = cameraInfo.firmwareVersion;

                /** 内部にダウンロードしたFIRバージョンと比較 */
                for (Iterator iterator = firmwareEntries.iterator(); iterator.hasNext();) {
                    // The first stored entry in list order whose kind equals the camera's modelId
                    // and whose version isVersionNewer reports as newer than the camera's is
                    // chosen.
                    FileEntry dlFileInfo = (FileEntry) iterator.next();

                    /** 同じモデルコードを持ち、バージョンが新しいファイルを検索 */
                    if (dlFileInfo.kind == modelCode
                            && MultiHelper.isVersionNewer(dlFileInfo.name, serial)) {
                        if (externalHttp
                                && dlFileInfo.name.equals(cameraInfo.notifiedDownloadedVersion)) {
                            return null;
                        }
                        /** 更新対象バージョンを示すファイルエントリを返す */
                        return dlFileInfo;
                    }
                }
                /** 該当ファームが見つからない場合 */
                return null;
            }
        }

        // Reached when no history entry matches, including when the history is empty.
        return null;
    }

    /** ファームアップ情報の取得を開始する */
    public final boolean requestUpdate(CameraInfo cameraInfo,
                                       ResultCallback l) {
        /** 処理中または接続履歴がなければ何もしない */
        if (callback != null || ConnectHistory.instance.getHistory().size() == 0) {
            return false;
        }

        // The listener is stored before fetchUrlTable runs; a RemoteWorker built with this manager
        // and the camera receives the list result as the ListCallback.
        callback = l;

        /** 全てのカメラのURLを一括リストアップ */
        return fetchUrlTable(
            new RemoteWorker(23, this, cameraInfo, false));
    }

    /** ファームウェアのファイルリスト取得 */
    public final ArrayList scanFirmwareFiles() {
        ArrayList firmwareFiles = new ArrayList();

        // firmwareDir must be set before this call; a null directory throws NullPointerException.
        File firms = new File(firmwareDir.getPath());
        File[] children = firms.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, which gives
        // an empty result here.
        if (children == null) {
            return firmwareFiles;
        }

        for (File child : children) {
            /** 表示可能なASCII文字のみのファイル名を対象とする */
            boolean isValid = true;
            String name = child.getName();
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                // Any character outside the printable ASCII range 0x20 to 0x7E rejects the file;
                // such files are skipped but not deleted.
                if (!(' ' <= c && c <= '~')) {
                    isValid = false;
                    break;
                }
            }

            /** 有効ファイルのサイズと拡張子をチェック */
            if (isValid) {
                // Accepted names are exactly 12 characters with a FIR extension in any letter
                // case, such as "ABCDEFGH.FIR"; other files are left untouched.
                if (child.getName().length() == 12 &&
                    getExtension(child.getName())
                        .toUpperCase().equals("FIR")) {
                    long length = child.length();
                    int product_id;
                    String version;
                    /** ファイルの中身を解析し、バージョンを保存 */
                    try (FileInputStream is = new FileInputStream(child)) {
                        // Header fields are read as little-endian ints, so the bytes 01 02 00 00
                        // give 513.
                        byte[] b = new byte[4];
                        is.read(b, 0x00, 4);
                        product_id = ByteBuffer.wrap(b).order(
                            ByteOrder.LITTLE_ENDIAN).getInt();
                        // After the first int and 12 skipped bytes the stream is at offset 16.
                        is.skip(12);
                        /** 先頭4バイトが特定の値の場合、続く4バイトが製品ID */
                        if (product_id == 928522513) {
                            // With the marker, the product ID comes from offset 16 and the version
                            // from offset 20; without it the first int is the product ID and the
                            // version starts at offset 16.
                            is.read(b, 0x00, 4);
                            product_id = ByteBuffer.wrap(b).order(
                                ByteOrder.LITTLE_ENDIAN).getInt();
                        }

                        /** 以下の格納位置よりバージョン1/2を取得 */
                        byte[] buff = new byte[12];
                        is.read(buff, 0x00, 12);
                        // trim drops leading and trailing characters up to and including the
                        // space, which also removes NUL padding in the 12-byte field.
                        version = new String(buff, "US-ASCII").trim();

                        /** ファームバージョン(６桁)のうち先頭３桁を取得 */
                        String[] versions = version.split("\\.", 0);
                        // A six-part version holds two three-part versions and the first is used
                        // unless it is 0.0.0: "0.0.0.1.2.3" gives "1.2.3" and "1.1.0.1.2.0" gives
                        // "1.1.0". Any other part count keeps the whole string.
                        if (versions.length == 6) {
                            String version1 = versions[0] + "." + versions[1] + "." + versions[2];
                            String version2 = versions[3] + "." + versions[4] + "." + versions[5];
                            if (version1.equals("0.0.0")) {
                                version1 = version2;
                            }
                            version = version1;
                        }
                    } catch (Exception e) {
                        // A file whose header cannot be read is skipped and kept on disk.
                        e.printStackTrace();
                        /** 必要な情報が読み込めない場合 */
                        continue;
                    }

                    FileEntry en = new FileEntry();
                    /** 製品ID */
                    en.kind = product_id;
                    /** ファイルのバージョン */
                    en.name = version;
                    /** ファイルのサイズ */
                    en.length = length;
                    /** ファイルのパス */
                    en.path = child.getPath();

                    /** 同じ製品IDのファイルがリストに登録済みか否か */
                    boolean saved = false;
                    /** 接続済カメラより新しいバージョンか否か */
                    boolean newer = false;
                    /** 接続済カメラのバージョン以下か否か */
                    boolean outdated = false;

                    // saved records whether a file with the same product ID was already accepted
                    // earlier in this scan, so the order returned by listFiles matters.
                    for (Iterator alItr2 = firmwareFiles.iterator(); alItr2.hasNext(); ) {
                        FileEntry en2 = (FileEntry) alItr2.next();
                        if (en.kind == en2.kind) {
                            saved = true;
                            break;
                        }
                    }
                    /** 接続済カメラをスキャンし、対応するかをチェック */
                    ArrayList al = ConnectHistory.instance.getHistory();
                    // newer is set as soon as isVersionNewer reports the file as newer than one
                    // history camera of this model; any other matching camera sets outdated.
                    // Cameras with no known version are ignored.
                    for (Iterator alItr = al.iterator(); alItr.hasNext(); ) {
                        CameraInfo cameraInfo = (CameraInfo) alItr.next();
                        String cameraVersion = cameraInfo.firmwareVersion;
                        if (cameraVersion == null || en.kind != cameraInfo.modelId) {
                            continue;
                        }
                        if (MultiHelper.isVersionNewer(en.name, cameraVersion)) {
                            newer = true;
                            break;
                        }
                        outdated = true;
                    }
                    /** チェック後の後始末を行う */
                    if (newer || (!saved && !outdated)) {
                        // A file is kept if it is newer than some camera of its model, or if it is
                        // the first of its product ID and no camera of that model has a known
                        // version. With one such camera at 1.0.0 a 1.1.0 file is kept; with the
                        // camera at 1.1.0 the file is deleted from disk.
                        firmwareFiles.add(en);
                    } else {
                        /** 不要になったファームウェアを削除する */
                        child.delete();
                    }
                }
            }
        }

        return firmwareFiles;
    }

    /**
     * HTTPSによるアクセス先URLを取得する
     */
    public final String resolveBaseUrl() {
        final String testServer = "https://firmware-test.example/rmds/";
        final String releaseServer = "https://firmware-release.example/rmds/";

        MultiHelper.getInstance();
        PackageManager packageManager = CCApp.getInstance().getPackageManager();

        // The test server is chosen only when the package named in the lookup is installed; a
        // missing PackageManager or a NameNotFoundException selects the release server. The choice
        // is kept in baseUrl for later requests.
        if (packageManager != null) {
            try {
                packageManager.getPackageInfo(
                        "jp.co.fenrovex.ic.proto.stgfirmup",
                        PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                baseUrl = releaseServer;
                return baseUrl;
            }

            baseUrl = testServer;
            return baseUrl;
        }
        baseUrl = releaseServer;
        return baseUrl;
    }

    /**
     * 指定モデルコードの保存済みファーム情報を取得する
     * @param modelID モデルコード
     * @return ファイルエントリ。なければ null
     */
    public final FileEntry findFirmwareById(int modelID) {
        // Returns the first entry in list order whose kind equals the model code, as
        // scanFirmwareFiles fills kind from the file header.
        for (Iterator alItr = firmwareEntries.iterator(); alItr.hasNext();) {
            FileEntry en2 = (FileEntry) alItr.next();
            if (en2.kind == modelID) {
                return en2;
            }
        }
        return null;
    }

    /**
     * URLテーブルのXMLを取得する。
     * 結果は {@link ListCallback#onListResult} で非同期通知される。
     *
     * @param callback 結果通知先
     * @return true = 処理開始（非同期）, false = 処理中（即時失敗）
     */
    public final boolean fetchUrlTable(ListCallback callback) {
        // A listener still waiting for a table result blocks a new request.
        if (pendingCallback != null) {
            return false;
        }
        pendingCallback = callback;
        // state 1 makes parseFirmwareList collect the URL table and also decides where
        // notifyResult sends errors.
        state = 1;
        urlRequest = new NetworkTask(2, this);
        // The server is chosen on the first request; the debug setting may have set it already.
        if (baseUrl == null) {
            resolveBaseUrl();
        }
        // The table path is appended to the chosen server base, which ends with a slash.
        urlRequest.param = baseUrl + "ic/firmware/camera_urltable.xml";
        urlRequest.execute(null);
        return true;
    }

    /** カメラの現在のバージョンより新しい更新バージョンを取得する */
    public final String getFirmwareUrl(CameraInfo cameraInfo) {
        // Returns a version string: the server's latest released version if it is newer than the
        // camera's, else a stored file's version if newer, else null; an unknown camera version
        // gives null. With the camera at 1.0.0, the server at 1.0.0 and a stored 1.1.0 file, the
        // result is "1.1.0".
        String serial = cameraInfo.firmwareVersion;

        if (serial != null) {
            /** サーバから取得した情報がある場合はそちらを参照する */
            String serverVersion = cameraInfo.latestReleasedFirmVersion;
            if (serverVersion != null && MultiHelper.isVersionNewer(serverVersion, serial)) {
                return cameraInfo.latestReleasedFirmVersion;
            }

            // externalHttp is false here, so a version the camera was already notified about is
            // still returned.
            FileEntry en = findFirmware(cameraInfo.macAddress, false);
            if (en != null) {
                String latestVersion = en.name;
                if (MultiHelper.isVersionNewer(latestVersion, serial)) {
                    return latestVersion;
                }
            }
        }
        return null;
    }

    /**
     * state に対応するリスナーへエラー結果を通知する。
     */
    public final void notifyResult(AccountCheckResult error) {
        // The state is mapped through EventCodeMapper: ordinal 0 sends a null list to
        // pendingCallback, ordinal 1 a null item to pendingView, and any other ordinal reports
        // nothing. Each listener is cleared only after it has been called.
        int ordinal = EventCodeMapper.ordinal(state);
        if (ordinal != 0) {
            if (ordinal == 1) {
                CameraCaptureController view = this.pendingView;
                if (view != null) {
                    view.deliverResult(null, error);
                    this.pendingView = null;
                    return;
                }
            }
        } else {
            ListCallback listCallback = pendingCallback;
            if (listCallback != null) {
                listCallback.onListResult(null, error);
                pendingCallback = null;
            }
        }
    }

}
