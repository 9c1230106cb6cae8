package app.syvara;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;

/**
 * Filters the camera-model grid while the user types: a model stays when its name, without
 * hyphens and spaces and in lower case, contains the typed text treated the same way. Empty
 * text shows every model again.
 */
public final class SearchTextWatcher implements TextWatcher {
    public final SelectCameraView view;

    public SearchTextWatcher(SelectCameraView view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String query = SelectCameraView.normalizeSearchText(s);
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < view.modelNames.size(); i++) {
            String key = SelectCameraView.normalizeSearchText(view.modelNames.get(i));
            if (query == null || (key != null && key.contains(query))) {
                names.add(view.modelNames.get(i));
                ids.add(view.cameraIds.get(i));
            }
        }
        view.modelNamesCopy = names;
        view.cameraIdsCopy = ids;
        view.adapter.modelNames = names;
        view.adapter.cameraIds = ids;
        view.adapter.notifyDataSetChanged();
    }
}
