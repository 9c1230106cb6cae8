package jp.co.fenrovex.ic.cameraconnect.capture;

import android.view.View;
import android.widget.AdapterView;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import java.util.ArrayList;

/**
 * Clicks on the movie quality setting view; kind selects the control. Kind 0 is the recording
 * format item, which opens the list of formats the camera offers; kinds 1 to 4 open the size,
 * slow/fast, frame rate and structure options (categories 2 to 5); kind 5 is a row of the format
 * list, which sends the chosen format and returns to the main view.
 */
public final class MovieQualityClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {
    public final MovieQualitySettingView settingView;
    public final int kind;

    public MovieQualityClickListener(MovieQualitySettingView settingView, int kind) {
        this.settingView = settingView;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 0:
                showFormatList();
                return;
            default:
                this.settingView.setSelectedCategory(this.kind + 1);
                return;
        }
    }

    /**
     * Lists the formats of the camera's record format property, with the current one checked.
     * Without a connected camera or a format list nothing opens.
     */
    public final void showFormatList() {
        MovieQualitySettingView view = this.settingView;
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) {
            return;
        }
        AsyncResult formats = camera.recordFormatInfo;
        if (formats == null || formats.getItems() == null) {
            return;
        }
        ArrayList<ListItem> items = new ArrayList<>();
        int selected = -1;
        for (Object value : formats.getItems()) {
            int index = (Integer) value;
            ListItem item = new ListItem();
            item.text = MovieQualitySettingView.getFormatName(index);
            item.value = index;
            if (index == view.formatIndex) {
                selected = items.size();
            }
            items.add(item);
        }
        MovieSoundAdapter adapter = new MovieSoundAdapter(view.getContext(), items);
        adapter.selectedPosition = selected;
        view.subItemList.setAdapter(adapter);
        view.subItemList.setOnItemClickListener(new MovieQualityClickListener(view, 5));
        view.mainView.setVisibility(View.INVISIBLE);
        view.subView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
        MovieQualitySettingView view = this.settingView;
        ListItem item = (ListItem) parent.getItemAtPosition(position);
        if (item != null && item.value != null) {
            MovieQualitySettingView.requestFormatChange(view, (Integer) item.value);
        }
        view.subItemList.setOnItemClickListener(null);
        view.subView.setVisibility(View.GONE);
        view.mainView.setVisibility(View.VISIBLE);
    }
}
