package cc.app.core.base.lib.help;

/**
 * Result of the model-name page: the name entered and the key of the matching model, or null
 * when no model matched.
 */
public interface PageNameInputListener {
    void onSubmit(String pageName, String modelKey);
}
