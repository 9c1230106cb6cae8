/*
 * Process-wide holder of collections shared between screens: a set of item ids, a list of object
 * paths, a list of items and a list of per-item transcode flags, plus a current position index.
 * getInstance() creates the single instance on first use. The getters return the live collections,
 * so callers add and remove entries directly and every user sees the same contents.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import com.fenrovex.eos.EOSItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataManager {
	
	private static DataManager instance = null;
	private Set<Integer> pushItemIdList = null;		//アイテムIDを保持する
	private ArrayList<String> pushObjPathList = null;
	private List<EOSItem> eosItemList = null;
	/**
	 * Starts at 0 and changes only through setCurrentPosition.
	 */
	private int mCurrentPosition = 0;
	public int RSP_TO_DOWNLOAD = 0x00;
	public int RSP_TO_SINGLE = 0x01;
	public int REQ_TO_MULTI = 0x00;
	private ArrayList<Boolean> pushItemTranscodeList = null;
	
	// シングルトンにしたので、コンストラクタは隠蔽
    private DataManager(){
		pushItemIdList = new HashSet<Integer>();
		pushObjPathList = new ArrayList<String>();
		eosItemList = new ArrayList<EOSItem>();
		pushItemTranscodeList = new ArrayList<Boolean>();
    }

    // 唯一のインスタンス取得
    public static DataManager getInstance(){
		if(instance==null){
			instance = new DataManager();
			// The set is new and already empty at this point.
			instance.clearPushItemIdList();
		}
		return instance;
    }
    
    public void clearPushItemIdList(){
    	pushItemIdList.clear();
    }

    public void clearPushPathList(){
    	pushObjPathList.clear();
    }

    public void clearEosItem(){
    	eosItemList.clear();
    }

    public void clearPushTranscodeList(){
    	pushItemTranscodeList.clear();
    }
    
    /**
     * Empties the paths, items and transcode flags but keeps the id set; clearPushItemIdList()
     * clears the ids separately.
     */
    public void clear(){
    	pushObjPathList.clear();
    	eosItemList.clear();
    	pushItemTranscodeList.clear();
    }

	/**
	 * Returns the live set, not a copy; a caller's edits are seen by all other users.
	 */
	public Set<Integer> getPushItemIdList() {
		return pushItemIdList;
	}

	public ArrayList<String> getPushObjPathList() {
		return pushObjPathList;
	}

	public List<EOSItem> getEosItemList() {
		return eosItemList;
	}

	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.mCurrentPosition = currentPosition;
	}

	public ArrayList<Boolean> getPushObjTranscodeList() {
		return pushItemTranscodeList;
	}
}
