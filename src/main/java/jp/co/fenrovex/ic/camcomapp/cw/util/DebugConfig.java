package jp.co.fenrovex.ic.camcomapp.cw.util;

/**
 *
 * デバッグ用定数を定義する
 *
 */
public final class DebugConfig
{
    // デバッグログ用定数
    public static final boolean DEBUG = false;
}
