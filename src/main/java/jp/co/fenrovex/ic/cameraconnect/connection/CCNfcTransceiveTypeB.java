/*
 * Builds and sends ISO-DEP commands to a tag. It either reads READ_LEN bytes in plain form or
 * writes an NDEF message encrypted with AES-CBC under a random IV and authenticated with AES-CMAC.
 * startNfcTranceiveTypeB builds the command with makeTransceiveCommand. transceive then connects,
 * selects the NDEF application and the EF file, sends the command and checks the status word
 * against 9000. On a read it copies the response into the manager's read buffer. The message,
 * header, keys and read buffer all come from the NfcTransceiveManager singleton.
 * makeCipherWriteCmd fills mIv before calcMAC reads it, so the MAC covers the IV that is sent.
 */
package jp.co.fenrovex.ic.cameraconnect.connection;

import jp.co.fenrovex.ic.camcomapp.cw.nfc.NfcTransceiveManager;
import jp.co.fenrovex.ic.camcomapp.cw.nfc.CipherAesCMAC;
import android.annotation.TargetApi;
import android.nfc.tech.IsoDep;
import android.util.Log;

import java.io.IOException;
import java.security.SecureRandom;

import jp.co.fenrovex.ic.cameraconnect.common.CCError;

public class CCNfcTransceiveTypeB {
    /**
     * Space kept for the CMAC in both the size limit and Lc.
     */
    private static final int MAC_LENGTH = 16; // macの長さ
    /**
     * Sent as the last (Le) byte of the read command, asking for 0x30 = 48 bytes.
     */
    private static final byte READ_LEN = 0x30;

    private static final byte[] CMD_SELECT_NDEF_APP = {
            (byte)0x00, (byte)0xa4, (byte)0x04, (byte)0x00, (byte)0x07, (byte)0xd2, (byte)0x76,
            (byte)0x00, (byte)0x00, (byte)0x85, (byte)0x01, (byte)0x01, (byte)0x00
    };

    private static final byte[] CMD_SELECT_EF_FILE = {
            (byte)0x00, (byte)0xa4, (byte)0x02, (byte)0x0c, (byte)0x02, (byte)0x00, (byte)0x00,
    };

    private static final int CLA_LENGTH = 1; // CLAの長さ
    private static final int CMD_CLS = 0; // 0x00 固定
    private static final int CMD_INFO_LC_LENGTH = 1;
    private static final int CMD_P1P2_LENGTH = 2; // P1とP2を加えた長さ

    // Read
    private static final int CMD_COM_MODE = 3;
    private static final int CMD_READ_COMMAND_CODE = 0xB0;

    /**
     * Read data is copied from this offset of the response, ahead of the two status bytes.
     */
    private static final int READ_RESPONSE_INFO_DATA_INDEX = 0;
    /**
     * Compared with the text that bytesToText makes from the two status bytes.
     */
    private static final String TYPE_B_SUCCESS_RESPONSE = "9000";

    // Write
    private static final int[] CMD_WRITE_COMMAND_CODE = {
        0xD6
    };

    /**
     * Only its length (16) is used, in size sums and in Lc; the IV actually sent is mIv.
     */
    private static final int[] IV = {
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00
    };

    /**
     * One shared source for the random IV of every write.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private static String TAG = "CCNfcTransceiveTypeB";
    private static boolean DEBUG = false;

    /**
     * Set by createWriteMessege from the manager for the current payload length.
     */
    private int[] mNdefHeader = null;
    /**
     * The IV for the current write: makeCipherWriteCmd fills it, sends it and passes it on to
     * calcMAC.
     */
    private final int[] mIv = new int[IV.length];

    public CCNfcTransceiveTypeB() {
    }

    /**
     * A null command maps to an internal error without touching the tag; otherwise the result of
     * transceive is returned.
     */
    public CCError startNfcTranceiveTypeB(IsoDep instance, int address, int rwMode, int cipherMode) {
        // コマンド文字列の作成
        byte[] cmd = makeTransceiveCommand(instance, address, rwMode, cipherMode);
        if (cmd == null) {
            return CCError.create(CCError.TYPE.CC_ERROR_NFC_REWRITE_INTERNAL);
        }

        // 送受信
        CCError err = transceive(instance, cmd, rwMode);
        return err;
    }

    /**
     * コマンドの作成
     * 
     * @param instance TypeBInstance
     * @param address 読み込み開始Block
     * @param rwMode Read(0)、Write(1)
     * @param cipherMode 暗号化 無(0)、有(1)
     */
    private byte[] makeTransceiveCommand(IsoDep instance, int address, int rwMode, int cipherMode) {
        // Any mode pair other than (0,0) or (1,1) leaves cmd null, and the caller turns that into
        // an internal error.
        byte[] cmd = null;

        if (rwMode == 0 && cipherMode == 0) {
            // Read 暗号化なし
            cmd = createTypeBReadCmd(address, READ_LEN);
        } else if ((rwMode == 0 && cipherMode == 1)
                || (rwMode == 1 && cipherMode == 0)) {
            // Read 暗号化 または Write 暗号化解除
            // 未対応
        } else if (rwMode == 1 && cipherMode == 1) {
            // Write 暗号化
            int[] msg = createWriteMessege(instance);
            // A message that is missing or too long for the tag ends the build with null.
            if (msg == null) {
                return cmd;
            }

            String familiyKey = NfcTransceiveManager.getInstance().getEncFamilyKey();
            String macKey = NfcTransceiveManager.getInstance().getEncMacKey();
            // Without both keys no write command is built.
            if (familiyKey == null || macKey == null) {
                return cmd;
            }

            cmd = makeCipherWriteCmd(msg, address, familiyKey, macKey);
        }

        return cmd;
    }

    @TargetApi(14)
    private int[] createWriteMessege(IsoDep instance) {

        NfcTransceiveManager nfcTransMngr = NfcTransceiveManager.getInstance();
        if (nfcTransMngr == null) {
            return null;
        }

        // The tag's limit for one transceive, used below to reject messages that are too big.
        int maxTranceiveLength = instance.getMaxTransceiveLength();

        int[] payload = nfcTransMngr.createNdefMessageFor14S1();
        int payloadLen = payload.length;
        mNdefHeader = nfcTransMngr
                .createNdefHeader(payloadLen);

        // Type3の1Block =16Byteを基準とし、16バイト境界よりあまった容量を0で埋め、ブロックサイズとする
        int i = 0;
        // i ends as ceil(payloadLen / 16). For payloadLen 37, i = 3 and zeroLen = 11; for 32, i =
        // 2 and zeroLen = 0. The rounding uses the payload length alone, and the header is added
        // on top.
        while (i * 16 - payloadLen < 0) {
            i++;
        }
        int zeroLen = (i * 16) - payloadLen;

        int[] finalPayload = new int[mNdefHeader.length + payloadLen + zeroLen];
        int j = 0;
        for (int element : mNdefHeader) {
            finalPayload[j++] = element;
        }
        for (int element : payload) {
            finalPayload[j++] = element;
        }
        for (int k = j; k < finalPayload.length; k++) {
            finalPayload[k] = 0x0;
        }

        // 1 + 1 + 2 + 1 + 16 + 16 = 37 bytes of command around the data.
        int cmdLenExtPayload = CLA_LENGTH + CMD_WRITE_COMMAND_CODE.length
                + CMD_P1P2_LENGTH + CMD_INFO_LC_LENGTH + IV.length + MAC_LENGTH;
        // The limit is rounded down to a multiple of 16 before the overhead is taken off. A limit
        // of 261 gives 256 - 37 = 219, so a larger message returns null.
        int finalMaxTranceiveLength = maxTranceiveLength - (maxTranceiveLength % 16) -
                cmdLenExtPayload;

        if (finalPayload.length > finalMaxTranceiveLength) {
            finalPayload = null;
        }

        return finalPayload;
    }

    /**
     * 送受信
     * 
     * @param instance TypeBInstance
     * @param cmd 送信コマンド
     * @param rwMode Read(0)、Write(1)
     * @return 処理結果
     */
    private CCError transceive(IsoDep instance, byte[] cmd, int rwMode) {

        // Every failure path returns this internal error; it becomes OK only at the end.
        CCError err = CCError.create(CCError.TYPE.CC_ERROR_NFC_REWRITE_INTERNAL);
        NfcTransceiveManager nfcTransMngr = NfcTransceiveManager.getInstance();

        try {
            // If connect fails, the method returns at once without closing.
            instance.connect();
        } catch (IOException e) {
            e.printStackTrace();
            return err;
        }

        // If the tag is not connected here, all three transceives are skipped and the method still
        // closes and returns OK.
        if (instance.isConnected()) {
            try {
                // The responses of both select commands are not checked; only an IOException
                // aborts.
                instance.transceive(CMD_SELECT_NDEF_APP); // select NDEF App
            } catch (IOException e) {
                e.printStackTrace();
                return closeAndReturn(instance, err);
            }

            try {
                instance.transceive(CMD_SELECT_EF_FILE); // select EF file
            } catch (IOException e) {
                e.printStackTrace();
                return closeAndReturn(instance, err);
            }

            try {
                byte[] responseDataArray = instance.transceive(cmd);

                byte[] responseData = getTranceiveResponse(responseDataArray, rwMode);

                String responseDataStr = nfcTransMngr.bytesToText(responseData, false);
                // On a read, the first readData.length bytes of the response go into the manager's
                // buffer. The buffer's length sets how much is copied, and the response must be at
                // least that long.
                if (responseDataStr.equals(TYPE_B_SUCCESS_RESPONSE)) {
                    if (rwMode == 0) {
                        byte[] readData = nfcTransMngr.getReadData();
                        for (int i = 0; i < readData.length; i++) {
                            readData[i] = responseDataArray[i + READ_RESPONSE_INFO_DATA_INDEX];
                        }
                        nfcTransMngr.setReadData(readData);
                    }
                } else {
                    if (DEBUG) Log.w(TAG, "recvDataStr: " + responseDataStr);
                    return closeAndReturn(instance, err);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return closeAndReturn(instance, err);
            }
        }

        // A failure to close is only logged, and OK is still returned.
        try {
            instance.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        err = CCError.create(CCError.TYPE.CC_ERROR_OK);
        return err;
    }

    /**
     * Makes the 5-byte read command 00 B0 P1 P2 Le, with P1 and P2 taken from the high and low
     * bytes of address. For address 0x0123 and length 0x30 it gives 00 B0 01 23 30. Address bits
     * above 16 are dropped.
     */
    private byte[] createTypeBReadCmd(int address, int byteLength) {

        int checkSpaceLength = CMD_P1P2_LENGTH + CMD_INFO_LC_LENGTH;
        int[] infoField = new int[checkSpaceLength];
        int[] startField = {
                0x00, 0xB0
        };

        int index = 0;
        for (int i = 0; i < CMD_P1P2_LENGTH; i++) {
            int data = address >> ((CMD_P1P2_LENGTH - 1 - i) * 8);
            infoField[index++] = data & 0xFF;
        }
        infoField[index++] = byteLength;

        byte[] cmd = new byte[startField.length + infoField.length];

        index = 0;
        for (int element : startField) {
            cmd[index++] = (byte)element;
        }
        for (int element : infoField) {
            cmd[index++] = (byte)element;
        }

        return cmd;
    }

    /**
     * Write送信コマンドの作成
     * 
     * @param finalInputdata 書き込みデータ
     * @param address 書き込み開始アドレス
     * @param fKey 暗号化鍵
     * @param mKey MAC鍵
     * @return 作成コマンド
     */
    private byte[] makeCipherWriteCmd(int[] finalInputdata, int address, String fKey, String mKey) {

        // The command is CLA, INS, P1, P2, Lc, then the IV (16), the ciphertext and the MAC (16).
        // For 48 data bytes, lc = 80 and cmd_length = 85.
        int adr0 = address;

        NfcTransceiveManager nfcUtil = NfcTransceiveManager.getInstance();
        // Lc is sent as one byte, so a value above 255 is cut to its low 8 bits when cast.
        int lc = finalInputdata.length + MAC_LENGTH + IV.length;

        int P1 = (adr0 >> 8) & 0xff; // 暗号化事項
        int P2 = (adr0 >> 0) & 0xff;
        // P1 is the high address byte plus 0x30, so address 0x0005 gives P1 0x30 and P2 0x05. The
        // same rule is repeated in calcMAC so the MAC header matches.
        P1 += 0x30;

        int[] fKeyInt = nfcUtil.changeStringToIntCol(fKey);
        int[] mKeyInt = nfcUtil.changeStringToIntCol(mKey);

        int[] info_base = new int[3];
        info_base[0] = P1;
        info_base[1] = P2;
        info_base[2] = lc;

        int cmd_length = CLA_LENGTH + CMD_WRITE_COMMAND_CODE.length + info_base.length + lc;

        int[] inputCopy = new int[finalInputdata.length];
        // A fresh IV for each command; it must be set before both EnCrypt and calcMAC, which both
        // read mIv.
        fillRandom(mIv);
        int[] cryptedInputData = new CCCipherAesCBC().EnCrypt(fKeyInt, mIv, finalInputdata);
        // The MAC is taken over the plaintext, not the ciphertext, after P1, P2, Lc and the IV.
        int[] macData = calcMAC(adr0, lc, finalInputdata, mKeyInt);

        int[] cmdField = new int[cmd_length];

        int index = 0;
        cmdField[index++] = CMD_CLS;
        cmdField[index++] = CMD_WRITE_COMMAND_CODE[0];

        for (int element : info_base) {
            cmdField[index++] = element;
        }
        for (int element : mIv) {
            cmdField[index++] = element;
        }
        for (int element : cryptedInputData) {
            // The byte cast stores values of 0x80 and up as negative ints, and the byte cast below
            // restores the same bit pattern.
            cmdField[index++] = (byte)element;
        }
        for (int element : macData) {
            cmdField[index++] = (byte)element;
        }

        byte[] cmd = new byte[cmdField.length];
        index = 0;
        for (int element : cmdField) {
            cmd[index++] = (byte)element;
        }

        return cmd;
    }

    /**
     * MAC値計算
     * 
     * @param address 書き込み開始アドレス
     * @param Lc LC(CryptAES + MAC)
     * @param inputData 書き込みデータ
     * @param macKey MAC鍵
     * @return MAC値
     */
    private int[] calcMAC(int address, int Lc, int[] inputData, int[] macKey) {

        int P1 = (address >> 8) & 0xff; // 暗号化事項
        int P2 = (address >> 0) & 0xff;
        P1 += 0x30;

        int[] info_base = {
                P1, P2, Lc
        };

        // For 48 input bytes the MAC input is 3 + 16 + 48 = 67 elements.
        int dataForMacLength = info_base.length + mIv.length + inputData.length;
        int[] dataForMac = new int[dataForMacLength];
        int pos = 0;
        for (int element : info_base) {
            dataForMac[pos++] = element;
        }
        for (int element : mIv) {
            dataForMac[pos++] = element;
        }
        for (int element : inputData) {
            dataForMac[pos++] = element;
        }

        // cmd_length leaves MAC_LENGTH slots for this result.
        return new CipherAesCMAC().getAesCmac(macKey, dataForMac);
    }

    /**
     * Gives each element an independent random value from 0 to 255.
     */
    private static void fillRandom(int[] dest) {
        byte[] bytes = new byte[dest.length];
        RANDOM.nextBytes(bytes);
        for (int i = 0; i < dest.length; i++) {
            dest[i] = bytes[i] & 0xff;
        }
    }

    /**
     * Closes the tag, only logging a close failure, and passes err back unchanged.
     */
    private static CCError closeAndReturn(IsoDep instance, CCError err) {
        try {
            instance.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return err;
    }

    /**
     * Picks out the two status bytes for bytesToText.
     */
    private byte[] getTranceiveResponse(byte[] byteResponse, int rwMode) {

        byte[] statusDataByte = {
                0x00, 0x00
        };

        // In read mode the status is the last two bytes, at indices 48 and 49 after READ_LEN (48)
        // data bytes. A response shorter than 2 bytes throws.
        if (rwMode == 0) {
            // 読み込みデータの直後にステータスが続く
            statusDataByte[0] = byteResponse[byteResponse.length - 2];
            statusDataByte[1] = byteResponse[byteResponse.length - 1];
        } else if (rwMode == 1) {
            // A write response holds its status in its first two bytes, so a response shorter than
            // 2 bytes throws.
            statusDataByte[0] = byteResponse[0];
            statusDataByte[1] = byteResponse[1];
        } else {
            // Not reached from startNfcTranceiveTypeB, since other modes never get a command
            // built.
            statusDataByte = null;
        }

        return statusDataByte;
    }

}
