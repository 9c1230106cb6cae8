package jp.co.fenrovex.ic.cameraconnect.capture;

import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * Kind 0 handles the first check. On false it requests a shot with a kind-1 callback, so the
 * second result arrives on the other path. There, false cancels the flash setting and shows the
 * no-external-flash message. Kind 3 takes the answer to the request that turns flash firing on.
 */
public final class FlashResultCallback implements BooleanCallback {
    public final int kind;
    public final CaptureSettingController owner;

    public FlashResultCallback(CaptureSettingController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onChanged(boolean changed) {
        switch (kind) {
            case 3:
                // The answer to turning flash firing on: the flash setting starts, or is cancelled
                if (changed) {
                    owner.startFlashSetting();
                } else {
                    owner.cancelFlashSetting();
                }
                return;
            default: {
                CaptureSettingController cs = owner;
                if (!changed) {
                    cs.cancelFlashSetting();
                    cs.showMessage(R.string.str_capture_flash_no_available_ext_flash);
                    break;
                } else {
                    cs.checkFlashFiring();
                    return;
                }
            }
            case 0: {
                CaptureSettingController cs = owner;
                if (changed) {
                    cs.checkFlashFiring();
                    return;
                }
                // A refused request produces no callback, so the setting is cancelled here
                // instead.
                if (!ShutterController.instance.requestShot(
                        8222,
                        0,
                        new FlashResultCallback(cs, 1)
                )) {
                    cs.cancelFlashSetting();
                    break;
                } else {
                    return;
                }
            }
        }
    }
}
