/*
 * Handles a tap on a movie setting entry, choosing its behaviour from the action number given at
 * construction. Action 0 opens a sub list of recording formats built from camera.recordFormatInfo,
 * with the camera's current value preselected. It then swaps the owner's main view for its sub
 * view. Actions 1 to 3 select categories 2 to 4, and any other action selects category 5.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.view.View;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import app.ui.GridItemClickListener;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.common.CaptureDisplayMapper;

/**
 * 動画設定クリック時のリスナー
 */
public final class ParamClickListener implements View.OnClickListener {
    public final MovieQualitySettingView owner;
    public final int action;

    public ParamClickListener(MovieQualitySettingView owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                // Builds the sub list only while the sub view is hidden, so repeated taps do not
                // rebuild it.
                if (owner.subView.getVisibility() != View.VISIBLE) {
                    // 録音パラメーター選択サブビュー
                    EOSCamera camera = EOSCore.instance.camera;
                    if (camera == null || !camera.connected) {
                        return;
                    }
                    AsyncResult recLevelProp = camera.recordFormatInfo;
                    if (recLevelProp != null && recLevelProp.getResult() != null) {
                        ArrayList listItem = new ArrayList();
                        // The result must be an Integer. It is compared against each listed value
                        // to find the preselected row.
                        int currentValue = (Integer) recLevelProp.getResult();

                        ArrayList values = CaptureDisplayMapper.getAvailableValues(recLevelProp);
                        if (values != null) {
                            // Stays 0 when the current value is not listed. For example, values
                            // [0, 1, 3] with a current value of 1 select row 1, and a current
                            // value of 2 leaves row 0 selected.
                            int selectedPosition = 0;
                            for (int row = 0; row < values.size(); row++) {
                                Object rowValue = values.get(row);
                                Integer value = (Integer) rowValue;
                                String name = MovieQualitySettingView.getFormatName(value);
                                ListItem item = new ListItem();
                                item.resId = 0;
                                item.text = name;
                                item.value = rowValue;
                                listItem.add(item);
                                if (value.intValue() == currentValue) {
                                    selectedPosition = row;
                                }
                            }
                            Context context = owner.getContext();
                            MovieSoundAdapter recLevelAdapter = new MovieSoundAdapter(context, listItem);
                            recLevelAdapter.selectedPosition = selectedPosition;
                            recLevelAdapter.notifyDataSetChanged();
                            owner.subItemList.setAdapter(recLevelAdapter);
                            owner.subItemList.setOnItemClickListener(new GridItemClickListener(
                                    1,
                                    owner
                            ));

                            // The views are swapped only after the adapter and click listener are
                            // in place. When the available values are null, the main view stays
                            // shown.
                            owner.mainView.setVisibility(View.GONE);
                            owner.subView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;

            case 1:
                owner.setSelectedCategory(2);
                break;

            case 2:
                owner.setSelectedCategory(3);
                break;

            case 3:
                owner.setSelectedCategory(4);
                break;

            default:
                // Any action outside 0 to 3, negatives included, selects category 5.
                owner.setSelectedCategory(5);
                break;
        }

    }
}
