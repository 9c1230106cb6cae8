/*
 * Runs AES in CBC mode with no padding over int arrays that hold one byte value per element. Both
 * public methods turn the key, IV and data into bytes, run the JCE cipher, and turn the result
 * back into ints from 0 to 255. Any failure is printed and gives null.
 */
package jp.co.fenrovex.ic.cameraconnect.connection;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CCCipherAesCBC {
    /**
     * 暗号化
     * 
     * @param key 共有鍵1
     * @param iniVect 初期化ベクター
     * @param SourceIn 入力データ
     * @return 暗号化後の配列
     */
    public int[] EnCrypt(int[] key, int[] iniVect, int[] SourceIn) {
        // Stays null if Execute throws, so callers get null, not an exception.
        int data[] = null;

        try {
            data = Execute(key, iniVect, SourceIn, Cipher.ENCRYPT_MODE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * 復号化
     * 
     * @param key 共有鍵1
     * @param iniVect　初期化ベクター
     * @param CText 暗号化されたデータ
     * @return 復号化後の配列
     */
    public int[] DeCrypt(int[] key, int[] iniVect, int[] CText) {
        int data[] = null;

        try {
            data = Execute(key, iniVect, CText, Cipher.DECRYPT_MODE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * AES needs a key of 16, 24 or 32 bytes and a 16-byte IV. With NoPadding the source length
     * must be a multiple of 16, or doFinal throws. The output is the same length as the input.
     */
    private static int[] Execute(int[] key, int[] iniVect, int[] source, int mode) throws Exception {

        Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
        byte[] encKey = exchange(key);
        byte[] iniVect2 = exchange(iniVect);
        byte[] source2 = exchange(source);
        SecretKeySpec keySpec = new SecretKeySpec(encKey, "AES");

        IvParameterSpec iVSpec = new IvParameterSpec(iniVect2);
        c.init(mode, keySpec, iVSpec);
        byte[] destination2 = c.doFinal(source2);

        int[] destination = exchange(destination2);

        return destination;
    }

    private static int[] exchange(byte[] data) {
        int[] destination = new int[data.length];

        for (int i = 0; i < destination.length; i++) {
            // The mask maps signed bytes to 0..255, so (byte)0xF0, which is -16, becomes 240.
            destination[i] = data[i] & 0xff;
        }

        return destination;
    }

    private static byte[] exchange(int[] data) {
        byte[] destination = new byte[data.length];

        for (int i = 0; i < destination.length; i++) {
            // Only the low 8 bits are kept, so 0x1F0 becomes 0xF0.
            destination[i] = (byte)(data[i] & 0xff);
        }

        return destination;
    }
}
