package jp.co.fenrovex.ic.camcomapp.cw.util;

import jp.co.fenrovex.ic.camcomapp.share.dialog.ResizeDialogInterface;

/**
 * 
 * 写真画像の選択ダイアログから情報を得るための実装クラス
 *
 */
public class ResizeDialogInfo implements ResizeDialogInterface {

    /*
     * (非 Javadoc)
     * @see jp.co.fenrovex.ic.camcomapp.share.dialog.ResizeDialogInterface#getLogStatus()
     */
    @Override
    public boolean getLogStatus() {
        //現在のログの出力状態を返す
        return CmnUtil.getLogStatus();
    }

    /*
     * (非 Javadoc)
     * @see jp.co.fenrovex.ic.camcomapp.share.dialog.ResizeDialogInterface#getResizeSetInfo()
     */
    @Override
    public int getResizeSetInfo() {
        //現在のリサイズ設定値を返す
        return CmnInfo.getInstance().getResizeSetInfo();
    }

    /*
     * (非 Javadoc)
     * @see jp.co.fenrovex.ic.camcomapp.share.dialog.ResizeDialogInterface#setPullResize(int)
     */
    @Override
    public void setPullResize(int resize) {
        //Pullリサイズの設定
        CmnUtil.setPullResize(resize);
    }

    /*
     * (非 Javadoc)
     * @see jp.co.fenrovex.ic.camcomapp.share.dialog.ResizeDialogInterface#setResizeSetInfo(int)
     */
    @Override
    public void setResizeSetInfo(int setting) {
        //現在のリサイズ設定値の設定
        CmnInfo.getInstance().setResizeSetInfo(setting);
    }

    /*
     * (非 Javadoc)
     * @see jp.co.fenrovex.ic.camcomapp.share.dialog.ResizeDialogInterface#setBlockCameraStatus(boolean)
     */
    @Override
    public void setBlockCameraStatus(boolean isBlock) {
        //BlockCameraStatusの設定
        CmnUtil.setBlockCameraStatus(isBlock);
    }
}
