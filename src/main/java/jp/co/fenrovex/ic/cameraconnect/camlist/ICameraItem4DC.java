package jp.co.fenrovex.ic.cameraconnect.camlist;

/**
 *  カメラリスト項目のインターフェース(DCクラス種別)
 */
public interface ICameraItem4DC extends ICameraItem
{
};
