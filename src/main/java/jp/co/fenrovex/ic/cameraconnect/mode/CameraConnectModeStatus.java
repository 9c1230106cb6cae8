/*
 * Holds one process-wide connection mode, shared through a static getter and setter and starting
 * at NO_WATCHING; there is no locking, so readers see whatever value was last set.
 */
package jp.co.fenrovex.ic.cameraconnect.mode;

public class CameraConnectModeStatus {

    public enum ConnectMode {
        NO_WATCHING,             // 監視していない（未接続）
        ALL_WATCHING,            // 全カメラ監視モード
        IML_WATCHING,            // IML接続のみ監視モード
        PTP_WATCHING,            // PTP接続のみ監視モード
        CONNECTING_IML,          // IMLに接続開始状態
        CONNECTING_PTP,          // PTPに接続開始状態
        CONNECTED_IML,           // IML接続済み
        CONNECTED_PTP,           // PTP接続済み
    }
	
	private static ConnectMode mStatus;
	
	static{
		mStatus = ConnectMode.NO_WATCHING;
	}
	
	public static ConnectMode getStatus(){
		return mStatus;
	}

	/**
	 * Accepts any value, including null.
	 */
	public static void setStatus(ConnectMode in_Status){
		mStatus = in_Status;
	}

}
