package common;

import com.fenrovex.eos.EOSCamera;

/**
 * Codes of the usecase modes as EOSCamera.changeMode sends them.
 */
public final class UcModeCodes {
    private UcModeCodes() {
    }

    /**
     * The code of a mode is its EOSCamera.EOSUsecaseMode ordinal; values outside the enum give NONE.
     */
    public static int toCode(int ucMode) {
        EOSCamera.EOSUsecaseMode[] modes = EOSCamera.EOSUsecaseMode.values();
        return ucMode >= 0 && ucMode < modes.length ? modes[ucMode].ordinal() : EOSCamera.EOSUsecaseMode.EOS_UC_MODE_NONE.ordinal();
    }
}
