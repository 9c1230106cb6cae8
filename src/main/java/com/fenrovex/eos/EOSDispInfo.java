/*
 * Holds one display-information entry: a type fixed at construction, plus a display kind and an
 * int value that package code can change later. The kind and value accessors synchronize on the
 * instance, so readers see each field's latest write, while the final type is read without
 * locking. Kind and value are read through two separate calls, so a pair read one after the other
 * may straddle an update.
 */
package com.fenrovex.eos;

public class EOSDispInfo {
	/**
	 * Type identifiers 0 through 8 for the constructor's type argument.
	 */
	public static final int EOS_DispInfoId_State = 0;
	public static final int EOS_DispInfoId_Tv = 1;
	public static final int EOS_DispInfoId_Av = 2;
	public static final int EOS_DispInfoId_Iso = 3;
	public static final int EOS_DispInfoId_String = 4;
	public static final int EOS_DispInfoId_MesComp = 5;
	public static final int EOS_DispInfoId_CompDot = 6;
	public static final int EOS_DispInfoId_CountDown = 7;
	public static final int EOS_DispInfoId_Aeb = 8;

	/**
	 * Consecutive codes from 0x00 through 0x19, which gives 26 states.
	 */
	public static final int EOS_DispInfoStatus_LOCKOFF = 0x00000000; // ロックオフ状態
	public static final int EOS_DispInfoStatus_STANDBY = 0x00000001; // スタンバイ状態
	public static final int EOS_DispInfoStatus_METERING_AE = 0x00000002; // 測光状態(AE)
	public static final int EOS_DispInfoStatus_METERING_AETIMER = 0x00000003; // 測光状態(AE+TIMER)
	public static final int EOS_DispInfoStatus_RELEASE = 0x00000004; // REL状態
	public static final int EOS_DispInfoStatus_BULB_START = 0x00000005; // BULB状態 全ロック
	public static final int EOS_DispInfoStatus_BULBING = 0x00000006; // BULB状態 一部解除
	public static final int EOS_DispInfoStatus_SELF_COUNTDOWN = 0x00000007; // セルフカウントダウン中
	public static final int EOS_DispInfoStatus_MIRROR_UP = 0x00000008; // ミラーアップ
	public static final int EOS_DispInfoStatus_AEMODE_SETTING = 0x00000009; // AEモード設定中
	public static final int EOS_DispInfoStatus_AFMODE_SETTING = 0x0000000a; // AFモード設定中
	public static final int EOS_DispInfoStatus_DRIVEMODE_SETTING = 0x0000000b; // DRIVEモード設定中
	public static final int EOS_DispInfoStatus_METERINGMODE_SETTING = 0x0000000c; // 測光モード設定中
	public static final int EOS_DispInfoStatus_STCOMP_SETTING = 0x0000000d; // ステップ露出補正量設定中
	public static final int EOS_DispInfoStatus_AFFRAME_SETTING = 0x0000000e; // AFフレーム設定中
	public static final int EOS_DispInfoStatus_ISO_SETTING = 0x0000000f; // ISO設定中
	public static final int EOS_DispInfoStatus_AEB_SETTING = 0x00000010; // AEB設定中
	public static final int EOS_DispInfoStatus_WBMODE_SETTING = 0x00000011; // ホワイトバランス設定中
	public static final int EOS_DispInfoStatus_IMAGE_SETTING = 0x00000012; // 画質設定中
	public static final int EOS_DispInfoStatus_COMP_SETTING = 0x00000013; // 露出補正量設定中
	public static final int EOS_DispInfoStatus_TVAV_SETTING = 0x00000014; // Tv,Av設定中
	public static final int EOS_DispInfoStatus_GUI = 0x00000015; // GUI状態
	public static final int EOS_DispInfoStatus_SYSTEM_ERROR = 0x00000016; // システムエラー状態
	public static final int EOS_DispInfoStatus_BC_ERROR = 0x00000017; // BCエラー状態
	public static final int EOS_DispInfoStatus_SENSOR_CLEANING = 0x00000018; // センサクリーニング中
	public static final int EOS_DispInfoStatus_CARD_ACCESS = 0x00000019; // メモリーカードにアクセス中

	/**
	 * Kind codes 0 through 3 for mKind.
	 */
	public static final int EOS_DispInfoKind_OFF = 0x00000000; // OFFで表示
	public static final int EOS_DispInfoKind_ON = 0x00000001; // ONで表示
	public static final int EOS_DispInfoKind_BLINK = 0x00000002; // 点滅表示
	public static final int EOS_DispInfoKind_EMPHASIZE = 0x00000003; // 強調表示

	private final int mType;
	private int mKind;
	private int mValue;

	public EOSDispInfo(int type, int kind, int value) {
		mType = type;
		mKind = kind;
		mValue = value;
	}

	/**
	 * Package-private factory that builds exactly what the public constructor builds.
	 */
	static EOSDispInfo createIntData(int type, int kind, int value) {
		EOSDispInfo result = new EOSDispInfo(type, kind, value);
		return result;
	}

	public int getType() {
		return mType;
	}

	public synchronized int getKind() {
		return mKind;
	}

	public synchronized int getValue() {
		return mValue;
	}

	/**
	 * Package-private, so only code in com.fenrovex.eos can change kind and value after creation.
	 */
	synchronized void setKind(int kind) {
		mKind = kind;
	}

	synchronized void setValue(int value) {
		mValue = value;
	}
}
