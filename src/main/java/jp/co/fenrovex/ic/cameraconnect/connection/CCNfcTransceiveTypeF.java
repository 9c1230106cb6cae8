/*
 * Builds and sends NfcF commands to a tag. It either reads three blocks in plain form (command
 * code 0x06) or writes an NDEF message (command code 0x08) that is AES-CBC encrypted under an IV
 * of mPicc plus random bytes and authenticated with AES-CMAC. startNfcTranceiveTypeF builds the
 * command. transceive sends it once, checks the two status bytes at offset 10 against "0000", and
 * on a read copies data from offset 13 into the manager's read buffer. makeTransceiveCommand loads
 * mPicc before any builder runs. createWriteMessege sets mBlockNum, which makeCipherWriteCmd then
 * uses, so these calls must run in that order.
 */
package jp.co.fenrovex.ic.cameraconnect.connection;

import jp.co.fenrovex.ic.camcomapp.cw.nfc.NfcTransceiveManager;
import jp.co.fenrovex.ic.camcomapp.cw.nfc.CipherAesCMAC;
import android.annotation.TargetApi;
import android.nfc.tech.NfcF;
import android.util.Log;

import java.io.IOException;
import java.security.SecureRandom;

import jp.co.fenrovex.ic.cameraconnect.common.CCError;

public class CCNfcTransceiveTypeF {
    /**
     * Number of status bytes taken from the response.
     */
    private static final int INFO_FIELD_STATUS_LENGTH = 2; // Sufififの長さ
    private static final int BLOCK_LIST_D0 = 0;
    private static final int CMD_LEN_LENGTH = 1; // Lenの長さ
    private static final int CMD_COM_MODE = 3;

    // Read
    private static final int CMD_RESPONSE_STATUS_INDEX = 10;
    /**
     * Copied unchanged into both read and write commands, adding 3 bytes to every length sum.
     */
    private static final int[] CMD_SVS = { 0x01, 0x09, 0x00 }; // Service=1 固定
    private static final int CMD_BLOCK_NUM_LENGTH = 1; // Blockの長さ
    /**
     * With an 8-byte mPicc, the read command is 1 + 1 + 8 + 3 + 1 + 3 * 2 = 20 bytes.
     */
    private static final int READ_BLOCK_NUM = 3;
    private static final int READ_BLOCK_ELEMENT = 2; // Block要素 EX D0 00
    /**
     * Three bytes past the status offset; readData.length bytes are copied from here.
     */
    private static final int READ_RESPONSE_DATA_INDEX = 13;
    private static final int[] CMD_COMMAND_CODE = { 0x06 };
    private static final String TYPE_Ｆ_SUCCESS_RESPONSE = "0000";

    // Write
    private static final int[] CMD_WRITE_COMMAND_CODE = { 0x08 };
    /**
     * Each block-list entry of a write is 3 bytes: 0x00, the block index and CMD_COM_MODE.
     */
    private static final int WRITE_BLOCK_ELEMENT = 3;
    /**
     * Only its length (8) is used; the counter bytes actually sent are drawn at random for each
     * write.
     */
    private static int[] COUNTER = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
    private static final int BYTE_LENGTH_FOR_BLOCK = 16;
    private static final int MAC_LENGTH = 16; // macの長さ
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Replaced by the manager's value in makeTransceiveCommand. All length sums use mPicc.length,
     * not 8.
     */
    private int[] mPicc = new int[8];
    private int[] mNdefHeader = null;
    /**
     * Stays -1 until createWriteMessege sets the number of 16-byte data blocks.
     */
    private int mBlockNum = -1;

    private static String TAG = "CCNfcTransceiveTypeF";
    private static boolean DEBUG = false;

    public CCNfcTransceiveTypeF() {

    }

    /**
     * A null command maps to an internal error without connecting; otherwise the result of
     * transceive is returned.
     */
    public CCError startNfcTranceiveTypeF(NfcF instance, int address, int rwMode, int cipherMode) {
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
     * @param instance TypeFInstance
     * @param address 読み込み開始Block
     * @param rwMode Read(0)、Write(1)
     * @param cipherMode 暗号化 無(0)、有(1)
     */
    private byte[] makeTransceiveCommand(NfcF instance, int address, int rwMode, int cipherMode) {
        byte[] cmd = null;

        NfcTransceiveManager nfcTransMngr = NfcTransceiveManager.getInstance();
        if (nfcTransMngr == null) {
            return cmd;
        }
        // Must happen before either builder, since both copy mPicc into the command.
        mPicc = nfcTransMngr.getPicc();

        // Any mode pair other than (0,0) or (1,1) leaves cmd null.
        if (rwMode == 0 && cipherMode == 0) {
            // Read 暗号化なし
            cmd = makeTypeFReadCmd(address, READ_BLOCK_NUM);
        } else if ((rwMode == 0 && cipherMode == 1)
                || (rwMode == 1 && cipherMode == 0)) {
            // Read 暗号化 または Write 暗号化解除
            // 未対応
        } else if (rwMode == 1 && cipherMode == 1) {
            // Write 暗号化
            int[] msg = createWriteMessege(instance);
            if (msg == null) {
                return cmd;
            }

            String familiyKey = NfcTransceiveManager.getInstance().getEncFamilyKey();
            String macKey = NfcTransceiveManager.getInstance().getEncMacKey();
            if (familiyKey == null || macKey == null) {
                return cmd;
            }

            cmd = makeCipherWriteCmd(msg, address, familiyKey, macKey);
        }

        return cmd;
    }

    @TargetApi(14)
    private int[] createWriteMessege(NfcF instance) {

        NfcTransceiveManager nfcTransMngr = NfcTransceiveManager.getInstance();
        if (nfcTransMngr == null) {
            return null;
        }

        int maxTranceiveLength = instance.getMaxTransceiveLength();

        int[] payload = nfcTransMngr.createNdefMessageFor14S1();
        int payloadLen = payload.length;
        mNdefHeader = nfcTransMngr.createNdefHeader(payloadLen);

        // Type3の1Block =16Byteを基準とし、16バイト境界よりあまった容量を0で埋め、ブロックサイズとする
        int i = 0;
        // Same rounding as for the other tag type: i = ceil(payloadLen / 16). For 30, zeroLen is
        // 2.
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
        // Integer division drops any remainder, so a 34-element message gives 2 blocks.
        mBlockNum = finalPayload.length / BYTE_LENGTH_FOR_BLOCK;

        // With an 8-byte mPicc and mBlockNum 3 this is 13 + (1 + 5 * 3) + 8 + 8 = 45.
        int cmdLenExtPayload = CMD_LEN_LENGTH + CMD_WRITE_COMMAND_CODE.length + mPicc.length
                + CMD_SVS.length
                + (CMD_BLOCK_NUM_LENGTH + (mBlockNum + 2) * WRITE_BLOCK_ELEMENT)
                + mPicc.length + COUNTER.length;
        // A limit of 254 rounds down to 240, leaving 240 - 45 = 195 bytes for the message.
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
     * @param instance TypeFInstance
     * @param cmd 送信コマンド
     * @param rwMode Read(0)、Write(1)
     * @return 処理結果
     */
    private CCError transceive(NfcF instance, byte[] cmd, int rwMode) {

        // Every failure path returns this internal error; it is replaced by OK only at the end.
        CCError err = CCError.create(CCError.TYPE.CC_ERROR_NFC_REWRITE_INTERNAL);
        NfcTransceiveManager nfcTransMngr = NfcTransceiveManager.getInstance();

        try {
            instance.connect();
        } catch (IOException e) {
            e.printStackTrace();
            return err;
        }
        try {
            // If the tag is not connected, nothing is sent and the method still closes and returns
            // OK.
            if (instance.isConnected()) {
                byte[] responseDataArray = instance.transceive(cmd);

                // The status is read from indices 10 and 11, so a response shorter than 12 bytes
                // throws an index exception, not an IOException.
                byte[] responseData = new byte[INFO_FIELD_STATUS_LENGTH];
                for (int i = 0; i < responseData.length; i++) {
                    responseData[i] = responseDataArray[i + CMD_RESPONSE_STATUS_INDEX];
                }

                String responseDataStr = nfcTransMngr.bytesToText(responseData, false);
                if (responseDataStr.equals(TYPE_Ｆ_SUCCESS_RESPONSE)) {
                    if (rwMode == 0) {
                        // Copies readData.length bytes starting at offset 13, so the response must
                        // be at least that long.
                        byte[] readData = nfcTransMngr.getReadData();
                        for (int i = 0; i < readData.length; i++) {
                            readData[i] = responseDataArray[i + READ_RESPONSE_DATA_INDEX];
                        }
                        nfcTransMngr.setReadData(readData);
                    }
                } else {
                    if (DEBUG) Log.w(TAG, "recvDataStr: " + responseDataStr);
                    try {
                        instance.close();
                    } catch (IOException closeEx) {
                        closeEx.printStackTrace();
                    }
                    return err;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            try {
                instance.close();
            } catch (IOException closeEx) {
                closeEx.printStackTrace();
            }
            return err;
        }

        try {
            // A failure to close is only logged, and OK is still returned.
            instance.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        err = CCError.create(CCError.TYPE.CC_ERROR_OK);
        return err;
    }

    /**
     * コマンド文字列の作成
     * 
     * @param address Read開始Block
     * @param blockNum Read読み込個数
     * @return 作成Command文字列を返す
     */
    private byte[] makeTypeFReadCmd(int address, int blockNum) {
        // Each block-list entry is 0x80 followed by the block number.
        int[] block = {
                0x80, 0x00
        };

        // The length uses READ_BLOCK_NUM, which matches blockNum only because the one caller
        // passes READ_BLOCK_NUM.
        int infoFieldLength = CMD_LEN_LENGTH + CMD_COMMAND_CODE.length + mPicc.length +
                CMD_SVS.length
                + CMD_BLOCK_NUM_LENGTH + READ_BLOCK_ELEMENT * READ_BLOCK_NUM;
        int[] infoField = new int[infoFieldLength];
        int[] blockList = new int[block.length * blockNum];

        for (int i = 0; i < blockNum; i++) {
            // block[1] is reset after each copy, so the numbers are address, address + 1 and so
            // on. Address 5 gives 80 05 80 06 80 07.
            block[1] = block[1] + address++;
            System.arraycopy(block, BLOCK_LIST_D0, blockList, block.length * i,
                    block.length);
            block[1] = 0x00; // 一旦クリアし、次ループに非対応
        }

        int index = 0;

        // The first byte is the total command length, 20 with an 8-byte mPicc.
        infoField[index++] = (byte)infoField.length;
        for (int element : CMD_COMMAND_CODE) {
            infoField[index++] = element;
        }
        for (int element : mPicc) {
            // The cast and mask keep each element within 0..255.
            infoField[index++] = (byte)element & 0xff;
        }
        for (int element : CMD_SVS) {
            infoField[index++] = element;
        }

        infoField[index++] = READ_BLOCK_NUM; // BloackNum 3固定
        for (int element : blockList) {
            infoField[index++] = element;
        }

        byte[] cmd = new byte[infoField.length];
        index = 0;
        for (int element : infoField) {
            cmd[index++] = (byte)element;
        }

        return cmd;
    }

    /**
     * Write送信コマンドの作成
     * 
     * @param finalInputData 書き込みデータ
     * @param address 書き込み開始アドレス
     * @param fKey 暗号化鍵
     * @param mKey MAC鍵
     * @return 作成コマンド
     */
    private byte[] makeCipherWriteCmd(int[] finalInputData, int address, String fKey, String mKey) {
        NfcTransceiveManager nfcTransMngr = NfcTransceiveManager.getInstance();

        // One extra block for the IV and one for the MAC, so 3 data blocks give 5.
        int cipherBlockNum = mBlockNum + 2; // IVBlock + MacBlock

        // 暗号計算用の復号値作成
        int[] iv = new int[mPicc.length + COUNTER.length];
        System.arraycopy(mPicc, 0, iv, 0, mPicc.length);
        byte[] counterBytes = new byte[COUNTER.length];
        RANDOM.nextBytes(counterBytes);
        for (int i = 0; i < counterBytes.length; i++) {
            iv[mPicc.length + i] = counterBytes[i] & 0xff;
        }

        // BlockList作成
        int[] blockList = new int[cipherBlockNum * WRITE_BLOCK_ELEMENT];
        for (int i = 0; i < cipherBlockNum; i++) {
            int k = i * WRITE_BLOCK_ELEMENT;
            blockList[k] = 0x00;
            blockList[k + 1] = i;
            blockList[k + 2] = CMD_COM_MODE;
        }

        int[] fKeyInt = nfcTransMngr.changeStringToIntCol(fKey);
        int[] mKeyInt = nfcTransMngr.changeStringToIntCol(mKey);

        // Room for IV, ciphertext and MAC, for example 5 * 16 = 80 bytes.
        int blockDataLength = cipherBlockNum * BYTE_LENGTH_FOR_BLOCK;

        // コマンドの作成
        int infoFieldLength = CMD_LEN_LENGTH + CMD_WRITE_COMMAND_CODE.length + mPicc.length +
                CMD_SVS.length
                + CMD_BLOCK_NUM_LENGTH + blockList.length + blockDataLength;
        int[] infoField = new int[infoFieldLength];

        int[] inputCopy = new int[finalInputData.length];
        int[] cryptedInputData = new CCCipherAesCBC().EnCrypt(fKeyInt, iv, finalInputData);
        // The MAC input is P1, P2, Lc = cipherBlockNum * 16 (80 for 5 blocks), the IV and the
        // plaintext.
        int[] macData = calcMAC(address, cipherBlockNum * 16, finalInputData, mKeyInt, iv);

        int index = 0;
        infoField[index++] = infoFieldLength;
        for (int element : CMD_WRITE_COMMAND_CODE) {
            infoField[index++] = element;
        }
        for (int element : mPicc) {
            infoField[index++] = (byte)element & 0xff;
        }
        for (int element : CMD_SVS) {
            infoField[index++] = element;
        }
        // The block count comes before the block list and the block data.
        infoField[index++] = cipherBlockNum;
        for (int element : blockList) {
            infoField[index++] = element;
        }
        // The IV goes in the clear as the first data block, followed by the ciphertext and then
        // the MAC.
        for (int element : iv) {
            infoField[index++] = element;
        }
        for (int element : cryptedInputData) {
            infoField[index++] = element;
        }
        for (int element : macData) {
            infoField[index++] = element;
        }

        byte[] cmd = new byte[infoField.length];
        index = 0;
        for (int element : infoField) {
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
     * @param iv 初期化ベクター
     * @return MAC値
     */
    private int[] calcMAC(int address, int Lc, int[] inputData, int[] macKey, int[] iv) {

        // P1 is the high address byte plus 0x30 and P2 is the low byte. For 48 plaintext bytes the
        // MAC input is 3 + 16 + 48 = 67 elements.
        int P1 = (address >> 8) & 0xff; // 暗号化事項
        int P2 = (address >> 0) & 0xff;
        P1 += 0x30;

        int[] info_base = {
                P1, P2, Lc
        };

        int dataForMacLength = info_base.length + iv.length + inputData.length;
        int[] dataForMac = new int[dataForMacLength];
        int pos = 0;
        for (int element : info_base) {
            dataForMac[pos++] = element;
        }
        for (int element : iv) {
            dataForMac[pos++] = element;
        }
        for (int element : inputData) {
            dataForMac[pos++] = element;
        }

        return new CipherAesCMAC().getAesCmac(macKey, dataForMac);
    }

}
