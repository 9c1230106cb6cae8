/*
 * Runs AES in CBC mode without padding over data held as int arrays of byte values, in either
 * direction. EnCrypt and DeCrypt differ only in the mode they pass to Execute, which turns key, IV
 * and input into bytes, runs the cipher and turns the result back into ints.
 */
package jp.co.fenrovex.ic.camcomapp.cw.nfc;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

//
//     AES-CBCでの暗号を行うためのクラス
//
public class CipherAesCBC
{
	//
	//     暗号化
	//
	public int[] EnCrypt( int[] pKey, int[] pVector, int[] pEnText )
	{
		// Any exception is caught and printed, so callers get null rather than an exception.
		int[]       nDecrypt    = null;
		
		try
		{
			nDecrypt = Execute( pKey, pVector, pEnText, Cipher.ENCRYPT_MODE );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		return( nDecrypt );
	}
	
	//
	//     復号
	//
	public int[] DeCrypt( int[] pKey, int[] pVector, int[] pDeText )
	{
		int[]       nDecrypt    = null;
		
		try
		{
			nDecrypt = Execute( pKey, pVector, pDeText, Cipher.DECRYPT_MODE );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		return( nDecrypt );
	}
	
	//
	//     AES-CBC 暗号処理
	//
	private static int[] Execute( int[] pKey, int[] pVector, int[] pText, int nMode ) throws Exception
	{
		// With NoPadding the input length must be a multiple of 16 bytes, the key 16, 24 or 32
		// bytes and the IV 16 bytes; otherwise init or doFinal throws.
		Cipher          cipher      = Cipher.getInstance( "AES/CBC/NoPadding" );
		byte[]          hashKey     = exchange( pKey );
		byte[]          iniVect     = exchange( pVector );
		byte[]          plainText   = exchange( pText );
		SecretKeySpec   keySpec     = new SecretKeySpec( hashKey, "AES" );
		IvParameterSpec IVSpec      = new IvParameterSpec( iniVect );
		
		cipher.init( nMode, keySpec, IVSpec );
		byte[]          cryptText   = cipher.doFinal( plainText );
		int[]           nCryptText  = exchange( cryptText );
		
		return ( nCryptText );
	}
	
	//
	//     byte[]  →  int[] 変換
	//
	private static int[] exchange( byte[] pInput )
	{
		int[]       n_outPut    = new int[ pInput.length ];
		
		for( int i = 0; i < n_outPut.length; i++ )
		{
			// The mask reads the signed byte as unsigned, so byte -1 becomes 255.
			n_outPut[i] = (int)pInput[i] & 0xFF;
		}
		
		return( n_outPut );
	}
	
	//
	//     int[]  →  byte[] 変換
	//
	private static byte[] exchange( int[] pInput )
	{
		byte[]      b_outPut    = new byte[ pInput.length ];
		
		for( int i = 0; i < b_outPut.length; i++ )
		{
			// Only the low 8 bits are kept, so 300 becomes 44.
			b_outPut[i] = (byte)( pInput[i] & 0xFF );
		}
		
		return( b_outPut );
	}
}
