/*
 * Singleton store for pulled image metadata, kept in two parallel structures: `list` holds one
 * placeholder ImageObject per top-level slot, and `groupedList[i]` holds the child list for slot
 * i. Slots are created empty, then filled in stages: first IDs (addIDList or addGroupedIDList),
 * then thumbnail metadata, then preview paths. `groupedObjIdActionInfo` and `pullMultiIndex`
 * decide whether lookups read `list` or the child list of the selected slot, and `nowPosition` is
 * the cursor for next/previous browsing. The class also registers files with the Android media
 * scanner and limits how often the display mode can change.
 */
package jp.co.fenrovex.ic.camcomapp.cw.data;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

/**
 * groupedList is indexed in step with list: entry i holds the children of list item i. The two are
 * grown together by prepareEmptyImageObject and reset together by clearPullList, and several loops
 * below rely on this pairing.
 */
public class DataManager {

	
    /** コンテンツ取得前のデータ・リスト */
    public ArrayList<ImageObject> list;

    /**
     * These four lists are final, so the same instances last as long as the singleton and only
     * their contents can change.
     */
    public final ArrayList<String> pushObjpathList; 
    public final ArrayList<String> pushLargepathList; 
    public final ArrayList<String> pushThumpathList; 
    public final ArrayList<PushImageObject> pushImageList; 

    /** モード変更最低間隔[msec] */
	private static int MODE_CHANGE_TIME		= 500;
    
    /**
     * Created on the first getInstance call and then shared, so every caller reads and changes the
     * same lists and cursor.
     */
    private static DataManager instance;

    /**
     * getNextList and getPrevList pass this value plus or minus one to getList.
     */
    private int nowPage;
    /**
     * Index of the current image for getNextImageObject and getPrevImageObject. The lookups by ID
     * also set it. -1 means the cursor is just before the first item.
     */
    private int nowPosition;
    /** モード切替時のミリ秒 */
    private long lastModeChangeTime;
    /** グループ化された画像一覧かどうかを確認するための変数. 1:グループ化なし、2:グループ化あり */
	private int groupedObjIdActionInfo;
	/** 一覧画面にて表示された代表画像を選択する為のインデックス */
	private int pullMultiIndex;
	/**
	 * When true, a flat-list lookup skips any entry whose groupedNum is above 1. An ID that
	 * belongs to a group representative then falls through to the child-list search.
	 */
	private boolean viewingSingleImageFlag;
    
    /**
     * Set to 0 by the constructor and by clearPullList; nothing else in this class changes it.
     */
    public int pullImageCount;

    /**
     * Volatile because the scan listener may run on another thread while addGalleyForSubThread
     * polls these two fields.
     */
    private volatile boolean mediaScanCompleted = false;
    private volatile Uri registedMediaURI = null;

	/** クラス(コンストラクタ) */
    private DataManager() {
        nowPage = 0;
        nowPosition = 0;

        // Starting from the current time means isModeChangePossible returns false for the first
        // 500 ms after the singleton is built.
        lastModeChangeTime = System.currentTimeMillis();

        list = new ArrayList<ImageObject>();

        pushObjpathList = new ArrayList<String>();
        pushLargepathList = new ArrayList<String>();
        pushThumpathList = new ArrayList<String>();
        pushImageList = new ArrayList<PushImageObject>();
        
        this.pullImageCount = 0;

        // The default mode makes every lookup use the flat list until setGroupedObjIdActionInfo
        // changes it.
        groupedObjIdActionInfo = DataType.GET_ALL_IMAGE;
        pullMultiIndex = 0;
        viewingSingleImageFlag = false;

        // Starts as an empty array, not null, so length checks work before any data arrives.
        // prepareEmptyImageObject grows it to match list.
        groupedList = new GroupedArrayListHolder[0];
    }

    /**
     * グループ化された画像一覧を保持する
     */
    public class GroupedArrayListHolder{
    	/**
    	 * Starts as an empty list, so a new holder gives an empty child list rather than null.
    	 */
    	private ArrayList<ImageObject> arrayList = new ArrayList<ImageObject>();
    	
    	public ArrayList<ImageObject> getArrayList(){
    		return arrayList;
    	}
    	
    	/**
    	 * Stores the given list reference itself. Later changes through that reference show up
    	 * here.
    	 */
    	public void setArrayList(ArrayList<ImageObject> arrayList){
    		this.arrayList = arrayList;
    	}
    }

    /**
     * pullMultiIndex の位置の Grouped ArrayList を取得する
     * @param pullMultiIndex
     * @return
     */
    public ArrayList<ImageObject> getGroupedImageObjectArrayList(int pullMultiIndex){
    	// No bounds or null check. The index must lie inside groupedList and its slot must be
    	// filled, otherwise an exception is thrown. Callers such as getGroupedMultiListSize check
    	// the length first.
    	GroupedArrayListHolder holder = groupedList[pullMultiIndex];
    	
    	return holder.getArrayList();
    }


    /** 代表画像ごとのグループ化された画像一覧 */
    public GroupedArrayListHolder[] groupedList;

    /** DataManager取得 */
    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }

        return instance;
    }

    /**
     * Pullリスト全データクリア
     */
    public void clearPullList() {
        // Pullリスト全データクリア
        list.clear();
        // list is cleared in place, so references handed out by getList stay valid but become
        // empty.
        pullImageCount = 0;
        pullMultiIndex = 0;
        
        // Replacing the array drops every child list, so old children can never be paired with new
        // slots.
        groupedList = new GroupedArrayListHolder[0];
    }

    /**
     * getIDする(非グループ化)
     * 
     * @param idtypelist
     *            ImageIDTypeList リスト
     */
    public void addIDList(List<ImageLinkService.ObjectIDType> idtypelist, int startposi) {
        // ID i goes to list[startposi + i]; IDs beyond the end of list are dropped. Example:
        // startposi 20, ten IDs and a list of size 25 update slots 20 to 24, and the last five IDs
        // are ignored. The list must already be sized by prepareEmptyImageObject.
        if (!idtypelist.isEmpty()) {
            for (int i = 0; i < idtypelist.size(); i++) {
                if (i + startposi < list.size()) {
                    ImageObject imageobject = list.get(i + startposi);
                    // When the ID already matches, the data type is left unchanged as well. The
                    // object ID is narrowed to int when stored.
                    if (imageobject.getId() != idtypelist.get(i).getObjectID()) {
                        imageobject.setId((int) idtypelist.get(i).getObjectID());
                        imageobject.setDataType((int) idtypelist.get(i).getObjectType());
                    }
                }
            }
        }
    }

    /**
     * getListする
     */
    public final ArrayList<ImageObject> getList(int pageno) {
        if (nowPage != pageno) {
        }

        // Returns the shared list itself whatever pageno is, so changes made elsewhere are visible
        // through it.
        return list;
    }

    /**
     * getListする(次ページ)
     * 
     * @return Pullリスト
     */
    public final ArrayList<ImageObject> getNextList() {
        // 次ページ相当のインデックスを指定して、Pullリスト取得
        return this.getList(nowPage + 1);
    }

    /**
     * getListする(前ページ)
     * 
     * @return Pullリスト
     */
    public final ArrayList<ImageObject> getPrevList() {
        // 前ページ相当のインデックスを指定して、Pullリスト取得
        return this.getList(nowPage - 1);
    }

    /** グループ化された画像IDからオブジェクト取得 */
    public ImageObject getGroupedImageObject(long imageID) {
        ImageObject wrk = null;
        ImageObject ret = null;
        ArrayList<ImageObject> imageList = this.getGroupedImageObjectArrayList(this.getPullMultiIndex());
        // Linear search of the child list selected by pullMultiIndex. On a match nowPosition
        // becomes the index within that child list, not within list.
        for (int i = 0; i < imageList.size(); i++) {
            wrk = imageList.get(i);
            if (wrk.getId() == imageID) {
                nowPosition = i;
                ret = wrk;
                break;
            }
        }

        return ret;
    }


    /** 画像IDからオブジェクト取得 */
    public ImageObject getImageObject(long imageID) {
        ImageObject wrk = null;

        // In flat mode list is searched first. If nothing is returned there, the search falls
        // through to the current child list. In grouped mode only the child list is searched.
        // Reaching that search needs groupedList to have a slot at pullMultiIndex.
        if (this.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE) {
            int position = 0;
            for (Iterator i = list.iterator(); i.hasNext();) {
                wrk = (ImageObject) i.next();
                if (wrk.getId() == imageID) {
                    if (!getViewingSingleImageFlag()) {
                        nowPosition = position;
                        return wrk;
                    } else {
                        // With the flag set, a match that is a group representative (groupedNum
                        // above 1) is skipped. Example: ID 7 at index 3 with groupedNum 4 is
                        // passed over, and the child list is searched next.
                        if (wrk.getGroupedNum() <= 1) {
                            nowPosition = position;
                            return wrk;
                        }
                    }
                }
                // Counts every element, skipped ones included, so nowPosition is always the real
                // index in list.
                position += 1;
            }
        }

        // グループ化ありのimageIDである場合
        ImageObject wrk2 = null;
        // A hit in the child list leaves nowPosition unchanged.
        for (Iterator i = this.getGroupedImageObjectArrayList(this.getPullMultiIndex()).iterator(); i.hasNext();) {
            wrk2 = (ImageObject) i.next();
            if (wrk2.getId() == imageID) {
                return wrk2;
            }
        }

        return null;
    }

    /** imageIDがグループ化された画像IDであるかを判断 */
    public boolean isGroupedImageId(long imageID) {
        // Same search order as getImageObject. It answers false for a plain flat-list hit and true
        // only when the ID is found in the current child list.
        ImageObject wrk = null;

        if (this.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE) {
            for (Iterator i = list.iterator(); i.hasNext();) {
                wrk = (ImageObject) i.next();
                if (wrk.getId() == imageID) {
                    if (!getViewingSingleImageFlag()) {
                        return false;
                    } else {
                        if (wrk.getGroupedNum() <= 1) {
                            return false;
                        }
                    }
                }
            }
        }

        // グループ化ありのimageIDである場合
        for (Iterator i = this.getGroupedImageObjectArrayList(this.getPullMultiIndex()).iterator(); i.hasNext();) {
            wrk = (ImageObject) i.next();
            if (wrk.getId() == imageID) {
                return true;
            }
        }

        return false;
    }

    /** 指定インデックスオブジェクト取得 */
    public ImageObject getImageObjectPosition(int position) {
        // Returns null for a negative or out-of-range position, and in grouped mode when
        // pullMultiIndex lies outside groupedList.
        ImageObject ret = null;

        //DataManagerに要素が格納されていれば取得する
        if (position >= 0) {
            ArrayList<ImageObject> imageList = null;

            if (this.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE) { // グループ化なし
                imageList = list;
            } else {
                int posi = this.getPullMultiIndex();
                if (groupedList.length > posi){
                	// 子画像を表示している場合は今表示しているグループ化された画像一覧を取得
                	imageList = this.getGroupedImageObjectArrayList(posi);
                }
            }

            if (imageList != null && imageList.size() > position) {
                ret = imageList.get(position);
            }
        }

        return ret;
    }

    /** CW画面の次画像取得 */
    public ImageObject getNextImageObject() {
        // At the last index (or past it) the next call wraps to the first image.
        if (nowPosition >= list.size() - 1) {
            //次の画像集合をDataManagerにロードする
            getNextList();

            //位置を0に戻す
            nowPosition = -1;
        }

        if (list == null) {
            return null;
        }

        if (list.size() == 0) {
            return null;
        }

        ImageObject ret = null;
        // After a wrap nowPosition is -1, so index 0 is chosen. Example: size 5 and nowPosition 4
        // lead to getNextList, then nowPosition -1, and list[0] is returned with nowPosition now
        // 0.
        if (list.size() > nowPosition + 1) {
            nowPosition++;
            ret = list.get(nowPosition);
        }

        return ret;
    }

    /** CW画面の前画像取得 */
    public ImageObject getPrevImageObject() {
        //現在の位置が0以下であれば
        if (nowPosition <= 0) {
            //前の画像集合をDataManagerにロードする
            getPrevList();

            //位置をロードした集合の最後の位置にする
            nowPosition = list.size();
        }

        if (list == null) {
            return null;
        }

        if (list.size() == 0) {
            return null;
        }

        ImageObject ret = null;
        // At position 0 or below the cursor was set to list.size(), so this step returns the last
        // item. Example: size 5 and nowPosition 0 become 5, then 4, and list[4] is returned.
        if (list.size() >= nowPosition) {
            nowPosition--;
            ret = list.get(nowPosition);
        }

        return ret;
    }

    /**
     * Pullされた画像データ数を返す
     */
    public int getSize() {
        return list.size();
    }

    /**
     * Clears selection on every top-level item. For items with groupedNum above 1 it also clears
     * all children in the holder at the same index, which posi tracks. Such items need a matching
     * holder in groupedList.
     */
    public void resetSelectState() {
    	int posi = 0;
    	for (ImageObject obj : list) {
    		obj.setSelected(false);
    		if (groupedList != null){
    			if (obj.getGroupedNum() > 1){
    				// 取得済みなら一緒に解除
    				ArrayList<ImageObject> childList = this.getGroupedImageObjectArrayList(posi);
    				if (childList != null){
    					for (ImageObject child: childList){
    						child.setSelected(false);
    					}
    				}
    			}
    		} 
    		posi++;
		}
    }
    
    /**
     * A selected top-level item counts once and its children are not inspected. An unselected
     * representative contributes its selected children instead. Example: an unselected group with
     * 2 of its 4 children selected adds 2.
     */
    public int getSelectCount(){
    	int count = 0;
    	int posi = 0;
    	for (ImageObject obj: list){
    		if (obj.isSelected()){
    			count++;
    		} else {
    			if (groupedList != null){
    				if (obj.getGroupedNum() > 1){
    					// 取得済みなら一緒に数える
    					ArrayList<ImageObject> childList = this.getGroupedImageObjectArrayList(posi);
    					if (childList != null){
    						for (ImageObject child: childList){
    							if (child.isSelected()){
    								count++;
    							}
    						}
    					}
    				}
    			}
    		}
    		posi++;
    	}
    	
    	return count;
    }

    /**
     * 選択されたデータを返す
     * @return
     */
    public ArrayList<ImageObject> getSelectedImageObject() {
    	// Collects objects by the same rule as getSelectCount: a selected representative stands
    	// for its group, otherwise its selected children are gathered one by one.
    	ArrayList<ImageObject> arrayList = new ArrayList<ImageObject>();
    	int posi = 0;
        try {
        	for (ImageObject obj: list){
        		if (obj.isSelected()) {
        			arrayList.add(obj);
        		} else {
        			if (groupedList != null){
        				if (obj.getGroupedNum() > 1){
        					// 取得済みなら一緒に選択
        					ArrayList<ImageObject> childList = this.getGroupedImageObjectArrayList(posi);
        					if (childList != null){
        						for (ImageObject child: childList){
        							if (child.isSelected()) {
        		        				arrayList.add(child);
        		        			}
        						}
        					}
        				}
        			}
        		}
        		posi++;
        	}
        } catch (Exception ex) {
            // Any exception ends the scan early, and what was gathered so far is returned.
            ex.printStackTrace();
        }

        return arrayList;
    }

    /** imageIDからグリッド座標を取得 */
    public int imageIdToPoisition(long imageId) {
        int position = 0;

        try {
            ArrayList<ImageObject> targetList = null;

            // Only the GET_GROUPED_IMAGE value selects the child list; any other mode value uses
            // the flat list.
            if (this.getGroupedObjIdActionInfo() == DataType.GET_GROUPED_IMAGE) {
            	targetList = this.getGroupedImageObjectArrayList(getPullMultiIndex());
            } else {
            	targetList = list;
            }

            for (Iterator i = targetList.iterator(); i.hasNext();) {
                ImageObject obj = (ImageObject) i.next();
                if (obj.getId() == imageId) {
                    return position;
                }
                position++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // When no item matches, position has reached the list size. Example: three items and no
        // match return 3, an index just past the end. After an exception, the count reached so far
        // is returned.
        return position;
    }

    /**
     * Maps a grid index back to an image ID in the active list. It returns 0 for a negative or
     * out-of-range index.
     */
    public long poisitionToImageId(int position) {

        if (this.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE) {
            if (position >= 0 && list.size() > position) {
                return list.get(position).getId();
            }
        } else {
            if (position >= 0 && this.getGroupedMultiListSize() > position) {
                return this.getGroupedMultiList().get(position).getId();
            }
        }

        return 0;
    }

    /** TOP画面でデータ数が1であるか */
    public boolean isOneData() {
        // An empty list gives false here, and in isTop and isLast below.
        return (list.size() == 1) ? true : false;
    }

    /** TOP画面でTOPのデータであるか */
    public boolean isTop(long id) {
        return (list.size() > 0 && list.get(0).getId() == id) ? true : false;
    }

    /** 一覧画面でLastのデータであるか */
    public boolean isLast(long id) {
        return (list.size() > 0 && list.get(list.size() - 1).getId() == id) ? true : false;
    }

    /**
     * 画像数に満たない分の空のImageObjectを作成します.
     * 
     * @param imageCount
     *            画像の数
     * @return ImageObjectのリスト
     */
    public ArrayList<ImageObject> prepareEmptyImageObject(int imageCount) {
        // Only grows the list; when imageCount is not above the current size, nothing changes.
        // Before growing, groupedList must be at least as long as the old list, or the copy loop
        // throws.
        if (list == null) {
            list = new ArrayList<ImageObject>();
        }
        int diff = imageCount - list.size(); // リストに追加する数
        // 所持画像データ数より画像の数が多い場合に不足分のデータを生成する
        if (diff > 0) {
            // Example: a list of 10 and imageCount 15 give diff 5. Holders 0 to 9 are copied, and
            // slots 10 to 14 get new placeholders and new holders.
            GroupedArrayListHolder[] tmpGroupedList = new GroupedArrayListHolder[imageCount];
            
        	for (int i = 0; i < imageCount - diff; i++){
        		tmpGroupedList[i] = groupedList[i];
        	}
        	
        	groupedList = tmpGroupedList;
        	
        	for (int i = 0; i < diff; i++) {
                // Each placeholder is built with the loop counter i, which counts from 0 within
                // this batch, not with its absolute index in list.
                ImageObject obj = new ImageObject(i);
                list.add(obj);
                
                groupedList[imageCount - diff + i] = new GroupedArrayListHolder();
            }
            
        }

        return list;
    }

    /**
     * クリアして初期化
     */
    public void initList() {
        // Replaces the list instance but keeps groupedList, pullMultiIndex and the cursor.
        // References returned earlier keep pointing at the old list.
        list = new ArrayList<ImageObject>();
    }

    

    /**
     * 画像データ(サムネイルファイルのパス)を追加
     *
     * @param addList リスト
     * @param idlist ID(位置情報）
     * @param rotationlist 回転
     */
    public void addThumbnailList(ArrayList<String> pictureDateList,
                                 ArrayList<String> addList,
                                 ArrayList<String> oriList,
                                 ArrayList<Integer> idlist,
                                 ArrayList<Integer> rotationlist,
                                 ArrayList<Boolean> geotagList,
                                 ArrayList<Boolean> resourceList,
                                 ArrayList<Integer> originalWidthList,
                                 ArrayList<Integer> originalHeightList,
                                 ArrayList<Double> captureTimeList,
                                 ArrayList<Boolean> digestMovieList,
                                 ArrayList<String> captureDate4dispList,
                                 ArrayList<String> tvList,
                                 ArrayList<String> avList,
                                 ArrayList<String> isoList,
                                 ArrayList<String> expList) {
    	long objectId;
    	ImageObject obj;

    	// All lists are parallel by index and must hold at least idlist.size() entries. Each ID is
    	// resolved through getImageObject, so the current mode and viewingSingleImageFlag decide
    	// which object is updated. Unknown IDs are skipped.
    	for (int n = 0; n < idlist.size(); n++) {
    		objectId = (long) idlist.get(n).intValue();
    		obj = this.getImageObject(objectId);
    		// The first delivery wins: once a thumbnail path is set, later data for the same
    		// object is ignored.
    		if (obj != null && obj.getThumbnailPath() == null) {
    			obj.setPictureDate(pictureDateList.get(n));
    			obj.setThumbnailPath(addList.get(n));
                obj.setThumOriginalPath(oriList.get(n));
    			obj.setDataRotation(rotationlist.get(n).intValue());
    			obj.setGeotag(geotagList.get(n).booleanValue());
    			obj.setResource(resourceList.get(n).booleanValue());
    			obj.setOriginalWidth(originalWidthList.get(n).intValue());
    			obj.setOriginalHeight(originalHeightList.get(n).intValue());
    			obj.setCaptureTime(captureTimeList.get(n).doubleValue());
    			obj.setDigestMovie(digestMovieList.get(n).booleanValue());
                obj.setCaptureDate4disp(captureDate4dispList.get(n));
                obj.setTvShutterSpeed(tvList.get(n));
                obj.setAvApertureValue(avList.get(n));
                obj.setIso(isoList.get(n));
                obj.setExposure(expList.get(n));
    		}
        }
    }
    
	/**
	 * 画像データ(サムネイルファイルのパス)を追加
	 *
	 * @param addList リスト
	 * @param idlist ID(位置情報）
	 * @param rotationlist 回転
	 */
	public void addThumbnailData(
			ArrayList<String> pictureDateList,
			ArrayList<String> addList,
			ArrayList<String> oriList,
			ArrayList<Integer> idlist,
			ArrayList<Integer> rotationlist,
			ArrayList<Boolean> geotagList,
			ArrayList<Boolean> resourceList,
			ArrayList<Integer> originalWidthList,
			ArrayList<Integer> originalHeightList,
			ArrayList<Double> captureTimeList,
			ArrayList<Boolean> digestMovieList,
			ArrayList<String> captureDate4dispList,
			ArrayList<String> tvList,
			ArrayList<String> avList,
			ArrayList<String> isoList,
			ArrayList<String> expList){

		long objectId;
		ImageObject obj;
		// Same steps as addThumbnailList: look up by ID, then fill every field only while no
		// thumbnail path is set.
		for (int n = 0; n < idlist.size(); n++) {
			objectId = (long) idlist.get(n).intValue();
			obj = this.getImageObject(objectId);
			if (obj != null && obj.getThumbnailPath() == null) {
				obj.setPictureDate(pictureDateList.get(n));
				obj.setThumbnailPath(addList.get(n));
	            obj.setThumOriginalPath(oriList.get(n));
				obj.setDataRotation(rotationlist.get(n).intValue());
				obj.setGeotag(geotagList.get(n).booleanValue());
				obj.setResource(resourceList.get(n).booleanValue());
				obj.setOriginalWidth(originalWidthList.get(n).intValue());
				obj.setOriginalHeight(originalHeightList.get(n).intValue());
				obj.setCaptureTime(captureTimeList.get(n).doubleValue());
				obj.setDigestMovie(digestMovieList.get(n).booleanValue());
	            obj.setCaptureDate4disp(captureDate4dispList.get(n));
	            obj.setTvShutterSpeed(tvList.get(n));
	            obj.setAvApertureValue(avList.get(n));
	            obj.setIso(isoList.get(n));
	            obj.setExposure(expList.get(n));
			}
		}
	}

	/**
	 * 画像データ(プレビューファイルのパス)を追加
	 * 
	 * @param path プレビューファイルのパス
	 * @param position 配列の添字
	 * @param objectId imageID
	 */
	public void addPrevImageObject(String path, int position, long objectId) {
		ImageObject obj;

		// Uses the same mode-dependent lookup as getImageObject; an unknown ID is silently
		// ignored.
		obj = this.getImageObject(objectId);
		if (obj != null) {
			obj.setPreviewPath(path);
		}
	}
    
	/**
	 * 画像データ(プレビューファイルのパス)を追加
	 * 
	 * @param path プレビューファイルのパス
	 * @param obj 画像情報
	 */
	public void addPrevImageObject(String path, ImageObject obj) {
		// Writes straight to the given object without checking that it belongs to this store.
		obj.setPreviewPath(path);
	}

	/**
	 * 画像データの種別を設定
	 * 
	 * @param type
	 * @param objectId
	 */
	public void setImageObjectType(int type, long objectId) {
		ImageObject obj;
		// No null check, so an ID that getImageObject cannot find causes a NullPointerException.
		obj = this.getImageObject(objectId);
		obj.setDataType(type);
	}

    /**
     * Galleryに未登録の画像を登録する（メインスレッドversion)
     * 
     * @param context
     *            スキャン実行に必要なContext
     * @param filePath
     *            　Galleryに登録するファイルの絶対パス
     */
    public void addGalleyForMainThread(Context context, final String filePath, MediaScannerConnection.OnScanCompletedListener scanCompeledListener) {
        // Returns at once; the result arrives later through the given listener. The MIME type is
        // derived from the file path by CmnUtil.
        String[] filePathArray = new String[] { filePath };
        
        String mime = CmnUtil.getMIMETypeFromFilePath(filePath);
        
        final String[] mimeArray = new String[] { mime };
        MediaScannerConnection.scanFile(context, filePathArray, mimeArray, scanCompeledListener);
    }

    /**
     * Galleryに未登録の画像を登録する（サブスレッドversion)
     * 
     * @param context
     *            スキャン実行に必要なContext
     * @param filePath
     *            　Galleryに登録するファイルの絶対パス
     * @return registResult
     *            GalleryにFilePathを登録した場合、そのファイルのURIとFilePathを返す
     */
    public synchronized GalleyRegistResult addGalleyForSubThread(Context context, final String filePath) {
        // Synchronized so that two calls cannot share the completion flag and URI at the same
        // time. It blocks the caller until the scan completes and has no timeout.
        final String[] filePathArray = new String[] { filePath };
        String mime = CmnUtil.getMIMETypeFromFilePath(filePath);
        final String[] mimeArray = new String[] { mime };

        //MediaScanを実行
        MediaScannerConnection.OnScanCompletedListener listener = new MediaScannerConnection.OnScanCompletedListener() {

            @Override
            public void onScanCompleted(String path, Uri uri) {
                registedMediaURI = uri;
                mediaScanCompleted = true;
            }
        };

        
        // The flags must be reset before scanFile starts. Otherwise a true value left from an
        // earlier call would end the wait at once and return the old URI.
        mediaScanCompleted = false;
        registedMediaURI = null;
        MediaScannerConnection.scanFile(context, filePathArray, mimeArray, listener);

        //MediaScanの終了を待つ
        while (mediaScanCompleted == false) {
            // Polls every millisecond. An interrupt is printed and waiting continues.
            try {
                Thread.sleep(1);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }

        // Carries the path together with the URI exactly as the listener reported it.
        GalleyRegistResult result = new GalleyRegistResult(filePath, registedMediaURI);
        return result;
    }

    
	/**
	 * 指定範囲でサムネイルキャッシュが無いImageObjectのIndexを調べる
	 *
	 * @param minindex 最小値
	 * @param maxindex 最大値
	 */
	public ArrayList<Integer> getNoCacheIndexList(int minindex, int maxindex) {
		ArrayList<Integer> lst = new ArrayList<Integer>();
		
		ImageObject obj = null;
		if (list != null) {
			// Clamps the upper bound to the last index; minindex is not checked. Example: a list
			// of 30 and range 25 to 40 give maxindex 29, so slots 25 to 29 without a thumbnail
			// path are returned. An empty list makes maxindex -1, and the loop does not run.
			if (list.size() <= maxindex) {
				maxindex = list.size() - 1;
			}
	
			for (int n = minindex; n <= maxindex; n++) {
				obj = list.get(n);
				if (obj.getThumbnailPath() == null) {
					lst.add(n);
				}
			}
		}
		
		return lst;
	}

    /**
     * Returns true only when every item in the active list has a thumbnail path. An empty list
     * counts as complete, and a null child list gives false.
     */
    public boolean isCacheCompleted(){
        ArrayList<ImageObject> imageList = null;
        if (this.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE) { // グループ化なし
            imageList = list;
        } else {
            imageList = this.getGroupedImageObjectArrayList(this.getPullMultiIndex());
        }

        if (imageList != null) {
            for (Iterator i = imageList.iterator(); i.hasNext();) {
                ImageObject obj = (ImageObject) i.next();
                if (obj.getThumbnailPath() == null) {
                    return false;
                }
            }

            return true;
        }
    
        return false;
    }

    /**
     * モード変更可能かを判断
     * @return
     */
    public boolean isModeChangePossible(){
		boolean ret = false;			// モード変更フラグ
		long currentTime = System.currentTimeMillis(); // 現在時間

		// Accepts a change when more than 500 ms have passed, or when the clock has gone
		// backwards. Example: last change at 1000, a call at 1400 returns false and leaves the
		// time as is; a call at 1600 returns true and records 1600. Rejected calls do not extend
		// the waiting window.
		if((currentTime - lastModeChangeTime) > MODE_CHANGE_TIME ||
				currentTime < lastModeChangeTime){
			ret = true;
			lastModeChangeTime = currentTime; // 前回モード切替時間更新
		}

    	return ret;
    }

    /**
     * Replaces the child list at pullMultiIndex with size placeholders. That slot must already
     * exist in groupedList. addGroupedMultiList needs this non-empty list before it can fill it.
     */
    public void createEmptyGroupedMultiList(int size){
    	
        final ArrayList<ImageObject> groupedImageObjList = new ArrayList<ImageObject>();

        // 画像データをセットする
        for (int i = 0; i < size; i++) {
            ImageObject imageobject = new ImageObject(i);
            groupedImageObjList.add(imageobject);
        }
        
        groupedList[this.getPullMultiIndex()].setArrayList(groupedImageObjList);
    }
    
    /**
     * Result codes: -1 for empty input, 0 when at least one slot got a new ID or startPosition is
     * past the end of list, and 1 when nothing changed. Example: a list of 20, start 18 and five
     * IDs update only slots 18 and 19.
     */
    public int addGroupedIDList(final List<ImageLinkService.GroupObjectIDType> idTypeList, int startPosition){
        boolean regSuccess = false;
    	int ret = 0;

    	if (idTypeList.isEmpty() ){
    		ret = -1;
    	}else if (startPosition >= list.size()){
    		ret = 0;
    	} else {
        	for (int i = 0; i < idTypeList.size(); i++) {
        		if (i + startPosition < list.size()) {
        			ImageObject imageobject = list.get(i + startPosition);
        			if (imageobject.getId() != idTypeList.get(i).getObjectID()) {
        				imageobject.setId((int) idTypeList.get(i).getObjectID());
        				imageobject.setDataType((int) idTypeList.get(i).getObjectType());
        				imageobject.setGroupedNum((int)idTypeList.get(i).getGrouped_Num());
        				regSuccess = true;
        			}
        		}
        	}

        	if (regSuccess != true){
        		ret = 1;
        	}
    	}

    	return ret;
    }

    // グループ化された一覧画像を登録する
    public int addGroupedMultiList(final List<ImageLinkService.GroupObjectIDType> idTypeList, int startPosition){
    	int ret = 0;

    	if (idTypeList.isEmpty() ){
    		ret = -1;
    	} else {
    		// 代表画像を選択して、リンクするグループ化された画像一覧を絞り込む
        	final int size = idTypeList.size();
        	// The first entry's ID identifies the representative in list, so a group's first child
        	// carries the same ID as its representative.
        	final int objId = (int)idTypeList.get(0).getObjectID();
        	
        	// 代表画像の登録を検索する
        	int targetList = 0;
            for (targetList = 0; targetList < list.size(); targetList++){
            	if (objId == list.get(targetList).getId()){
                    break;
                }
            }
            if (targetList == list.size()){
            	// DataManagerにリクエストした代表画像が存在しない場合は即終了
            	ret = -1;
            	return ret;
            }
            // The batch must hold the whole group. Example: a representative with groupedNum 4
            // accepts four entries and rejects three with -1.
            if (size != list.get(targetList).getGroupedNum()){
            	// グループ化一覧表に指定された画像数がDataManager登録の一覧画像に指定された画像数と違う場合
            	// バッファ不整合により反映させることができないようにする
            	ret = -1;
            	return ret;
            }

            final ArrayList<ImageObject> groupedImageObjList = this.getGroupedImageObjectArrayList(targetList);

        	// An empty child list (-1) means no placeholders were prepared. A nonzero ID already
        	// at index 0 (1) means the group was loaded before.
        	if (groupedImageObjList.isEmpty()){
        		ret = -1;
        		
        	} else if (startPosition == 0 && groupedImageObjList.get(startPosition).getId() != 0){
        		// 先頭から登録される前に既に情報が存在する場合は登録しない
        		ret = 1;
            	
        	} else {
            	for (int i = 0; i < idTypeList.size(); i++) {
            		if (i + startPosition < groupedImageObjList.size()) {
            			ImageObject imageobject = groupedImageObjList.get(i + startPosition);
            			imageobject.setId((int)idTypeList.get(i).getObjectID());
            			imageobject.setDataType((int)idTypeList.get(i).getObjectType());
            			
            			imageobject.setGroupedNum((int)idTypeList.get(i).getGrouped_Num());
            			// 代表画像のGroupNestプロパティより＋１した値をGrouped化された画像にセットする
            			imageobject.setGroupNest(list.get(targetList).getGroupNest()+1);
            		}
            	}
            	
            	// pullリストに登録する
            	groupedList[targetList].setArrayList(groupedImageObjList);
        	}
    	}

    	return ret;
    }

    /**
     * pullMultiIndexで示したGroupedMultiListのサイズを返す
     * @return
     */
    public int getGroupedMultiListSize(){
    	// Returns 0 when pullMultiIndex lies outside groupedList or its slot is null, so callers
    	// can use it as a guard before indexing.
    	int size = 0;

    	if (groupedList.length > getPullMultiIndex()){
 
    		if (groupedList[this.getPullMultiIndex()] != null){
    			final ArrayList<ImageObject> arrayList = getGroupedImageObjectArrayList(getPullMultiIndex());
    			size = arrayList.size();
    		}
    	}
    	
    	return size;
    }
    
    /**
     * Returns null instead of throwing when pullMultiIndex lies outside groupedList.
     */
    public ArrayList<ImageObject> getGroupedMultiList(){
    	ArrayList<ImageObject> arrayList = null;
    	if (groupedList != null && groupedList.length > getPullMultiIndex()){
			arrayList = getGroupedImageObjectArrayList(getPullMultiIndex());
			
    	}
    	
    	return arrayList;
    }

    /**
     * Returns null for an index beyond the child list. position must not be negative, because only
     * the upper bound is checked.
     */
    public ImageObject getGroupedMultiObject(int position){
        //DataManagerに要素が格納されていれば取得する
        ImageObject ret = null;
        if(groupedList.length > getPullMultiIndex()){
            final ArrayList<ImageObject> groupedImageObjList = this.getGroupedImageObjectArrayList(getPullMultiIndex());
            if (groupedImageObjList.size() > position) {
                ret = groupedImageObjList.get(position);
                
                // 取得できてないImageObjectがある場合はnullを返す
                if (ret == null){
                	ret = null;
                }
            }
        }

        return ret;
    }


	/**
	 * 指定範囲でサムネイルキャッシュが無いImageObjectのIndexを調べる
	 *
	 * @param minindex 最小値
	 * @param maxindex 最大値
	 */
	public ArrayList<Integer> getGroupedNoCacheIndexList(int minindex, int maxindex) {
		ArrayList<Integer> lst = new ArrayList<Integer>();
		
		ImageObject obj = null;
		
		// Same clamping as getNoCacheIndexList, applied to the child list of the current slot.
		final ArrayList<ImageObject> groupedImageObjList = this.getGroupedImageObjectArrayList(getPullMultiIndex());
        if (groupedImageObjList != null) {
			if (groupedImageObjList.size() <= maxindex) {
				maxindex = groupedImageObjList.size() - 1;
			}
	
			for (int n = minindex; n <= maxindex; n++) {
				obj = groupedImageObjList.get(n);
				if (obj.getThumbnailPath() == null) {
					lst.add(n);
				}
			}
		}
		
		return lst;
	}

	/**
	 * Searches every slot regardless of mode and pullMultiIndex. For a grouped slot the children
	 * are checked before the slot itself, so a representative's ID matches its first child first.
	 * Returns null when nothing matches.
	 */
	public ImageObject getImageObjectMultiSearch(long imageID){
		ImageObject obj = null;
		ImageObject hit = null;
		ImageObject gobj = null;
		
		// This local variable shadows the pullMultiIndex field, so the field is not changed.
		int pullMultiIndex = 0;
		
        for (pullMultiIndex = 0; pullMultiIndex < this.getSize(); pullMultiIndex++) {
        	obj = list.get(pullMultiIndex);
        	
        	if (obj.getGroupedNum() > 1) {
        		// Grouped
                final ArrayList<ImageObject> gotImgList = this.getGroupedImageObjectArrayList(pullMultiIndex);
            	if (gotImgList != null){
            		for (int imgId = 0; imgId < gotImgList.size(); imgId++) {
            			gobj = gotImgList.get(imgId);
            			
            			if (gobj.getId() == imageID) {
            				hit = gobj;
            				return hit;
            			}
            		}
            	}
        	}
        	
			if (obj.getId() == imageID) {
				hit = obj;
				break;
			}
		}
        
        return hit;
        
	}
	
	/**
	 * Returns the top-level slot index that holds the ID, either as the item itself or among its
	 * children, or -1 when not found. The scan stops at a null slot.
	 */
	public int getImageObjectMultiPosition(long imageID){
		ImageObject obj = null;
		ImageObject gobj = null;
		
		int pullMultiIndex = 0;
		
		int pos = -1;
		
        for (pullMultiIndex = 0; pullMultiIndex < this.getSize(); pullMultiIndex++) {
        	obj = list.get(pullMultiIndex);
        	
        	if (obj == null) {
        		/* チェックを終了 */
        		break;
        	} else if (obj.getGroupedNum() > 1) {
        		// Grouped
                final ArrayList<ImageObject> gotImgList = this.getGroupedImageObjectArrayList(pullMultiIndex);
            	if (gotImgList != null){
            		for (int imgId = 0; imgId < gotImgList.size(); imgId++) {
            			gobj = gotImgList.get(imgId);
            			
            			if (gobj.getId() == imageID) {
                			pos = pullMultiIndex;
                			return pos;
            			}
            		}
            	}
        	}
        	
			if (obj.getId() == imageID) {
                pos = pullMultiIndex;
				break;
			}
		}
        
        return pos;
	}

	/**
	 * The representative at position gets geotag true exactly when at least one child has one; an
	 * empty child list gives false. position must be within list, or list.get throws.
	 */
	public void updateGroupedImageGeotag(int position){
		ImageObject obj = null;
		ImageObject gobj = null;

		boolean geotag = false;

		if (position >= 0) {
			obj = list.get(position);

			if (obj != null) {
				// Grouped
				final ArrayList<ImageObject> gotImgList = this.getGroupedImageObjectArrayList(position);
				if (gotImgList != null){
					for (int imgId = 0; imgId < gotImgList.size(); imgId++) {
						gobj = gotImgList.get(imgId);
						if (gobj.getGeotag()){
							geotag = true;
							break;
						}
					}
				}
				obj.setGeotag(geotag);
			}
		}
	}

	/**
	 * Clears geotag on the first top-level item with this ID; children are not looked at.
	 */
	public void updataRepresentativeImageGeotag(long imageID){
		ImageObject obj = null;
		
		int pullMultiIndex = 0;
		
        for (pullMultiIndex = 0; pullMultiIndex < this.getSize(); pullMultiIndex++) {
        	obj = list.get(pullMultiIndex);
        	
        	if (obj == null) {
        		/* チェックを終了 */
        		break;
        	}
        	
			if (obj.getId() == imageID) {
				obj.setGeotag(false);
				break;
			}
		}
	}
	
    /**
     * False when the current child list is empty; isGroupedListLast below follows the same rule.
     */
    public boolean isGroupedListTop(long imageID){
        return (getGroupedMultiListSize() > 0 && 
    			getGroupedMultiList().get(0).getId() == imageID) ? true : false;
    }

    public boolean isGroupedListLast(long imageID){
    	return (getGroupedMultiListSize() > 0 && 
    			getGroupedMultiList().get(getGroupedMultiListSize()-1).getId() == imageID) ? true : false;
    }

    public int getGroupedObjIdActionInfo() {
        return groupedObjIdActionInfo;
    }

    /**
     * Compared against DataType.GET_ALL_IMAGE and DataType.GET_GROUPED_IMAGE to choose between the
     * flat list and the child list.
     */
    public void setGroupedObjIdActionInfo(int imageIdActionInfo) {
        this.groupedObjIdActionInfo = imageIdActionInfo;
    }

    public int getPullMultiIndex(){
    	return pullMultiIndex;
    }

    /**
     * No range check is done here. Readers of the child list either compare against
     * groupedList.length or assume the index is valid.
     */
    public void setPullMultiIndex(int pullMultiIdx){
    	pullMultiIndex = pullMultiIdx;
    }
	
    public boolean getViewingSingleImageFlag(){
    	return viewingSingleImageFlag;
    }
    
    public void setViewingSingleImageFlag(boolean flag){
    	viewingSingleImageFlag = flag;
    }
}
