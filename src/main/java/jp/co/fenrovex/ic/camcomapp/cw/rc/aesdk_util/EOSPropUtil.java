package jp.co.fenrovex.ic.camcomapp.cw.rc.aesdk_util;

import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSProperty;

import java.util.ArrayList;

import jp.co.fenrovex.ic.camcomapp.cw.rc.RC4CW;

/**
 * EOSProperty 関連のユーティリティ機能
 */
public class EOSPropUtil {

	// for use -- カメラが USB 端子から給電を受けているかどうかの判定用データ ...............
	//   取得コードとは (DCChangeCameraMode)
	static final int		DEF_CHANGE_MODE_NONE			= 0;
	/**
	 * Both NONE values are 0. isStat4USBCharging compares only against the value-1 constants
	 * below.
	 */
	static final int		DEF_CHANGE_MODE_REASON_NONE		= 0;	//	USB端子からの給電を受けていない場合

	//	以下２点はUSB給電状態
	static final int		DEF_CHANGE_MODE_TERM_REMOTE_CAPTURE	= 1;
	/**
	 * isStat4USBCharging reports USB power only when mode is 1 and reason is 1 together.
	 */
	static final int		DEF_CHANGE_MODE_REASON_USB_CHARGE		= 1;	//	USB端子からの給電を受けている場合

	/**
	 * 空のコンストラクタ
	 */
	private EOSPropUtil() { }
	

	/**
	 * EOSProperty のデータを int 型で取得する。
	 * @param in_prop		取得対象の EOSProperty
	 * @param in_nNoDataValue		何らかの理由で値を取得できない場合に返す値。
	 * @return		取得した int 値。したがって、EOSProperty の型が int (Integer) であることは要件。
	 */
	static public int getData_asInt( EOSProperty in_prop,  int in_nNoDataValue )
	{
		// Returns in_nNoDataValue for a null property, null data or non-Integer data, so callers
		// should pass a value that cannot be real data.
		int			nRetValue = in_nNoDataValue;



		if( in_prop != null ) {

			// Locks the property instance so the read does not interleave with other code
			// synchronizing on the same object.
			synchronized ( in_prop ) {
				Object		objPropDat = in_prop.getData();

				//	一応、Javaらしくキャストエラーへの対処はしておく。
				if( objPropDat != null ) {
					try {
						Integer		valueInst = (Integer)objPropDat;
						nRetValue = valueInst.intValue();
					} catch( ClassCastException ex ) {
						nRetValue = in_nNoDataValue;		// 何もせず初期値（＝エラー用のNONE値）のまま返す。
					}
				}
			}
		}
		return nRetValue;
	}

	

	/**
	 * EOSProperty 内のプロパティの AvailList (値の配列) から、指定したインデックスに位置する
	 * 値を取得する。
	 * @param in_prop		対象となる EOSProperty
	 * @param in_nIndex		対象となる値のインデックス。
	 * @param in_nNoDataValue		取得できなかった場合に返す値。
	 * @return				取得した int 値。したがって、EOSProperty の型が int (Integer) であることは要件。
	 */
	static public int getAvailDataAtIndex_asInt( EOSProperty in_prop, int in_nIndex, int in_nNoDataValue  )
	{
		int			nRetValue = in_nNoDataValue;



		if( in_prop != null ) {

			synchronized ( in_prop ) {		
				ArrayList<Object>	lstAvail = in_prop.getAvailList();
				if( lstAvail != null ) {
					int		nCount = lstAvail.size();
					// Only in-range indexes are read. For example, a list of size 3 accepts
					// indexes 0 to 2, and anything else returns the fallback.
					if( (nCount > 0) && ( (in_nIndex >= 0) && (nCount > in_nIndex) ) ) {
						try {
							Integer		valueInst = (Integer)lstAvail.get( in_nIndex );
							nRetValue = valueInst.intValue();
						} catch( ClassCastException ex ) {
							nRetValue = in_nNoDataValue;		// 何もせず初期値（＝エラー用のNONE値）のまま返す。
						}
					}
				}
			}
		}
		return nRetValue;
	}


	/**
	 * EOSProperty 内のプロパティの AvailList (値の配列) から、末尾の値を取得する。
	 * @param in_prop		対象となる EOSProperty
	 * @param in_nNoDataValue		取得できなかった場合に返す値。
	 * @return				取得した int 値。したがって、EOSProperty の型が int (Integer) であることは要件。
	 */
	static public int getAvailDataAtTail_asInt( EOSProperty in_prop, int in_nNoDataValue  )
	{
		int			nRetValue = in_nNoDataValue;



		if( in_prop != null ) {

			synchronized ( in_prop ) {
				ArrayList<Object>	lstAvail = in_prop.getAvailList();
				if( lstAvail != null ) {
					int		nCount = lstAvail.size();
					if( nCount > 0 ) {
						// For example, a list of size 5 reads index 4. An empty list returns the
						// fallback.
						int			nLastIndex = nCount - 1;
						try {
							Integer		valueInst = (Integer)lstAvail.get( nLastIndex );
							nRetValue = valueInst.intValue();
						} catch( ClassCastException ex ) {
							nRetValue = in_nNoDataValue;		// 何もせず初期値（＝エラー用のNONE値）のまま返す。
						}
					}
				}
			}
		}
		return nRetValue;
	}

	

	/**
	 * EOSProperty 内のプロパティの AvailList (値の配列) のエントリ数を取得する。
	 * @param in_prop		対象となる EOSProperty
	 * @param in_nNoDataValue		取得できなかった場合に返す値。
	 * @return				該当する配列の要素数。
	 */
	static public int getAvailListCount( EOSProperty in_prop, int in_nNoDataValue  )
	{
		int			nRetValue = in_nNoDataValue;



		if( in_prop != null ) {
			synchronized ( in_prop ) {
				ArrayList<Object>	lstAvail = in_prop.getAvailList();
				if( lstAvail != null ) {
					// An empty list returns 0, not in_nNoDataValue. Only a null property or a null
					// list gives the fallback.
					nRetValue = lstAvail.size();
				}
			}
		}
		return nRetValue;
	}


	/**
	 * EOSProperty 内のプロパティに対して、指定の値が配列内に存在する場合、そのインデックスを返す。
	 * @param in_prop		対象となる EOSProperty
	 * @param in_nTargetValue		比較対象の値。
	 * @return				値が存在した場合：その値のインデックス。
	 * 						配列が不在、もしくは値が不在の場合 Integer.MIN_VALUE
	 */
	static public int getIndexInAvailList( EOSProperty in_prop, int in_nTargetValue  ) {
		// MIN_VALUE means "not found", since a valid index is never negative.
		int			nIndex = Integer.MIN_VALUE;



		if( in_prop != null ) {
			synchronized ( in_prop ) {
				ArrayList<Object>	lstAvail = in_prop.getAvailList();
				if( lstAvail != null ) {
					int		nCount = lstAvail.size();
					if( nCount > 0 ) {
						for ( int i = 0; i < nCount; i++ ) {
							// Elements must be Integer; this method catches no cast error.
							Integer		valueInst = (Integer)lstAvail.get( i );
							if( valueInst.intValue() == in_nTargetValue ) {
								nIndex = i;
								// With duplicate values, the first matching index is returned.
								break;		// 最初に一致したインデックスで含有判定は成功とする。
							}
						}
					}
				}
			}
		}

		return nIndex;
	}



	/*********************************************************************************************
	     カメラのUSB端子から給電を受けているか。
	     戻り値　
	         true   給電を受けている。
	         false  給電を受けていない。
	    ********************************************************************************************/
	static public boolean isStat4USBCharging( EOSProperty  in_eosProperty )
	{
		boolean bRet = false;

		// Any other property ID returns false without reading the data.
		if( ( in_eosProperty != null ) &&
				( in_eosProperty.getPropertyID() == EOSProperty.DC_PropID_ChangeCameraMode ) )
		{
			Object objPropDat = in_eosProperty.getData();

			if ( objPropDat != null )
			{
				// Data of the wrong type is logged in debug builds and treated as not charging.
				if( ! ( objPropDat instanceof EOSData.DCChangeCameraModeData ))
				{
					if ( RC4CW.isDEBUG() )
					{
						RC4CW.putLogCat( String.format( "[ERROR]DCChangeCameraModeData キャストに失敗\n" ));
					}

				}
				else
				{
					EOSData.DCChangeCameraModeData	prop4CamMode = (EOSData.DCChangeCameraModeData)objPropDat;
					int	nMode = prop4CamMode.getMode();
					int	nReason = prop4CamMode.getReason();
					if (( nMode   == DEF_CHANGE_MODE_TERM_REMOTE_CAPTURE ) &&
							( nReason == DEF_CHANGE_MODE_REASON_USB_CHARGE ))
					{
						bRet = true;
					}
				}
			}
		}
		return	bRet;
	}

}
