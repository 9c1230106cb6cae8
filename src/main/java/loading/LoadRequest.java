package loading;

import request.LoadItem;

/**
 * Loads one item of the firmware download again: attempt counts the tries so far, force skips
 * the wait before the next try.
 */
public interface LoadRequest {
    Object load(LoadItem item, int attempt, boolean force);
}
