/*
 * Holds the image, label and select-bar views of one preset cell. They are looked up once by id,
 * so binding does not search the layout again.
 */
package app.image;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.fenrovex.ic.cameraconnect.R;

/*******************************************************************************
 * プリセット一覧のセル
 ******************************************************************************/
public final class PresetViewHolder extends RecyclerView.ViewHolder {

    /**
     * プリセット画像
     */
    public final ImageView image;

    /**
     * プリセット名
     */
    public final TextView label;

    /**
     * 選択表示
     */
    public final View selectBar;

    /**
     * プリセットの設定.
     * @param view 表示のためのビュー
     */
    public PresetViewHolder(View view) {
        super(view);
        // findViewById returns null for an id the inflated layout lacks, and the field then stays
        // null.
        image = view.findViewById(R.id.image_cassist_preset_img);
        label = view.findViewById(R.id.image_cassist_preset_text);
        selectBar = view.findViewById(R.id.image_cassist_preset_select_bar);
    }
}
