/*
 * Builds and sends IsoDep commands for a Type B tag on behalf of NfcTransceiveManager. A request
 * first becomes a command. A plain read fetches READ_LEN bytes at the given address. A cipher
 * write carries the manager's NDEF header and message, padded, AES-CBC encrypted with the family
 * key and followed by an AES-CMAC. Any other mode pair yields no command and a false result.
 * transceive then connects, sends two fixed select commands and the request, checks the two-byte
 * status, and for reads copies the response into the manager's shared buffer before closing.
 */
package jp.co.fenrovex.ic.camcomapp.cw.nfc;

import android.annotation.TargetApi;
import android.nfc.tech.IsoDep;
import android.util.Log;

import java.io.IOException;

public class NfcTransceiveTypeB {
    private static String TAG = "NfcTransceiveTypeB";
    private static boolean DEBUG = false;

    private static final byte[] CMD_SELECT_NDEF_APP = {
            (byte) 0x00, (byte) 0xA4, (byte) 0x04, (byte) 0x00, (byte) 0x07,
            (byte) 0xD2, (byte) 0x76, (byte) 0x00, (byte) 0x00, (byte) 0x85,
            (byte) 0x01, (byte) 0x01, (byte) 0x00 };
    private static final byte[] CMD_SELECT_EF_FILE = { (byte) 0x00,
            (byte) 0xA4, (byte) 0x02, (byte) 0x0C, (byte) 0x02, (byte) 0x00,
            (byte) 0x00 };

    private static final int READ_RESPONSE_INFO_DATA_INDEX = 0;
    private static final String TYPE_B_SUCCESS_RESPONSE = "9000";
    private static final int CMD_READ_COMMAND_CODE = 0x000000B0;

    private static final int CLA_LENGTH = 1;
    private static final int CMD_CLS = 0x00;
    private static final int CMD_COM_MODE = 3;
    private static final int CMD_INFO_LC_LENGTH = 1;

    private static final int[] CMD_WRITE_COMMAND_CODE = { 0x00D6 };
    private static final int[] IV = {
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0 };
    private static final int MAC_LENGTH = 16;
    private static final int CMD_P1P2_LENGTH = 2;
    private static final byte READ_LEN = 0x30;

    private int[] mNdefHeader = null;

    /**
     * Returns false when no command could be built or any step of the exchange failed.
     */
    public boolean startNfcTranceiveTypeB(IsoDep instance, int address,
            int rwMode, int cipherMode) {
        boolean bRet = false;
        byte[] cmd = makeTransceiveCommand(instance, address,
                rwMode, cipherMode);
        if (cmd == null) {
            return bRet;
        }
        bRet = transceive(instance, cmd, rwMode);
        return bRet;
    }

    /**
     * The read-cipher and write-plain combinations fall through and return null.
     */
    private byte[] makeTransceiveCommand(IsoDep instance, int address,
            int rwMode, int cipherMode) {
        byte[] cmd = null;
        if (rwMode == NfcTransceiveManager.READ
                && cipherMode == NfcTransceiveManager.PLAIN) {
            cmd = createTypeBReadCmd(address, READ_LEN);
        } else if (rwMode == NfcTransceiveManager.READ
                && cipherMode == NfcTransceiveManager.CIPHER) {
            // Do Nothing.
        } else if (rwMode == NfcTransceiveManager.WRTIE
                && cipherMode == NfcTransceiveManager.PLAIN) {
            // Do Nothing.
        } else if (rwMode == NfcTransceiveManager.WRTIE
                && cipherMode == NfcTransceiveManager.CIPHER) {
            int[] finalInputData = createWriteMessege(instance);
            if (finalInputData == null) {
                return cmd;
            }
            NfcConnectionManager nfcCon = NfcConnectionManager.getInstance();
            // Keys arrive from NfcConnectionManager as hex strings and are parsed into byte values
            // by changeStringToIntCol.
            cmd = makeCipherWriteCmd(finalInputData, address,
                    nfcCon.getEncFanmiy(), nfcCon.getMacFanmiy());
        }
        return cmd;
    }

    @TargetApi(14)
    private int[] createWriteMessege(IsoDep instance) {
        NfcTransceiveManager nfcTransMngr = NfcTransceiveManager.getInstance();
        if (nfcTransMngr == null) {
            return null;
        }

        // The payload limit below is derived from the tag's maximum transceive length.
        int maxTranceiveLength = instance.getMaxTransceiveLength();

        int[] payload = nfcTransMngr.createNdefMessageFor14S1();
        int payloadLen = payload.length;

        mNdefHeader = nfcTransMngr.createNdefHeader(payloadLen);

        // Finds the smallest multiple of 16 not below payloadLen. E.g. a 37-byte message stops at
        // i = 3 and gets 11 zero bytes, so with the 16-byte header the total is 64, a whole number
        // of 16-byte blocks for the cipher.
        int i = 0;
        while(true) {
            int div = 16 * i - payloadLen;
            if (div >= 0) {
                break;
            }
            i++;
        }
        int zeroLen = 16 * i - payloadLen;

        int[] finalPayload = new int[mNdefHeader.length + payloadLen + zeroLen];
        int j = 0;
        for (int element : mNdefHeader) {
            finalPayload[j++] = element;
        }

        for (int element : payload) {
            finalPayload[j++] = element;
        }

        for (int k = j; k < finalPayload.length; k++) {
            finalPayload[k] = 0;
        }

        // Bytes the command needs outside the payload: 1+1+2+1+16+16 = 37.
        int cmdLenExtPayload = CLA_LENGTH + CMD_INFO_LC_LENGTH +
                CMD_P1P2_LENGTH + CMD_WRITE_COMMAND_CODE.length +
                IV.length + MAC_LENGTH;

        // Rounds the tag limit down to a multiple of 16 and removes the overhead; e.g. a limit of
        // 261 gives 256 - 37 = 219, so a 64-byte payload fits.
        int finalMaxTranceiveLength =
                maxTranceiveLength - (maxTranceiveLength % 16) - cmdLenExtPayload;
        if (finalPayload.length > finalMaxTranceiveLength) {
            return null;
        }

        return finalPayload;
    }

    private boolean transceive(IsoDep instance, byte[] cmd, int rwMode) {
        boolean bRet = false;
        NfcTransceiveManager nfcTransMngr = NfcTransceiveManager.getInstance();
        try {
            instance.connect();
        } catch (IOException e) {
            e.printStackTrace();
            return bRet;
        }

        if(instance.isConnected()){
            //DF指定：アプリケーション選択
            try {
                // The replies to both select commands are not inspected; only an IOException
                // aborts here, after closing the connection.
                instance.transceive(CMD_SELECT_NDEF_APP);
            } catch (IOException e) {
                e.printStackTrace();
                closeQuietly(instance);
                return bRet;
            }
            //EF指定：ファイル選択
            try {
                instance.transceive(CMD_SELECT_EF_FILE);
            } catch (IOException e) {
                e.printStackTrace();
                closeQuietly(instance);
                return bRet;
            }

            //認証（未実装）

            //読み書きコマンド発行
            try {
                byte[] responseDataArray = instance.transceive(cmd);

                //レスポンスコードの確認・情報データの切り出し
                byte[] responseData = getTranceiveResponse(responseDataArray,
                        rwMode);
                String responseDataStr = nfcTransMngr.bytesToText(
                        responseData, false);

                if (!responseDataStr.equals(TYPE_B_SUCCESS_RESPONSE)) {
                    if (DEBUG) {
                        Log.w(TAG, "recvDataStr: " + responseDataStr);
                    }
                    closeQuietly(instance);
                    return bRet;
                }
                // Copies the first bytes of the reply into the manager's buffer in place, as many
                // as the buffer holds; the data starts at index 0 because it comes before the
                // status.
                if (rwMode == NfcTransceiveManager.READ) {
                    byte[] readData = nfcTransMngr.getReadData();
                    for (int i = 0; i < readData.length; i++) {
                        readData[i] =
                                responseDataArray[i + READ_RESPONSE_INFO_DATA_INDEX];
                    }
                    nfcTransMngr.setReadData(readData);
                }

            } catch (IOException e) {
                e.printStackTrace();
                closeQuietly(instance);
                return bRet;
            }
        }

        try {
            // A close error after a completed exchange is logged but does not change the true
            // result.
            instance.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        bRet = true;
        return bRet;
    }

    /**
     * Logs rather than throws, so the caller's false return is not replaced by an exception.
     */
    private void closeQuietly(IsoDep instance) {
        try {
            instance.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Emits the class byte, the read code, two big-endian address bytes and the length; address
     * 0x0102 with length 0x30 gives 00 B0 01 02 30.
     */
    private byte[] createTypeBReadCmd(int address, int byteLength) {
        int[] startField = {
                CMD_CLS,
                CMD_READ_COMMAND_CODE
        };
        int[] infoField = new int[3];
        int index = 0;
        for (int i = 0; i < CMD_P1P2_LENGTH; i++) {
            int data = address >> (8 * (CMD_P1P2_LENGTH - 1 - i));
            infoField[index++] = data & 0xFF;
        }
        infoField[index++] = byteLength;

        byte[] cmd = new byte[startField.length + infoField.length];
        int cmdIndex = 0;
        for (int element : startField) {
            cmd[cmdIndex++] = (byte) element;
        }
        for (int element : infoField) {
            cmd[cmdIndex++] = (byte) element;
        }
        return cmd;
    }

    private byte[] makeCipherWriteCmd(int[] finalInputdata, int address,
            String fKey, String mKey) {
        NfcTransceiveManager nfcUtil = NfcTransceiveManager.getInstance();
        // Lc counts the IV and MAC along with the payload, so a 64-byte payload gives 96, and the
        // whole command is 5 header bytes plus Lc.
        int lc = finalInputdata.length + MAC_LENGTH + IV.length;
        // big-endian
        int P1 = ((address >> 8) & 0xFF) + 0x30;
        int P2 = ((address >> 0) & 0xFF);

        int[] fKeyInt = nfcUtil.changeStringToIntCol(fKey);
        int[] mKeyInt = nfcUtil.changeStringToIntCol(mKey);

        int[] info_base = new int [3];
        info_base[0] = P1;
        info_base[1] = P2;
        info_base[2] = lc;
        int cmd_length = CLA_LENGTH + CMD_WRITE_COMMAND_CODE.length +
                info_base.length + lc;

        int[] is;
        int[] cryptedInputData = null;
        is = new int[finalInputdata.length];
        CipherAesCBC cipher = new CipherAesCBC();
        // The same IV constant is also placed in clear ahead of the ciphertext in the command.
        cryptedInputData = cipher.EnCrypt(fKeyInt, IV,
                finalInputdata);
        // The MAC covers the plaintext, not the ciphertext, together with P1, P2, Lc and the IV.
        int[] macData = calcMAC(address, lc, finalInputdata, mKeyInt);
        int i=0;

        // macの前に送るデータ作成（クラスバイト１＋コマンドバイト１＋情報～＋暗号化データ＋MAC）
        int[] cmdField = new int [cmd_length];
        int index = 0;
        cmdField[index++] = CMD_CLS;
        cmdField[index++] = CMD_WRITE_COMMAND_CODE[0];
        for (int element : info_base) {
            cmdField[index++] = element;
        }
        for (int element : IV) {
            cmdField[index++] = element;
        }
        for (int element : cryptedInputData) {
            cmdField[index++] = (byte)element;
        }
        for (int element : macData) {
            cmdField[index++] = (byte)element;
        }

        byte[] cmd = new byte[cmdField.length];
        i = 0;
        for (int element : cmdField) {
            cmd[i++] = (byte)element;
        }

        return cmd;
    }

    /**
     * P1 and P2 are computed exactly as in makeCipherWriteCmd; changing one without the other
     * makes the MAC disagree with the header that is sent.
     */
    private int[] calcMAC(int address, int Lc, int[] inputData, int[]macKey){
        // big-endian
        int P1 = ((address >> 8) & 0xFF) + 0x30;
        int P2 = (address >> 0) & 0xFF;
        int[] info_base = {
                P1,
                P2,
                Lc
        };

        int dataForMacLength = info_base.length + IV.length + inputData.length;
        int[] dataForMac = new int[dataForMacLength];
        int l=0;
        for (int element : info_base) {
            dataForMac[l++] = element;
        }
        for (int element : IV) {
            dataForMac[l++] = element;
        }
        for (int element : inputData) {
            dataForMac[l++] = element;
        }
        CipherAesCMAC cmac = new CipherAesCMAC();
        return cmac.getAesCmac(macKey, dataForMac);
    }

    /**
     * For reads the status follows the 48 data bytes. When the reply is shorter than 50 bytes, the
     * status is its last two bytes, e.g. a 2-byte error reply uses indexes 0 and 1. For writes the
     * status is the first two bytes.
     */
    private byte[] getTranceiveResponse(byte[] byteResponse, int rwMode){
        byte[] statusDataByte = new byte[2];
        if(rwMode == NfcTransceiveManager.READ){
            int statusIndex = byteResponse.length < READ_LEN + 2
                    ? byteResponse.length - 2 : READ_LEN;
            statusDataByte[0] = byteResponse[statusIndex];
            statusDataByte[1] = byteResponse[statusIndex + 1];
        } else if(rwMode == NfcTransceiveManager.WRTIE) {
            statusDataByte[0] = byteResponse[0];
            statusDataByte[1] = byteResponse[1];
        } else {
            statusDataByte = null;
        }
        return statusDataByte;
    }

}
