package callback;

import app.syvara.SsidSelectCallback;

/**
 * A select callback that does nothing; the guide's Wi-Fi settings step passes it (kind 16) to
 * SsidTitleView, which calls nothing on it.
 */
public final class DefaultSelectCallback implements SsidSelectCallback {
    public final int kind;

    public DefaultSelectCallback(int kind) {
        this.kind = kind;
    }
}
