/*
 * Callback that receives an event's source, name and Bundle of data.
 */
package app.analytics;

import android.os.Bundle;

public interface EventListener2 {
    void onEvent(String source, String name, Bundle data);
}
