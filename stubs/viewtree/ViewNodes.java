// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package viewtree;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A view and its children as JSON: class name, id, position, size, text and child views. */
public final class ViewNodes {
    private ViewNodes() {
    }

    public static JSONObject build(View view) throws JSONException {
        JSONObject node = new JSONObject();
        node.put("classname", view.getClass().getCanonicalName());
        node.put("id", view.getId());
        JSONObject rect = new JSONObject();
        rect.put("left", view.getLeft());
        rect.put("top", view.getTop());
        rect.put("width", view.getWidth());
        rect.put("height", view.getHeight());
        node.put("dimension", rect);
        if (view instanceof TextView) {
            node.put("text", String.valueOf(((TextView) view).getText()));
        }
        JSONArray children = new JSONArray();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                children.put(build(group.getChildAt(i)));
            }
        }
        node.put("childviews", children);
        return node;
    }
}
