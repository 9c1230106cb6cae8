/*
 * Builds NFC Type F commands for an NfcF tag, sends them and checks the reply: either a plain read
 * of three consecutive blocks or an AES-encrypted write that carries a CMAC.
 * startNfcTranceiveTypeF picks the command in makeTransceiveCommand from rwMode and cipherMode,
 * then transceive connects, sends it, compares the two status bytes at offset 10 with "0000" and,
 * for reads, copies the reply data from offset 13 into the manager's read buffer. Each command
 * takes the PICC ID from NfcTransceiveManager into mPicc first. On the write path,
 * createWriteMessege must run before makeCipherWriteCmd, because it sets mBlockNum. A static
 * counter shared by all instances forms the second half of each write IV.
 */
package jp.co.fenrovex.ic.camcomapp.cw.nfc;

import android.annotation.TargetApi;
import android.nfc.tech.NfcF;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

/**
 * 機能：NFCリーダーライターの送受信管理
 * Type F用　Transcieve処理
 */
public class NfcTransceiveTypeF {

    // NFC Type F 送受信処理関連-----------------------------
    private static final int BLOCK_LIST_D0 = 0b00000000;
    @SuppressWarnings("unused")
    private static final int CMD_LEN_LENGTH = 1;
    /**
     * Three service bytes placed right after the PICC ID in both the read and the write command.
     */
    private static final int[] CMD_SVS = new int[] { 0x1, 0x9, 0x0 };
    private static final int[] CMD_COMMAND_CODE = new int[] { 0x06 };
    private static final int CMD_BLOCK_NUM_LENGTH = 1;
    /**
     * Each read block-list entry is two bytes; with READ_BLOCK_NUM of 3 the read block list takes
     * 6 bytes.
     */
    private static final int READ_BLOCK_ELEMENT = 2;

    private static final int READ_BLOCK_NUM = 3;
    /**
     * Offset of the first read data byte in the reply. It comes after the status bytes at 10 and
     * 11 and one further byte.
     */
    private static final int READ_RESPONSE_DATA_INDEX = 13;

    private static final int[] CMD_WRITE_COMMAND_CODE = new int[] { 0x08 };
    @SuppressWarnings("unused")
    private static final int MAC_LENGTH = 16;
    private static final int INFO_FIELD_STATUS_LENGTH = 2;
    @SuppressWarnings("unused")
    private static final int CMD_COM_MODE = 3;

    /**
     * Mutable and static, so every instance shares it and it persists between commands. Only
     * makeCipherWriteCmd changes it, by adding one after copying it into the IV.
     */
    private static int[] COUNTER = new int[]
    { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

    /**
     * The two reply bytes at offsets 10 and 11 hold the status that transceive checks.
     */
    private static final int CMD_RESPONSE_STATUS_INDEX = 10;
    /** TYPE Ｆ 成功レスポンス */
    private static final String TYPE_Ｆ_SUCCESS_RESPONSE = "0000";
    /** データ 16byte */
    private static final int BYTE_LENGTH_FOR_BLOCK = 16;
    /** ブロックリスト1要素のバイト数 */
    private static final int WRITE_BLOCK_ELEMENT = 3;
    // NFC Type F 送受信処理関連-----------------------------

    // 共通------------------------------------
    /** Picc領域 */
    private int[] mPicc = new int[8];
    /** 書込みデータのブロック数 */
    private int mBlockNum = -1;
    /** NDEFフォーマット　*/
    private int[] mNdefHeader = null;

    /** Tag定義*/
    private static String TAG = NfcTransceiveTypeF.class.getSimpleName();
    /** Debug定義*/
    private static boolean DEBUG = false;

    /**
     * 処理開始
     *
     * @param nfc
     * @param address
     *          ブロック アドレス または インデックス
     * @param rwMode
     *          書込:1 読込:0
     * @param cipherMode
     *          暗号化CMDモード
     * @return
     */
    public boolean startNfcTranceiveTypeF(NfcF nfc, int address, int rwMode, int cipherMode) {
        // Null means the manager was unavailable, the mode pair is unsupported, or the write
        // message does not fit the tag's transceive limit.
        byte[] cmd = this.makeTransceiveCommand(nfc, address, rwMode, cipherMode);
        if (cmd == null) {
            return false;
        }
        return transceive(nfc, cmd, rwMode);
    }

    /**
     * 送信コマンド作成
     *
     * @param nfc
     * @param address
     * @param rwMode
     * @param cipherMode
     * @return
     */
    private byte[] makeTransceiveCommand(NfcF nfc, int address, int rwMode, int cipherMode) {
        byte[] result = null;
        byte[] cmd = null;
        // [start][送信コマンド詳細]------------------------
        // make command TypeF Base
        NfcTransceiveManager nfcTransMngr = NfcTransceiveManager.getInstance();
        // With no manager there is no PICC ID, so null is returned and the start call reports
        // false.
        if (nfcTransMngr != null) {
            // make cmd------------------------------
            mPicc = nfcTransMngr.getPicc();
            // Only read with cipherMode 0 and write with cipherMode 1 build a command. The other
            // two pairs leave cmd null, so startNfcTranceiveTypeF returns false.
            if (rwMode == 0
                    && cipherMode == 0) {
                // READ CMD--------------------------
                cmd = makeTypeFReadCmd(address, READ_BLOCK_NUM);
            } else if (rwMode == 1
                    && cipherMode == 0) {
                // 未対応
            } else if (rwMode == 0
                    && cipherMode == 1) {
                // 未対応
            } else if (rwMode == 1
                    && cipherMode == 1) {
                // WRITECMD
                int[] msg = createWriteMessege(nfc);
                // Null here means the padded message exceeds the usable transceive size.
                if (msg == null) {
                    return result;
                }
                // 暗号化ファミリ
                NfcConnectionManager nfcCon = NfcConnectionManager.getInstance();
                // Relies on mBlockNum and mPicc having just been set by createWriteMessege and the
                // getPicc call above.
                cmd = makeCipherWriteCmd(msg, address, nfcCon.getEncFanmiy(), 
                        nfcCon.getMacFanmiy());
            }
            result = cmd;
        }

        return result;
    }

    /**
     * WRITE MsgはNDEF形式に整形
     *
     * NFCMaxライトサイズを超えるペイロードは返却しない
     *
     * @return
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private int[] createWriteMessege(NfcF nfc) {
        // -- NdefMessage Make  [ペイロードの生成]----------------------
        NfcTransceiveManager nfcTransMngr = NfcTransceiveManager.getInstance();
        if (nfcTransMngr != null) {

            // 送信可能量取得---------------------
            int maxTranceiveLength = nfc.getMaxTransceiveLength();
            // 書込みペイロード作成---------
            int[] payload = nfcTransMngr.createNdefMessageFor14S1();
            // ヘッダー付加--------------------
            int payloadLen = payload.length; // MsgLen
            // The header is added to the final array, but the padding below is computed from the
            // payload length alone.
            mNdefHeader = nfcTransMngr.createNdefHeader(payloadLen);

            // [start][0x00 付加処理]。ゼロでパディング-----
            // --------------------------------------
            int blockNum;
            // Finds the smallest blockNum with blockNum*16 >= payloadLen. For example, payloadLen
            // 20 stops at blockNum 2, since 32-20=12 >= 0, so zeroLen is 12. A payloadLen of 0
            // stops at 0.
            for (blockNum = 0;; blockNum++) {
                // 16ブロックの大きさ換算
                int div = (blockNum * BYTE_LENGTH_FOR_BLOCK) - payloadLen;
                // 超えたブロックMAXまで
                if (div >= 0) {
                    break;
                }
            }
            int zeroLen = (blockNum * BYTE_LENGTH_FOR_BLOCK) - payloadLen;
            int[] finalPayload = new int[mNdefHeader.length + payloadLen
                    + zeroLen];
            // [start][データコピー処理]------------------------
            // 1byteずつコピー
            // --------------------------------------
            int copyLength = 0;
            for (int element : mNdefHeader) {
                finalPayload[copyLength++] = element;
            }

            for (int element : payload) {
                finalPayload[copyLength++] = element;
            }

            for (int i = copyLength; i < finalPayload.length; i++) {
                finalPayload[i] = 0x00;
            }
            // Integer quotient of header plus padded payload over 16. Because the padding ignores
            // the header length, any header bytes that are not a multiple of 16 are dropped from
            // the count.
            mBlockNum = finalPayload.length / BYTE_LENGTH_FOR_BLOCK;
            // [end][送信データ整形処理 ]------------------------

            // ペイロード以外のコマンド長（IV・MACの2ブロック含む）
            int cmdLenExtPayload = +1 + mPicc.length + CMD_SVS.length + 1
                    + CMD_WRITE_COMMAND_CODE.length + WRITE_BLOCK_ELEMENT
                    * (mBlockNum + 2) + mPicc.length + COUNTER.length;

            // Rounds the tag limit down to a multiple of 16, then subtracts the non-data overhead.
            // Example: limit 254 gives rear 14, so 240. With mBlockNum 3 the overhead is
            // 1+8+3+1+1+3*5+8+8=45, which leaves 195 bytes, so a 48-byte message fits.
            int rear = maxTranceiveLength % BYTE_LENGTH_FOR_BLOCK;
            maxTranceiveLength = maxTranceiveLength - rear - cmdLenExtPayload;
            // 超えた
            if (finalPayload.length > maxTranceiveLength) {
                return null;
            }

            return finalPayload;
            // [end][サイズ上限チェック]------------------------
        }
        return null;
    }

    /**
     * コマンド送受信処理
     *
     * @param nfc
     * @param cmd
     * @param rwMode
     * @return
     */
    private boolean transceive(NfcF nfc, byte[] cmd, int rwMode) {
        // If connect fails, nothing is sent and false is returned without a close.
        boolean result = false;
        NfcTransceiveManager nfcTransMngr = NfcTransceiveManager.getInstance();
        try {
            nfc.connect();
        } catch (IOException e) {
            e.printStackTrace();
            return result;
        }

        // [start][送信処理]------------------------
        try {
            if (nfc.isConnected()) {
                // 送信
                byte[] responseDataArray = nfc.transceive(cmd);

                // Copies the two status bytes at offsets 10 and 11. A reply shorter than 12 bytes
                // raises ArrayIndexOutOfBoundsException, which the IOException catch here does not
                // handle.
                byte[] responseData = new byte[INFO_FIELD_STATUS_LENGTH];
                for (int i = 0; i < responseData.length; i++) {
                    responseData[i] = responseDataArray[CMD_RESPONSE_STATUS_INDEX
                            + i];
                }
                // レスポンスチェック
                String responseDataStr = nfcTransMngr.bytesToText(responseData, false);
                // 失敗
                if (!responseDataStr.equals(TYPE_Ｆ_SUCCESS_RESPONSE)) {
                    // The failed status is logged only when the static DEBUG flag is set.
                    if (DEBUG) {
                        Log.w(TAG, "recvDataStr: " + responseDataStr);
                    }
                    // Closes the tech before reporting failure, so the tag connection is not left
                    // open.
                    closeTech(nfc);
                    return result;
                }

                // Fills the array returned by getReadData in place, reading as many bytes from
                // offset 13 as that array holds, then hands it back with setReadData.
                if (rwMode == 0) {
                    byte[] readData = nfcTransMngr.getReadData();
                    for (int i = 0; i < readData.length; i++) {
                        readData[i] = responseDataArray[READ_RESPONSE_DATA_INDEX + i];
                    }
                    nfcTransMngr.setReadData(readData);
                }
            }
        } catch (IOException e) {
            // A send error also closes the connection and returns false.
            e.printStackTrace();
            closeTech(nfc);
            return result;
        }
        // [end][送信完了]-----------------------------------
        // [start] Connect解除------------------------
        try {
            // A failure while closing is only printed; the exchange still counts as successful.
            nfc.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // [end] Connect解除------------------------
        result = true;
        return result;
    }

    /**
     * Connect解除（失敗時）
     *
     * @param nfc
     */
    private void closeTech(NfcF nfc) {
        try {
            nfc.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * TypeF 読込みコマンド作成
     *
     * コマンド仕様 I.D+Sevice.CO+Blocklist+initial+Read
     *
     * @param address
     * @param blockNum
     * @return
     */
    private byte[] makeTypeFReadCmd(int address, int blockNum) {
        // Blocklist 作成(2byte)/ブロック
        int[] block = { 0x80, 0x00 };
        // [start] - コマンド生成
        // -- 1.Lengthコード 1
        // -- 2.CommandCode 1
        // -- 3.IDPicc
        // -- 4.Service
        // -- 5.ブロック数 1
        // -- 6.BlockList
        int infoFieldLength = 1 + CMD_COMMAND_CODE.length + mPicc.length
                + CMD_SVS.length
                + CMD_BLOCK_NUM_LENGTH + READ_BLOCK_ELEMENT * READ_BLOCK_NUM;

        // plus 1 = Lengthコード
        int[] infoField = new int[infoFieldLength];

        // ブロックリスト複製
        int[] blockList = new int[block.length * blockNum];
        // Builds one two-byte entry per block: 0x80 followed by address, address+1, and so on.
        // Example: address 5 gives 80 05 80 06 80 07. An address above 255 is cut to its low byte
        // by the later cast.
        for (int i = 0; i < blockNum; i++) {
            block[1] += address;
            // ブロックリスト
            System.arraycopy(block, BLOCK_LIST_D0, blockList, i
                    * block.length, block.length);
            // Resets the low byte, so each entry holds only its own address and not a running sum.
            block[1] = 0x00;
            address++;
        }
        // -------------------------------------------
        // [start]InfoField 作成
        // -------------------------------------------
        int index = 0;
        // The length byte covers the whole command, including itself: 1+1+8+3+1+2*3 = 20. It uses
        // READ_BLOCK_NUM, not the blockNum argument, so the two must match or the block-list copy
        // overruns the array.
        infoField[index++] = (byte) (infoField.length);
        // CMD CODE
        for (int element : CMD_COMMAND_CODE) {
            infoField[index++] = element;
        }
        // ID_PICC 8
        for (int element : mPicc) {
            // The cast and mask keep each PICC value in 0..255, even if the manager returns
            // sign-extended bytes.
            infoField[index++] = (byte) (element) & 0xFF;
        }
        // SVS
        for (int element : CMD_SVS) {
            infoField[index++] = element;
        }
        // ブロック数
        infoField[index++] = READ_BLOCK_NUM;
        // Block List
        for (int element : blockList) {
            infoField[index++] = element;
        }
        // InfoField End
        // [end]InfoField 作成
        // -------------------------------------------

        // 送信用byteに変換-----------------------------------
        byte[] cmd = new byte[infoField.length];
        // 1byteずつコピー
        int copyLength = 0;
        // Each int is narrowed to its low eight bits when stored as a byte.
        for (int element : infoField) {
            cmd[copyLength++] = (byte) (element);
        }
        // [end] - コマンド生成 ---------------------------------
        return cmd;
    }

    /**
     * 暗号化CMD　Write
     *
     * @param finalInputData
     * @param address
     * @param fKey
     * @param mKey
     * @return
     */
    private byte[] makeCipherWriteCmd(int[] finalInputData, int address, String fKey, String mKey) {
        NfcTransceiveManager nfcTransMngr = NfcTransceiveManager.getInstance();
        // IV・MACデータ含む
        int cipherBlockNum = mBlockNum + 2;

        // Block_List構造体内パラメータ IVデータ集約
        int[] iv = new int[mPicc.length + COUNTER.length];
        // PICC ID (8) plus counter (8) gives a 16-byte IV, one AES block.
        System.arraycopy(mPicc, 0, iv, 0, mPicc.length);
        System.arraycopy(COUNTER, 0, iv, mPicc.length, COUNTER.length);
        // Big-endian increment with carry, done after the copy, so this command uses the old
        // value. Example: ...00 FF becomes ...01 00. All FF wraps to all zeros.
        for (int i = COUNTER.length - 1; i >= 0; i--) {
            COUNTER[i] = (COUNTER[i] + 1) & 0xFF;
            if (COUNTER[i] != 0) {
                break;
            }
        }

        // -------------------------------------------
        // コマンド仕様
        // 1.Lengthコード 1
        // 2.CommandCode 1
        // 3.IDPicc
        // 4.Service
        // 5.ブロック数 1
        // 6.暗号化ブロックリスト 3xn byte
        // 7.IV
        // 8.暗号化データ
        // 9.MAC情報16 byte
        // -------------------------------------------
        int[] blockList = new int[cipherBlockNum * WRITE_BLOCK_ELEMENT];

        // [start][暗号化ブロック Parameter set]-------------------
        for (int i = 0; i < cipherBlockNum; i++) {
            // Each write block-list entry is three bytes: 0x00, the index i, then 0x03. The
            // indices count from 0 over mBlockNum+2 entries, whatever the address argument is.
            blockList[i * 3 + 0] = 0x00;
            blockList[i * 3 + 1] = i;
            blockList[i * 3 + 2] = 0x03;
        }
        // [end][暗号化ブロック Parameter set]-------------------
        // Fキー、Mキー
        int[] fKeyInt = nfcTransMngr.changeStringToIntCol(fKey);
        int[] mKeyInt = nfcTransMngr.changeStringToIntCol(mKey);

        // コマンド長
        int blockDataLength = cipherBlockNum * BYTE_LENGTH_FOR_BLOCK;
        // For mBlockNum 3, cipherBlockNum is 5: 14 + 15 + 80 = 109. The 80 data bytes must hold
        // the 16-byte IV, the ciphertext and the 16-byte MAC. The copies below fit only when
        // EnCrypt returns mBlockNum*16 bytes and the MAC is 16 bytes.
        int infoFieldLength = +1 + mPicc.length + CMD_SVS.length + 1
                + CMD_WRITE_COMMAND_CODE.length
                + blockList.length + blockDataLength;
        // plus 1 Lengthコード
        int[] infoField = new int[infoFieldLength];
        int[] inputCopy = new int[finalInputData.length];
        // ----------------------------------------------
        // AES 暗号化
        // ----------------------------------------------
        // 入力、ＩＶ情報を基に暗号化-------------------------
        CipherAesCBC aesCbcInstance = new CipherAesCBC();
        // Encrypts with the key converted from the first key string and with the IV built above.
        int[] cryptedInputData = aesCbcInstance.EnCrypt(fKeyInt, iv, finalInputData);

        // The MAC is computed over the plaintext input, not the ciphertext, with Lc equal to
        // cipherBlockNum*16 (80 in the example above) and the second key.
        int[] macData = calcMAC(address, cipherBlockNum * BYTE_LENGTH_FOR_BLOCK, finalInputData, mKeyInt, iv);

        //------------------------------------------------------
        // [start]InfoField 作成
        //------------------------------------------------------
        int index = 0;
        // Stored unmasked; a length above 255 keeps only its low byte when converted to bytes
        // below.
        infoField[index++] = infoFieldLength;
        //CMD CODE
        for (int element : CMD_WRITE_COMMAND_CODE) {
            infoField[index++] = element;
        }

        //ID_PICC 8
        for (int element : mPicc) {
            infoField[index++] = (byte) (element) & 0xFF;
        }

        //SVS
        for (int element : CMD_SVS) {
            infoField[index++] = element;
        }
        //ブロック List 内要素数
        infoField[index++] = cipherBlockNum;
        //暗号化ブロックList
        for (int element : blockList) {
            infoField[index++] = element;
        }
        //ＩＶ（Picc + カウンタ）
        for (int element : iv) {
            infoField[index++] = element;
        }
        //Data field
        for (int element : cryptedInputData) {
            infoField[index++] = element;
        }
        //MAC　16
        for (int element : macData) {
            infoField[index++] = element;
        }
        //InfoField End
        //[end]InfoField 作成
        //-------------------------------------------

        //送信用byteに変換-----------------------------------
        byte[] cmd = new byte[infoField.length];
        //1byteずつコピー
        int copyLength = 0;
        // Narrows every int to a byte. This is where block indices, lengths and key-derived values
        // above 255 lose their high bits.
        for (int element : infoField) {
            cmd[copyLength++] = (byte) (element);
        }
        return cmd;
    }

    /**
     * MAC演算
     *
     * @param address
     * @param Lc
     * @param inputData
     * @param macKey
     * @param iv
     * @return
     */
    private int[] calcMAC(int address, int Lc, int[] inputData, int[] macKey, int[] iv) {
        // Splits the address into high and low bytes. Example: address 0x0102 gives P1 0x31 after
        // the 0x30 is added below, and P2 0x02.
        int P1 = (address >> 8) & 0xFF;
        int P2 = (address >> 0) & 0xFF;

        // コマンドとして ASCＩＩ '0' 足す
        P1 = 0x30 + P1;

        // P1, P2, Lc + IV + 入力データを結合
        // ------------------------------------------------------
        int[] info_base = { P1, P2, Lc };
        //------------------------------------------------------

        int dataForMacLength = info_base.length + iv.length + inputData.length;
        // Layout is P1, P2 and Lc, then the 16-byte IV, then the input. For a 48-byte input that
        // is 3+16+48 = 67 values.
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
        CipherAesCMAC aesCmac = new CipherAesCMAC();
        // Returns the CMAC computed with the MAC key over the combined array; makeCipherWriteCmd
        // appends it as the last field of the write command.
        return aesCmac.getAesCmac(macKey, dataForMac);
    }

}
