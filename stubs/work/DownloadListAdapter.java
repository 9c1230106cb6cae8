// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package work;

import java.io.File;

import app.rules.RuleIndex;

/** A downloaded rule model: its index and file, and what runs once both are in (onReady). */
public final class DownloadListAdapter {
    public RuleIndex ruleIndex;
    public File file;
    public Runnable onReady;
}
