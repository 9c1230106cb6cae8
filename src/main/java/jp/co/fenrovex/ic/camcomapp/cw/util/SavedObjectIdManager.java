/*
 * A process-wide set of integer object IDs recorded as saved. Callers add to it, query it and
 * clear it through the single instance, and each of those methods locks on that instance.
 */
package jp.co.fenrovex.ic.camcomapp.cw.util;

import java.util.HashSet;
import java.util.Set;

/** 
 * 保存済みのオブジェクトIDを管理するクラス。
 *
 */

public class SavedObjectIdManager {

	private static SavedObjectIdManager instance;
	
	/**
	 * Duplicates collapse, so adding the same ID twice keeps one entry.
	 */
	private Set<Integer> objectIdHashSet = new HashSet<>();
	
	public static SavedObjectIdManager getInstance() {
		if (SavedObjectIdManager.instance == null) {
			SavedObjectIdManager.instance = new SavedObjectIdManager();
		}
		return SavedObjectIdManager.instance;
	}
	
	private SavedObjectIdManager() { }
	
	/**
	 * オブジェクトIDをセットする。
	 * @param objectId オブジェクトID
	 */
	public synchronized void setObjctId(int objectId) {
		objectIdHashSet.add(objectId);
	}
	
	/**
	 * オブジェクトIDが存在するか否かを返す。
	 * @param objectId オブジェクトID
	 * @return true 存在する, false 存在しない
	 */
	public synchronized boolean isExist(int objectId) {
		return objectIdHashSet.contains(objectId);
	}
	
	/**
	 * オブジェクトIDをクリアする。
	 */
	public synchronized void clear() {
		objectIdHashSet.clear();
	}
}
