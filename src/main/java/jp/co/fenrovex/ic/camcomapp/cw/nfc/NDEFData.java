/*
 * Turns the NDEF message read from a camera's tag into four record holders, and builds the NDEF
 * reply sent back. One shared instance from getInstance keeps the holders between calls:
 * parseNDEFMessage fills them by record position, the getters and the two isCorrectData checks
 * read them, and clearData drops them. The first record is a URI whose query parameters carry
 * state, error code, SSID and key. The second is kept as text, and NfcService decodes the third
 * and fourth into an Image Link service description and network details. Both reply builders take
 * the SSID and key from the first record, so they need an earlier parse.
 */
package jp.co.fenrovex.ic.camcomapp.cw.nfc;

import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.android.nfc.NfcService;

public class NDEFData 
{

	/**
	 * Bounds for getNdefRevisionHeader: start 0 and exclusive end 2 select the first two
	 * characters of the device revision.
	 */
	public final static int POS_REV_SUBSTRING_START = 0;	
	public final static int POS_REV_SUBSTRING_END = 2;
	
	/**
	 * The shared instance, created by the first getInstance call; nothing in this class resets it,
	 * so every caller sees the same parsed records.
	 */
	private static NDEFData m_NDEFData4CW = null;

	/**
	 * One holder per record position. Each stays null until a message with enough records is
	 * parsed, is then reused and overwritten by later parses, and goes back to null only through
	 * clearData.
	 */
	private cRecord1st m_cRecord1st = null;
	private cRecord2nd m_cRecord2nd = null;
	private cRecord3rd m_cRecord3rd = null;
	private cRecord4th m_cRecord4th = null;
	
	/**
	 * Decodes the third and fourth records in parseNDEFMessage and encodes the matching reply
	 * records, using the same record-kind argument in each direction.
	 */
	private NfcService m_nfcService = null;
	
	private NDEFData ()
	{
		if( m_nfcService == null ){
			m_nfcService = new NfcService();
		}
	}
	
	/**
	 * Builds the instance on the first call; later calls return that same object with whatever
	 * records it holds.
	 */
	public static NDEFData getInstance()
	{
		if( m_NDEFData4CW == null )
		{	
			m_NDEFData4CW = new NDEFData ();
		}
		
		return m_NDEFData4CW;
	}
	
	/**
	 * Fills holders by position: record 1 needs one record, record 2 two, and so on. A
	 * three-record message therefore leaves the fourth holder untouched, still holding data from
	 * an earlier parse unless clearData ran in between. Returns false for a null or empty message
	 * or when a present record fails to decode, and holders before the failing one stay updated.
	 * Otherwise it returns true.
	 */
	public boolean parseNDEFMessage( final NdefMessage ndefMesssage ) 
	{
		boolean result = true;
		
		if( ndefMesssage == null ){
			return false;
		}
		
		NdefRecord[] rec = getNdefRecord( ndefMesssage );
		if( rec == null ){
			return false;
		}
		
		if( rec.length >= 1 )
		{
			if( m_cRecord1st == null ) m_cRecord1st = new cRecord1st ();
			
			{
				String _strUri = null;
				// An empty URI payload has no identifier byte to strip, so the parse fails before
				// substring(1) can run.
				if( rec[0].getPayload().length == 0 ) return false;
				// The first payload byte is the URI identifier code, not text, so substring(1)
				// drops it: a zero byte followed by ://?_st=1 gives ://?_st=1. A decoding failure
				// fails the whole parse.
				try { _strUri = new String( rec[0].getPayload(), "US-ASCII" ).substring(1); } catch (UnsupportedEncodingException e) 	{ e.printStackTrace(); return false; }
				m_cRecord1st.uriData = Uri.parse( _strUri );
			}
			if( m_cRecord1st.uriData == null )	return false;
			
			// URIデータの取得
			m_cRecord1st.mURIVALUE_SCHEME = m_cRecord1st.uriData.getScheme();		// スキーム
			// Each value comes from the URI query. getQueryParameter returns null for an absent
			// key and decodes percent escapes, so _ssid=My%20Cam is stored as My Cam.
			m_cRecord1st.mURIVALUE_VSN = m_cRecord1st.uriData.getQueryParameter( m_cRecord1st.URIKEY_VSN );		// crs ndef revision
			
			m_cRecord1st.mURIVALUE_REV = m_cRecord1st.uriData.getQueryParameter( m_cRecord1st.URIKEY_REV );		// device ndef revision
			m_cRecord1st.mURIVALUE_PDT = m_cRecord1st.uriData.getQueryParameter( m_cRecord1st.URIKEY_PDT );		// プロダクトタイプ
			m_cRecord1st.mURIVALUE_GEN = m_cRecord1st.uriData.getQueryParameter( m_cRecord1st.URIKEY_GEN );		// プロダクトジェネレーション
			m_cRecord1st.mURIVALUE_MID = m_cRecord1st.uriData.getQueryParameter( m_cRecord1st.URIKEY_MID );		// mid
			m_cRecord1st.mURIVALUE_MN = m_cRecord1st.uriData.getQueryParameter( m_cRecord1st.URIKEY_MN );		// 機種名
			m_cRecord1st.mURIVALUE_ID_MAC = m_cRecord1st.uriData.getQueryParameter( m_cRecord1st.URIKEY_UUID );		// カメラMAC_address
			m_cRecord1st.mURIVALUE_ST = m_cRecord1st.uriData.getQueryParameter( m_cRecord1st.URIKEY_ST );		// ステータス情報
			m_cRecord1st.mURIVALUE_NG = m_cRecord1st.uriData.getQueryParameter( m_cRecord1st.URIKEY_NG );		// NG要因コード
			m_cRecord1st.mURIVALUE_SSID = m_cRecord1st.uriData.getQueryParameter( m_cRecord1st.URIKEY_SSID );		// SSID	
			m_cRecord1st.mURIVALUE_NKEY = m_cRecord1st.uriData.getQueryParameter( m_cRecord1st.URIKEY_NKEY );		// wifi　key
			m_cRecord1st.mURIVALUE_CIP = m_cRecord1st.uriData.getQueryParameter( m_cRecord1st.URIKEY_CIP );			// カメラアドレス(ログ情報用)
			m_cRecord1st.mURIVALUE_WTIME = m_cRecord1st.uriData.getQueryParameter( m_cRecord1st.URIKEY_WTIME );	// 待機時間
			
			// This flag is set when _nkey is absent or empty, and cleared when a later tag carries
			// a key.
			m_cRecord1st.m_IsNeedWiFiNKEY = ( m_cRecord1st.mURIVALUE_NKEY == null || m_cRecord1st.mURIVALUE_NKEY.isEmpty() );
			
			// This is set only after every field above has been read, and isCorrectDataForWiFiJoin
			// requires it.
			m_cRecord1st.m_bIsDataFlag = true;
			
		} // end if( rec.length >= 1 )
			
		//
		// カメラのAAR データ保存
		//
		if( rec.length >= 2 )
		{
			if( m_cRecord2nd == null ) m_cRecord2nd = new cRecord2nd ();
		
			// The second payload is kept whole as US-ASCII text, with no byte stripped. The class
			// offers no getter for it; only its data flag feeds isCorrectDataForWiFiJoin.
			try { m_cRecord2nd.strAARData = new String ( rec[1].getPayload(), "US-ASCII" ); } catch (UnsupportedEncodingException e) { e.printStackTrace(); return false; }
			if( m_cRecord2nd.strAARData == null )	return false;
			
			m_cRecord2nd.m_bIsDataFlag = true;
		} // end if( rec.length >= 2 )
		
		//
		// NFC 3rd データ保存
		//
		if( rec.length >= 3 )
		{
			if( m_cRecord3rd == null )	m_cRecord3rd = new cRecord3rd ();
			 
			m_cRecord3rd.ndefrecord = rec[2];
			// The flag is cleared before decoding, so a failed decode leaves record 3 marked
			// empty, and isCorrectDataForWiFiJoin treats an empty record like an absent one.
			m_cRecord3rd.m_bIsDataFlag = false;
			
			{
				// Image Linkサービスレコード
				m_cRecord3rd.mImlDevSrvInfo = (ImageLinkService.DevSrvInfo)m_nfcService.parseRecord( 196609L, m_cRecord3rd.ndefrecord );
			}
			// Nothing usable was decoded, so the parse stops here and the fourth record is not
			// read.
			if( m_cRecord3rd.mImlDevSrvInfo == null )	return false;
			
			// Service type, version and port are copied out of the decoded description. A port of
			// 0 later makes isCorrectDataForWiFiJoin fail.
			ImageLinkService.ServiceInfo _srvInfo = m_cRecord3rd.mImlDevSrvInfo.getSrvInfo();
			m_cRecord3rd.mIML_lServiceType = _srvInfo.getServiceType();
			m_cRecord3rd.mIML_lServiceVer = _srvInfo.getServiceVer();
			m_cRecord3rd.mIML_iPort = _srvInfo.getPortNum();
			
			{
				ImageLinkService.Version _version = m_cRecord3rd.mImlDevSrvInfo.getExtActVer();
				m_cRecord3rd.mIML_lExtActMajorVersion = _version.getMajorVersion();
				m_cRecord3rd.mIML_lExtActMinorVersion = _version.getMinorVersion();
			}
			
			m_cRecord3rd.mIML_strVenderExtVersion = m_cRecord3rd.mImlDevSrvInfo.getVendExtVer();
			
			m_cRecord3rd.m_bIsDataFlag = true;
			
		}
		
		//
		// NFC 4th データ保存
		//
		if( rec.length >= 4 )
		{
			if( m_cRecord4th == null ) m_cRecord4th = new cRecord4th ();
		
			m_cRecord4th.ndefrecord = rec[3];
			// ネットワーク情報レコード
			m_cRecord4th.m_niInfo = (NfcService.NfcNiInfo)m_nfcService.parseRecord( 196610L, m_cRecord4th.ndefrecord );
			// A decode failure here returns false after records 1 to 3 have already been updated.
			if( m_cRecord4th.m_niInfo == null )	return false;
			
			// A flagged record 4 passes isCorrectDataForWiFiJoin only if both the IP address and
			// the UUID are non-null. NDEFData4FastConnectTo copies all three values.
			m_cRecord4th.mNI_strCamIPAddr = m_cRecord4th.m_niInfo.getIPAddr();
			m_cRecord4th.mNI_strCamUUID = m_cRecord4th.m_niInfo.getUUID();
			m_cRecord4th.mNI_strCamFriendlyName = m_cRecord4th.m_niInfo.getInstanceName();
			
			m_cRecord4th.m_bIsDataFlag = true;
			
		} // end if rec.length >= 4
		
		// result never changes from true; every failure path returns early instead.
		return result;
	}
	
	/**
	 * Normalises the record array: a null message, a null array or a zero-length array all give
	 * null, so the caller needs only one null check.
	 */
	private NdefRecord[] getNdefRecord( final NdefMessage ndefMesssage )
	{
		NdefRecord[] rec = null;
		if( ndefMesssage == null )	return null;
			
		rec = ndefMesssage.getRecords();
		if( rec == null )	return null;
		if( rec.length == 0 ) return null;
		
		return rec;
	}
	
	/*
	 * @return String URL-encoded ssid. spaces are encoded as "%20" instead of '+'.
	 */
	public String encodeSsid() {
		String ssid = m_cRecord1st.getCameraSSID();
		// URLEncoder encodes a literal '+' as %2B before the replace runs, so the replace only
		// rewrites spaces: SSID a+b c becomes a%2Bb+c, then a%2Bb%20c. Record 1 must already be
		// parsed.
		String encSsid = ssid == null ? null : URLEncoder.encode(ssid);
		if (encSsid != null) {
			encSsid = encSsid.replace("+", "%20");
		}
		return encSsid;
	}
	
	/*
	 * 「プロダクトジェネレーション(gen)」
	 */
	public int getCameraGeneration() {
		// Returns -1 when nothing has been parsed or gen is absent; otherwise the integer, so
		// gen=3 gives 3.
		return m_cRecord1st == null ? -1 : m_cRecord1st.getCameraGeneration();
	}
	
	/*
	 *  CrS NDEF Revision
	 *  NDEFのフォーマットのバージョンを保持
	 */
	public String getVersion() {
		return m_cRecord1st == null ? null : m_cRecord1st.getVersion(); 
	}
	
	/**
	 * Like the other delegating getters here, returns null until a message has been parsed, and
	 * again after clearData.
	 */
	public String getScheme() {
		return m_cRecord1st == null ? null : m_cRecord1st.getScheme();
	}
	
	public String getCameraMN() {
		return m_cRecord1st == null ? null : m_cRecord1st.getCameraModelName();
	}
	
	// プロダクトタイプ
	public String getProductType() {
		return m_cRecord1st == null ? null : m_cRecord1st.getProductType();
	}
	
	public String getMid() {
		return m_cRecord1st == null ? null : m_cRecord1st.getMid();
	}
	
	/*
	 * 1:カメラ側の状態はOK
	 * 2:カメラ側の状態はWiFi接続準備待ち
	 * 0:カメラ側の状態はNG
	 */
	public String getCameraState() { // ステータス情報
		return m_cRecord1st == null ? null : m_cRecord1st.getCameraState();
	}
	
	/*
	 * カメラMAC_address
	 */
	public String getCameraID_MAC() {
		return m_cRecord1st == null ? null : m_cRecord1st.getCameraID_MAC();
	}
	
	/*
	 * カメラSSID
	 */
	public String getCameraSsid() {
		return m_cRecord1st == null ? null : m_cRecord1st.getCameraSSID();
	}
	
	/*
	 * カメラWiFiKEY
	 */
	public String getCameraWifiKey() {
		return m_cRecord1st == null ? null : m_cRecord1st.getCameraWiFiNKEY();
	}
	
	/*
	 * cip (deviceIPアドレス)
	 */
	public String getCIP() {
		return m_cRecord1st == null ? null : m_cRecord1st.getCIP();
	}	
	
	/*
	 *  NDEF フォーマットのバージョン： NdefFormatVersion（上位下位各２桁）
	 *  			上位２桁：「同じ RevisionHeader は同じ仕様」とみなすための判定用ＩＤ
	 *  			下位２桁：完全互換を保ったうえで、仕様書に出せない改修に対応するリビジョン
	 *  ex.  "01", "52", etc.   (Not "1A")
	 */
	public String getNdefRevision() {
		return m_cRecord1st == null ? null : m_cRecord1st.getNdefRevision();
	}
	public String getNdefRevisionHeader() { // NdefFormatVersion
		// Takes the first two characters, for example "0152" gives "01". It returns null if the
		// revision is null or shorter than two characters.
		String rev = m_cRecord1st == null ? null : m_cRecord1st.getNdefRevision();
		if( rev == null || rev.length() < POS_REV_SUBSTRING_END ) return null;
		return rev.substring(POS_REV_SUBSTRING_START, POS_REV_SUBSTRING_END); // 上位２桁
	}
	
	/*
	 * カメラ側の待機時間(_wtime)
	 */
	public int getCameraApWaitTime() {
		// Returns -1 when nothing has been parsed or _wtime is absent; otherwise the number as
		// sent, so _wtime=30 gives 30.
		return m_cRecord1st == null ? -1 : m_cRecord1st.getCameraApWaitTime();
	}
	
	/**
	 * 
	 * @return true : データがセットされており、_stがOKでエラーなし.
	 *          false　：　それ以外.
	 *          
	 */
	public boolean isCorrectDataForCamera() {
		// The constant sits on the left of each equals call, so a missing _st or _ng yields false
		// rather than an exception. For example, _st=1 with _ng=0 passes, and _st=2 fails.
		return m_cRecord1st != null
						&& cRecord1st.CAMDEV_STATE_OK.equals(m_cRecord1st.getCameraState())
						&& cRecord1st.CAMNG_FACTOR_NO_ERROR.equals(m_cRecord1st.getCameraErrorState());
	}
	public boolean isCorrectDataForWiFiJoin() {
		// Records 1 and 2 are required. Records 3 and 4 are optional: each check passes when the
		// holder is null or unflagged, and otherwise needs real content, meaning a nonzero port
		// for record 3 and both IP and UUID for record 4. A two-record tag can pass, while a
		// flagged record 3 with port 0 fails.
		return m_cRecord1st != null && m_cRecord2nd != null
				&& m_cRecord1st.isData() && m_cRecord2nd.isData()
				&& ( m_cRecord3rd == null || !m_cRecord3rd.isData() || m_cRecord3rd.mIML_iPort != 0 )
				&& ( m_cRecord4th == null || !m_cRecord4th.isData() ||
						( m_cRecord4th.getCameraIPAddress() != null && m_cRecord4th.getCameraUUID() != null )
					);	
	}
	
	
	//
	// スマートデバイスからのレスポンスNDEFを作成
	// URIレコード、Image Linkサービスレコード、ネットワーク情報レコードの３レコード
	//
	public NdefMessage makeNdefMessageForResponse( String SelfDeviceUUID, String SelfDeviceNickName,
			int SelfPortNum, long SelfServiceType, long SelfServiceVer,
			long imlExtActMajorVersion, long imlExtActMinorVersion,
			String imlVendorExtVersion
			)
	{
        // identifierの指定
        // "", http://www., https://www., http://, https://, tel:, mailto:, ftp://anonymous:anonymous@, ftp://ftp., ftps://, sftp://,
        // smb://, nfs://, ftp://, dav://, news:, telnet://, imap:, rtsp://, urn:, pop:, sip:, sips:, tftp:, btspp://, btl2cap://, btgoep://,
        // tcpobex://, irdaobex://, file://, urn:epc:id:, urn:epc:tag:, urn:epc:pat:, urn:epc:raw:, urn:epc:, urn:nfc:
        final String SCHEMA = "://";

        // Identifier code 0 picks the first entry of the list above, the empty prefix, so the text
        // after it is read as written.
        char _URI_IDENTIFIER = 0;

        // NDEF revision
        final String RECORD_VSN = "?vsn=1.1";

        // prod type
        final String PDT = "&pdt=sd";

        final String PREF_UUID = "&_id=";
        final String PREF_SSID = "&_ssid=";
        final String PREF_NKEY = "&_nkey=";

        // Record 1 must come from an earlier parse, since both SSID and key are taken from it.
        // With UUID u1, SSID My Cam and key k, the URI text becomes
        // ://?vsn=1.1&pdt=sd&_id=u1&_ssid=My%20Cam&_nkey=k.
        String encSsid = encodeSsid();

        // create URI record
	    String _valueURI = SCHEMA + RECORD_VSN +PDT + PREF_UUID + SelfDeviceUUID + PREF_SSID + encSsid + PREF_NKEY + m_cRecord1st.getCameraWiFiNKEY();

        // Adding the char to the String puts a U+0000 character first, which getBytes writes as
        // one zero identifier byte. Any null argument, or a missing SSID or key, is written as the
        // text null by string concatenation.
        byte[] payloadURI = ( _URI_IDENTIFIER + _valueURI ).getBytes();

        // A well-known URI record with an empty id, the same shape parseNDEFMessage reads as
        // record 1.
        NdefRecord record0 = new NdefRecord( NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI, new byte[0], payloadURI );

        // create Image Linkサービス record
        ImageLinkService.DevSrvInfo domDevSrvInfo = new ImageLinkService.DevSrvInfo( SelfPortNum, SelfServiceType, SelfServiceVer,
        																			imlExtActMajorVersion,
        																			imlExtActMinorVersion,
        																			imlVendorExtVersion );
        // Encoded with the record-kind argument parseNDEFMessage uses to decode record 3, so this
        // reply record mirrors the camera's Image Link record.
        NdefRecord record1 = m_nfcService.createRecord( 196609L, domDevSrvInfo );
        	
        // create ネットワーク情報 record
        NfcService.NfcNiInfo nfcNiInfo = new NfcService.NfcNiInfo( SelfDeviceUUID, SelfDeviceNickName );
        // Carries this device's UUID and nickname, and is encoded with the kind used to decode
        // record 4.
        NdefRecord record2 = m_nfcService.createRecord( 196610L, nfcNiInfo );

    	// The reply always has exactly three records in the order URI, service, network, with no
    	// text record like the tag's second record.
    	return ( new NdefMessage( new NdefRecord[] { record0, record1, record2 } ) );
	}
	
    /**
     * With UUID u1, SSID My Cam and key k, the URI text becomes
     * ://?vsn=1.1&pdt=sd&aid=a01-cw&_id=u1&_ssid=My%20Cam&_nkey=k, after the zero identifier byte.
     * Like the other builder, it needs record 1 from an earlier parse.
     */
    public NdefMessage makeNdefMessageForResponseIncludeAid( String SelfDeviceUUID, String SelfDeviceNickName,
			int SelfPortNum, long SelfServiceType, long SelfServiceVer,
			long imlExtActMajorVersion, long imlExtActMinorVersion,
			String imlVendorExtVersion
			)
	{
        // identifierの指定
        // "", http://www., https://www., http://, https://, tel:, mailto:, ftp://anonymous:anonymous@, ftp://ftp., ftps://, sftp://,
        // smb://, nfs://, ftp://, dav://, news:, telnet://, imap:, rtsp://, urn:, pop:, sip:, sips:, tftp:, btspp://, btl2cap://, btgoep://,
        // tcpobex://, irdaobex://, file://, urn:epc:id:, urn:epc:tag:, urn:epc:pat:, urn:epc:raw:, urn:epc:, urn:nfc:
        final String SCHEMA = "://";

        char _URI_IDENTIFIER = 0;

        // NDEF revision
        final String RECORD_VSN = "?vsn=1.1";

        // prod type
        final String PDT = "&pdt=sd";

        // アプリID
        final String APP_ID = "&aid=a01-cw";

        final String PREF_UUID = "&_id=";
        final String PREF_SSID = "&_ssid=";
        final String PREF_NKEY = "&_nkey=";
        
        // create URI record
        String _valueURI = SCHEMA + RECORD_VSN +PDT + APP_ID + PREF_UUID + SelfDeviceUUID + PREF_SSID + encodeSsid() + PREF_NKEY + m_cRecord1st.getCameraWiFiNKEY();
        
        // Same layout as makeNdefMessageForResponse, plus &aid. Here the SSID is URL-encoded as
        // well.
        byte[] payloadURI = ( _URI_IDENTIFIER + _valueURI ).getBytes();

        NdefRecord record0 = new NdefRecord( NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI, new byte[0], payloadURI );
      
        // create Image Linkサービス record
        ImageLinkService.DevSrvInfo domDevSrvInfo = new ImageLinkService.DevSrvInfo( SelfPortNum, SelfServiceType, SelfServiceVer,
        																			imlExtActMajorVersion,
        																			imlExtActMinorVersion,
        																			imlVendorExtVersion );
        NdefRecord record1 = m_nfcService.createRecord( 196609L, domDevSrvInfo );
        	
        // create ネットワーク情報 record
        NfcService.NfcNiInfo nfcNiInfo = new NfcService.NfcNiInfo( SelfDeviceUUID, SelfDeviceNickName );
        NdefRecord record2 = m_nfcService.createRecord( 196610L, nfcNiInfo );

    	// The record order matches makeNdefMessageForResponse, so a reader that parses by position
    	// sees the same layout from either builder.
    	return ( new NdefMessage( new NdefRecord[] { record0, record1, record2 } ) );
	}
	
	/**
	 * These getters return the live holders themselves. Each is null until a message with enough
	 * records has been parsed, and again after clearData.
	 */
	public cRecord1st getRecord1st() {
		return m_cRecord1st;
	}
	
	public cRecord3rd getRecord3rd() {
		return m_cRecord3rd;
	}
	public cRecord4th getRecord4th() {
		return m_cRecord4th;
	}

	/**
	 * Drops all four holders, so the next parse allocates fresh ones and the getters fall back to
	 * null or -1. The shared instance itself is kept.
	 */
	public void clearData() {
		if( m_cRecord1st != null ){
			m_cRecord1st = null;
		}
		if( m_cRecord2nd != null ){
			m_cRecord2nd = null;
		}
		if( m_cRecord3rd != null ){
			m_cRecord3rd = null;
		}
		if( m_cRecord4th != null ){
			m_cRecord4th = null;
		}
	}
	
	/**
	 * Network details from the fourth record. Its fields are private, but
	 * NDEFData.parseNDEFMessage writes them directly, which Java allows from the enclosing class;
	 * other callers can only read them.
	 */
	public static class cRecord4th
	{
		private NdefRecord ndefrecord = null;
		private NfcService.NfcNiInfo m_niInfo = null;
		
		private String mNI_strCamIPAddr = null;
		private String mNI_strCamUUID = null;
		private String mNI_strCamFriendlyName = null;
		
		private boolean m_bIsDataFlag = false;
		
		public boolean isData() {
			return m_bIsDataFlag;
		}
		
		public String getCameraIPAddress() {
			return mNI_strCamIPAddr;
		}
		
		public String getCameraUUID() {
			return mNI_strCamUUID;
		}
		
		public String getCameraFriendlyName() {
			return mNI_strCamFriendlyName;
		}
	}
	
	/**
	 * Image Link details from the third record. The decoded description is kept beside its copied
	 * fields so callers can pass it on whole, as NDEFData4FastConnectTo does.
	 */
	public static class cRecord3rd
	{
		private NdefRecord ndefrecord = null;
		private ImageLinkService.DevSrvInfo mImlDevSrvInfo = null;
		
		private long mIML_lServiceType = 0;
		private long mIML_lServiceVer = 0;
		private int mIML_iPort = 0;
		private long mIML_lExtActMajorVersion = 0;
		private long mIML_lExtActMinorVersion = 0;
		private String mIML_strVenderExtVersion = null;
		
		private boolean m_bIsDataFlag = false;
		
		public boolean isData() {
			return m_bIsDataFlag;
		}
		
		public ImageLinkService.DevSrvInfo getDevSrvInfo() {
			return mImlDevSrvInfo;
		}
		
		public long getCameraImlServiceType() {
			return mIML_lServiceType;
		}
		
		public long getCameraImlServiceVersion() {
			return mIML_lServiceVer;
		}
		
		public int getCameraImlPort() {
			return mIML_iPort;
		}
		
		public long getCameraImlExtActMajorVersion() {
			return mIML_lExtActMajorVersion;
		}
		
		public long getCameraImlExtActMinorVersion() {
			return mIML_lExtActMinorVersion;
		}
		
		public String getCameraImlVendrExtVersion() {
			return mIML_strVenderExtVersion;
		}
	}
	
	/**
	 * Holds the second record's text. Outside NDEFData only its data flag is visible.
	 */
	public static class cRecord2nd
	{
		private String strAARData = null;
		
		private boolean m_bIsDataFlag = false;
		
		public boolean isData() {
			return m_bIsDataFlag;
		}
	}
	
	/**
	 * Query values from the first record, each null when its key was absent. The CAMDEV_STATE and
	 * CAMNG_FACTOR constants are the _st and _ng values; isCorrectDataForCamera accepts only state
	 * 1 together with error 0.
	 */
	public static class cRecord1st
	{
		public final static String CAMDEV_STATE_OK = "1";			// ok
		public final static String CAMDEV_STATE_READY = "2";		// wifi接続準備待ち
		public final static String CAMDEV_STATE_NEED_RESTART = "3"; // カメラとの接続に失敗。カメラの再起動をユーザによる操作が必要
		public final static String CAMDEV_STATE_NG = "0";			// カメラがNG状態（電池切れ、etc）
		
		public final static String CAMNG_FACTOR_NO_ERROR = "0";		// 状態：ＯＫ
		public final static String CAMNG_FACTOR_OTHER = "1";		// ＯＫ以外
		public final static String CAMNG_FACTOR_NO_MEDIA = "2";		// SDカードなし
		public final static String CAMNG_FACTOR_NO_BATTERY = "3";	// 電池なし
		public final static String CAMNG_FACTOR_DISABLED_NFC = "4";	// NFCが無効
		
		private Uri uriData = null;
		
		private String mURIVALUE_SCHEME = null;	// スキーム
		private String mURIVALUE_VSN = null;	// CrS NDEF リビジョン
		private String mURIVALUE_REV = null;	// device ndef revision
		private String mURIVALUE_PDT = null;	// プロダクトタイプ
		private String mURIVALUE_GEN = null;	// プロダクトジェネレーション
		private String mURIVALUE_MID = null;	// mid
		private String mURIVALUE_MN = null;		// 機種名
		private String mURIVALUE_ID_MAC = null;	// カメラMAC_address
		private String mURIVALUE_ST = null;		// ステータス情報（カメラの状態）
		private String mURIVALUE_NG = null;		// カメラのエラー情報（error）
		
		private String mURIVALUE_SSID = null;	// SSID
		private String mURIVALUE_NKEY = null;	// SSID用パスワード
		private String mURIVALUE_CIP = null;	// IPアドレス
		private String mURIVALUE_WTIME = null;	// カメラ側で設定された待機時間
		private boolean m_IsNeedWiFiNKEY = false;
		
		private boolean m_bIsDataFlag = false;
		
		public boolean isData() {
			return m_bIsDataFlag;
		}
		
		/**
		 * Parameter names looked up in the first record's URI. The reply builders write vsn, pdt,
		 * _id, _ssid and _nkey under these same names.
		 */
		private static final String URIKEY_VSN = "vsn";		// crs ndef revision
		private static final String URIKEY_REV = "_rev";		// device ndef revision
		private static final String URIKEY_PDT = "pdt";		// プロダクトタイプ
		private static final String URIKEY_GEN = "gen";		// プロダクトジェネレーション
		private static final String URIKEY_MID = "mid";		// mid
		private static final String URIKEY_MN = "mn";		// 機種名
		private static final String URIKEY_UUID = "_id";		// カメラMAC_address
		private static final String URIKEY_ST = "_st";		// ステータス情報
		private static final String URIKEY_NG = "_ng";		// カメラのエラー情報
		private static final String URIKEY_SSID = "_ssid";	// ssid
		private static final String URIKEY_NKEY = "_nkey";	// SSID用パスワード
		private static final String URIKEY_CIP = "_cip";		// IPアドレス
		private static final String URIKEY_WTIME = "_wtime";	// 待機時間
		
		public String getScheme() {
			return mURIVALUE_SCHEME;
		}
		
		public String getVersion() {	// CrS NDEF リビジョン
			return mURIVALUE_VSN;
		}
		
		public String getNdefRevision()	{ // device ndef revision
			return mURIVALUE_REV;
		}
		
		public String getProductType() {
			return mURIVALUE_PDT;
		}
		
		public String getMid() {
			return mURIVALUE_MID;
		}
		
		public String getCameraState() { // ステータス情報
			return mURIVALUE_ST;
		}
		
		public String getCameraErrorState() { // エラー状態コード
			return mURIVALUE_NG;
		}

		public String getCameraModelName(){
			return mURIVALUE_MN;
		}
		
		public String getCameraID_MAC() { // カメラWiFiアドレス
			return mURIVALUE_ID_MAC;
		}
		
		public String getCameraSSID() { // カメラSSID
			return mURIVALUE_SSID;
		}
		
		public boolean IsNeedWiFiNKEY() {
			return m_IsNeedWiFiNKEY;
		}
		
		public String getCameraWiFiNKEY() { // カメラWiFiKEY
			return mURIVALUE_NKEY;
		}
		
		/**
		 * A gen value that is not a decimal integer, such as 3a, makes Integer.valueOf throw
		 * NumberFormatException. The Integer result is unboxed to int.
		 */
		public int getCameraGeneration() { // カメラ世代 
			// プロダクトジェネレーション
			return mURIVALUE_GEN == null ? -1 : Integer.valueOf( mURIVALUE_GEN );
		}
		
		public String getCIP(){	// The information of the IP address of the camera side
			return mURIVALUE_CIP;
		}
		
		/**
		 * Same rule as getCameraGeneration: -1 when absent, otherwise Integer.valueOf, which
		 * throws NumberFormatException for text such as 30s.
		 */
		public int getCameraApWaitTime() {
			return mURIVALUE_WTIME == null ? -1 : Integer.valueOf( mURIVALUE_WTIME );
		}
	}
}
