package jp.co.fenrovex.ic.cameraconnect.capture;

/**
 * CCMFSettingView calls removeItem with CC_SET_ITEM.MF once manual focus becomes impossible.
 */
public interface CCDispItemListener {
    void dispItem(CC_SET_ITEM item);
    void removeItem(CC_SET_ITEM item);
}
