/*
 * Lists the preset values of the connected camera's cAssistColorMatrix, one cell per value. Each
 * cell shows a fixed text label, the preset image from the camera's presetImages map and a select
 * bar that is visible only for the parent's currentSetting. The count and the bound values are
 * read from EOSCore.instance.camera on every call, so the list follows the camera without keeping
 * its own copy; with no camera or matrix the list is empty. All cells share the click listener
 * passed in, and each cell's tag holds its preset value.
 */
package app.image;

import androidx.recyclerview.widget.RecyclerView;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.ImageProcessor;

/**********************************************************************************
 * C-Assistプリセット一覧用アダプター
 **********************************************************************************/
public final class PresetAdapter extends RecyclerView.Adapter {
    /*******************************************************************************
     * メンバ変数
     *******************************************************************************/

    // データのあるオブジェクト
    public final CAssistRecyclerView parent;

    /**
     * クリックイベントリスナー
     */
    public final ScreenClickListener clickListener;

    /**
     * 初期処理
     * @param parent 親のインスタンス
     */
    public PresetAdapter(CAssistRecyclerView parent, ScreenClickListener clickListener) {
        // parent supplies the context for inflation and the currentSetting used for the select
        // bar.
        this.parent = parent;
        this.clickListener = clickListener;
    }

    /**********************************************************************************
     * Override関数
     **********************************************************************************/

    /**
     * リストのアイテム数を返却
     * @return アイテム数
     */
    public final @Override int getItemCount() {

        // Stays 0 when there is no camera or no matrix.
        int ret = 0;

        EOSCamera mCamera = EOSCore.instance.camera;
        if (mCamera != null) {
            if (mCamera.cAssistColorMatrix != null) {
                ret = mCamera.cAssistColorMatrix.getItemCount();
            }
        }

        return ret;
    }

    /**
     * データをセットする
     * @param holder PresetViewHolder
     * @param position 対象データのポジション
     */
    public final @Override void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        PresetViewHolder presetViewHolder = (PresetViewHolder)holder;

        EOSCamera mCamera = EOSCore.instance.camera;
        if (mCamera != null) {
            // If the matrix shrank after the count was taken, the bounds check skips binding and
            // leaves the cell as it was.
            if ((mCamera.cAssistColorMatrix != null) && (position < mCamera.cAssistColorMatrix.getItemCount())) {
                // The raw list holds boxed values, and the cast unboxes the Integer at this
                // position.
                int presetValue = (int)mCamera.cAssistColorMatrix.getItems().get(position);

                // The cell's tag holds the preset value as an Integer.
                presetViewHolder.itemView.setTag(Integer.valueOf(presetValue));

                String latelText = null;

                // Values 0 to 18 have fixed labels. Any other value gives null, which TextView
                // shows as empty text.
                switch (presetValue) {
                    case 0:
                        latelText = "-";
                        break;
                    case 1:
                        latelText = "VIVID";
                        break;
                    case 2:
                        latelText = "SOFT";
                        break;
                    case 3:
                        latelText = "WARM";
                        break;
                    case 4:
                        latelText = "COOL";
                        break;
                    case 5:
                        latelText = "GREEN";
                        break;
                    case 6:
                        latelText = "SHINE";
                        break;
                    case 7:
                        latelText = "LIME";
                        break;
                    case 8:
                        latelText = "PEACH";
                        break;
                    case 9:
                        latelText = "B&W";
                        break;
                    case 10:
                        latelText = "BLUE";
                        break;
                    case 11:
                        latelText = "PURPLE";
                        break;
                    case 12:
                        latelText = "USER1";
                        break;
                    case 13:
                        latelText = "USER2";
                        break;
                    case 14:
                        latelText = "USER3";
                        break;
                    case 15:
                        latelText = "AUTO1";
                        break;
                    case 16:
                        latelText = "AUTO2";
                        break;
                    case 17:
                        latelText = "AUTO3";
                        break;
                    case 18:
                        latelText = "NORMAL";
                        break;
                    default:
                        latelText = null;
                        break;
                }

                presetViewHolder.label.setText(latelText);

                // Only the cell that matches currentSetting shows its bar. INVISIBLE keeps the
                // bar's space in the other cells.
                int visibility = View.INVISIBLE;
                if (presetValue == parent.currentSetting) {
                    visibility = View.VISIBLE;
                }
                presetViewHolder.selectBar.setVisibility(visibility);

                Bitmap bitmap;
                // The map is read while holding its monitor, so this get does not overlap other
                // code that locks the same map.
                synchronized (mCamera.presetImages) {
                    bitmap = mCamera.presetImages.get(presetValue);
                }
                if (null != bitmap) {
                    ImageProcessor.markInitialized();
                    // A stored image goes through rotateAndCrop with both arguments 0 before
                    // display. A missing image clears the image view.
                    bitmap = ImageProcessor.rotateAndCrop(bitmap, 0, 0);
                }
                presetViewHolder.image.setImageBitmap(bitmap);

            }
        }
    }

    /**
     * RecyclerViewで表示するためのビューを生成する
     * @param parent 親ViewGroup
     * @param viewType ビュータイプ
     * @return PresetViewHolder
     */
    public final @Override RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated against the parent ViewGroup for its layout params but not attached, because
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(this.parent.getContext()).inflate(R.layout.image_cassist_preset_cell, parent, false);
        // Every cell is clickable and shares the one clickListener.
        view.setClickable(true);
        view.setOnClickListener(clickListener);
        PresetViewHolder holder = new PresetViewHolder(view);

        return holder;
    }
}
