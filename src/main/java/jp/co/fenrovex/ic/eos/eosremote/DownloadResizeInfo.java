/*
 * Lazily created singleton that holds the connected camera's list of resize-download image data.
 * It answers two questions: which download size matches an image-size value, and whether the
 * camera can resize a given JPEG item. initialize() stores the list and reports availability,
 * which requires a connected camera and a non-empty list. The resize check uses fixed tables
 * chosen by the camera's resize type and the item's image size.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSItem;
import com.fenrovex.eos.EOSProperty;

import java.util.ArrayList;

/**カメラ画像リサイズダウンロード管理クラス
 */
public class DownloadResizeInfo {
	private static DownloadResizeInfo mInstance = null;
	private ArrayList<EOSData.EOSAbailableImageData> listmImageDataList;
	
	/**
	 * インスタンスの取得.
	 * @return インスタンス
	 */
	public static DownloadResizeInfo getInstance(){
		if(mInstance == null){
			mInstance = new DownloadResizeInfo();
		}
		return mInstance;
	}
	
	/**
	 * コンストラクタ
	 */
	private DownloadResizeInfo(){
		
	}
	
	
	/**
	 * リサイズダウンロード対応情報のセット
	 * @param dataList 対応情報リスト
	 * @return 対応状況（true：対応　false：非対応）
	 */
	@SuppressWarnings("unchecked")
	public boolean initialize(ArrayList<?> dataList){
		// The cast is unchecked, so element types are only checked when convertImagesizeToEosSize
		// reads the entries.
		listmImageDataList =
				(ArrayList<EOSData.EOSAbailableImageData>)dataList;
		return isAvailable();
	}
	
	
	/**
	 * イメージサイズ属性値からリサイズダウンロードオプションに変換.
	 * @param imageSize イメージサイズ属性値
	 * @return 機種毎のリサイズダウンロード対応情報よりサイズ取得
	 */
	public EOSData.EOSSize convertImagesizeToEosSize(int imageSize)
	{
		// Stays null when resize download is unavailable, no camera is connected or no entry
		// matches.
		EOSData.EOSSize eosSize = null;
		
		if(isAvailable())
		{
			EOSCamera mCamera = EOSCore.getInstance().getConnectedCamera();
			if(mCamera != null)
			{
				// The first entry whose image quality maps to imageSize wins; any later matches
				// are ignored.
				for(EOSData.EOSAbailableImageData data : listmImageDataList)
				{
					int imageQuality = data.getImageQuality();
					int getSize = EOSProperty.EOSGetImageSize(imageQuality);
					if(getSize == imageSize)
					{
						eosSize = data.getImageSize();
						break;
					}
				}
			}
		}
		
		return eosSize;
	}
	
	
	/**
	 * ターゲットとなる画像のJPEG縮小可否（カメラ機能）を判断する.
	 * @param eosItem ターゲットとなる画像
	 * @return { @code true } - Resize対応 { @code false } - Resize非対応
	 */
	public boolean isResizableJpegByCamera(final EOSItem eosItem) {
		// Stays false unless the camera is connected and supports resize download, the item is
		// neither from another camera nor trimmed, and the tables allow its size.
		boolean isResize = false;

		// 接続カメラを取得
		EOSCamera mCamera = EOSCore.getInstance().getConnectedCamera();
		// カメラが接続されている場合
		if (mCamera != null) {
			// リサイズダウンロードに対応したカメラの場合
			if (mCamera.getIsSupportResizeDownload() == true) {
				// 他機種コンテンツの場合はリサイズダウンロード非対応
				// トリミング情報付き画像の場合はリサイズダウンロード非対応
				if (eosItem.getIsOtherCamera() == false && eosItem.getIsTrimming() == false) {
					// 現在、取得しようとしている画像のリサイズダウンロードの設定を取得
					int cameraResizeType = EOSCore.getInstance().getConnectedCamera().getTypeOfResizeType();
					// The item's image quality is turned into the same image-size value used by
					// the tables below.
					int imageSizeType = EOSProperty.EOSGetImageSize(eosItem.getImageQuality());

					// カメラのリサイズ種別と画像サイズからリサイズ可否を判断する
					
					if(cameraResizeType == 15){
						switch (imageSizeType)
						{
						case 0:
						case 1:
						case 5:
						case 6:
						case 14:
							isResize = true;
							break;
						default:
							isResize = false;
							break;
						}
					}else if(cameraResizeType == 2){
						switch (imageSizeType)
						{
						case 0:
						case 5:
						case 6:
							isResize = true;
							break;
						default:
							isResize = false;
							break;
						}
					}else if(cameraResizeType == 6){
						switch (imageSizeType)
						{
						case 0:
						case 1:
						case 5:
							isResize = true;
							break;
						default:
							isResize = false;
							break;
						}
					}else{
						isResize = false;
					}
				}
			}
		}

		return isResize;
	}
	
	
	/**
	 * Both a connected camera and a non-empty list are needed; a null or empty list gives false.
	 */
	private boolean isAvailable(){
		boolean isAvailabe = false;
		if((EOSCore.getInstance().getConnectedCamera()) != null
				&& listmImageDataList != null && listmImageDataList.size()>0){
			isAvailabe = true;
		}
		return isAvailabe;
	}

}
