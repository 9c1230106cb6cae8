package app.rules;

import java.io.File;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;

/** Where the downloaded rule files live, and the size of a rule tensor. */
public final class RuleStorage {
    private RuleStorage() {
    }

    /** Number of values of a tensor of this shape: the product of its dimensions. */
    public static int valueCount(int[] shape) {
        int count = 1;
        for (int dimension : shape) {
            count *= dimension;
        }
        return count;
    }

    /** files/rules of the app, created when missing. */
    public static File rulesDir() {
        File directory = new File(CCApp.getInstance().getApplicationContext().getFilesDir(), "rules");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }
}
