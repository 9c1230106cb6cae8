/*
 * Computes an AES-CMAC tag. It derives two subkeys from the key, chains the full blocks through
 * AES, masks and pads the last block, and encrypts it once more; input and output are int arrays
 * of byte values.
 */
package jp.co.fenrovex.ic.camcomapp.cw.nfc;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

//
//     AES-CMAC (RFC 4493) での MAC 計算を行うためのクラス
//
public class CipherAesCMAC
{
	private static final int BLOCK = 16;
	private static final int RB = 0x87;

	//
	//     MAC 計算 (各要素は 0-255 の1バイト値)。失敗時は null
	//
	public int[] getAesCmac( int[] pKey, int[] pData )
	{
		try
		{
			Cipher cipher = Cipher.getInstance( "AES/ECB/NoPadding" );
			// A key that is not 16, 24 or 32 bytes long makes init throw, so the method returns
			// null.
			cipher.init( Cipher.ENCRYPT_MODE, new SecretKeySpec( toBytes( pKey ), "AES" ) );

			// k1 is the doubled encryption of a zero block and k2 is k1 doubled again; a complete
			// last block takes k1, a padded one takes k2.
			byte[] k1 = shiftLeft( cipher.doFinal( new byte[ BLOCK ] ) );
			byte[] k2 = shiftLeft( k1 );
			byte[] data = toBytes( pData );

			// Example: 20 bytes give nBlocks 2 and complete false, so bytes 16 to 19 are copied,
			// byte 4 of the last block becomes 0x80, the rest stay zero and k2 is applied. Empty
			// data becomes one padded block, and 32 bytes use k1 with no padding.
			int nBlocks = ( data.length + BLOCK - 1 ) / BLOCK;
			boolean complete = nBlocks > 0 && data.length % BLOCK == 0;
			if ( nBlocks == 0 ) {
				nBlocks = 1;
			}
			byte[] last = new byte[ BLOCK ];
			int lastStart = ( nBlocks - 1 ) * BLOCK;
			for ( int i = 0; i < BLOCK; i++ ) {
				int idx = lastStart + i;
				if ( idx < data.length ) {
					last[ i ] = data[ idx ];
				} else if ( idx == data.length ) {
					last[ i ] = (byte) 0x80;
				}
				last[ i ] ^= complete ? k1[ i ] : k2[ i ];
			}

			byte[] x = new byte[ BLOCK ];
			for ( int b = 0; b < nBlocks - 1; b++ ) {
				for ( int i = 0; i < BLOCK; i++ ) {
					x[ i ] ^= data[ b * BLOCK + i ];
				}
				x = cipher.doFinal( x );
			}
			for ( int i = 0; i < BLOCK; i++ ) {
				x[ i ] ^= last[ i ];
			}
			byte[] mac = cipher.doFinal( x );

			int[] nMac = new int[ mac.length ];
			for ( int i = 0; i < mac.length; i++ ) {
				nMac[ i ] = mac[ i ] & 0xff;
			}
			return nMac;
		}
		catch( Exception e )
		{
			e.printStackTrace();
			return null;
		}
	}

	// サブ鍵生成: 1bit 左シフトし、最上位ビットが立っていれば Rb を XOR
	private static byte[] shiftLeft( byte[] in )
	{
		byte[] out = new byte[ in.length ];
		for ( int i = 0; i < in.length; i++ ) {
			int next = ( i + 1 < in.length ) ? ( ( in[ i + 1 ] & 0xff ) >>> 7 ) : 0;
			out[ i ] = (byte) ( ( in[ i ] << 1 ) | next );
		}
		if ( ( in[ 0 ] & 0x80 ) != 0 ) {
			out[ in.length - 1 ] ^= (byte) RB;
		}
		return out;
	}

	private static byte[] toBytes( int[] in )
	{
		byte[] out = new byte[ in.length ];
		for ( int i = 0; i < in.length; i++ ) {
			out[ i ] = (byte) in[ i ];
		}
		return out;
	}
}
