/*
 * Builds a picker for stream orientation and quality from a list of supported qualities. The
 * constructor copies every entry into qualities, creates one tappable row for each non-rotated
 * entry, and shows the orientation toggle only when some entry is rotated. Each row carries its
 * quality as a tag. updateSelection maps a chosen quality to the entry with the requested
 * orientation and the same size, frame rate and bit rate, then marks the matching rows. So the
 * rows always list horizontal qualities, while selectedQuality may be a rotated one. Clicks go to
 * SelectionClickListener: code 0 from the horizontal view, 1 from the vertical view and 2 from
 * each quality row.
 */
package app.livestream.listener;

import androidx.constraintlayout.widget.ConstraintSet;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenrovex.eos.LiveStreamQuality;

import java.util.ArrayList;

import app.libversion.MultiHelper;
import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * 向き・画質選択
 */
public final class OrientationQualityView extends FrameLayout {

    /** 画質一覧 */
    public final ArrayList<LiveStreamQuality> qualities = new ArrayList<>();

    /** 選択されている画質 */
    public LiveStreamQuality selectedQuality = null;

    /** 選択されている向き */
    public boolean selectedVertical = false;

    /** 画質選択Viewリスト */
    public final ArrayList<View> qualityCells = new ArrayList<>();

    /** 向き選択結果(横) */
    public final View horizontalSelectImg;

    /** 向き選択結果(縦) */
    public final View verticalSelectImg;

    /**
     * 向き・画質選択 View設定
     * @param context   コンテキスト
     * @param qualityMovieList  対応しているネットワーク動画配信画質一覧
     * @param defaultMovieQuality デフォルト画質設定
     */
    public OrientationQualityView(Context context, ArrayList<LiveStreamQuality> qualityMovieList, LiveStreamQuality defaultMovieQuality) {
        super(context);

        // View設定
        final LayoutInflater inflater = LayoutInflater.from(context);
        // The content is inflated without attaching it, and is then added by hand with
        // wrap-content size.
        final View contentView = inflater.inflate(R.layout.livestream_movie_setting_view, this, false);
        contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(contentView);

        // 向き・画質リストの設定
        // 横長のリスト
        final ArrayList<LiveStreamQuality> horizontalQuality = new ArrayList<>();
        // 全体のリスト
        final ArrayList<LiveStreamQuality> list = qualityMovieList;
        // isVertical turns true as soon as any entry is rotated. Rotated entries are kept in
        // qualities but get no row of their own.
        boolean isVertical = false;
        for (LiveStreamQuality quality : list) {
            qualities.add(quality);
            if (quality.rotated) {
                // 縦動画あり
                isVertical = true;
                continue;
            }
            // 横動画
            horizontalQuality.add(quality);
        }

        // 向き表示設定
        horizontalSelectImg = findViewById(R.id.orientation_horizontal_select_img);
        verticalSelectImg = findViewById(R.id.orientation_vertical_select_img);
        // The initial orientation follows defaultMovieQuality.rotated. selectedQuality is still
        // null at this point, so setSelectedVertical only updates the two indicators, and the
        // updateSelection call at the end of the constructor makes the actual selection.
        if (isVertical) {
            // 向きの選択実施
            setSelectedVertical(defaultMovieQuality.rotated);

            // 向きの選択設定
            final View horizontalView = findViewById(R.id.orientation_horizontal_view);
            horizontalView.setOnClickListener(new SelectionClickListener(this, 0));
            final View verticalView = findViewById(R.id.orientation_vertical_view);
            verticalView.setOnClickListener(new SelectionClickListener(this, 1));
        } else {
            // 向き選択なし
            final View orientationView = findViewById(R.id.orientation_view);
            // Without rotated entries, both the orientation block and the quality heading are
            // hidden, and selectedVertical stays false.
            orientationView.setVisibility(View.GONE);
            final View qualityTextView = findViewById(R.id.quality_text_view);
            qualityTextView.setVisibility(View.GONE);
        }

        // 画質設定
        final ConstraintLayout subLayout = findViewById(R.id.quality_select_sub_view);
        // The value 0 means no row has been placed yet, so the first row attaches to the top of
        // the parent.
        int upperViewId = 0;
        // 画質設定
        for (int index = 0; index < horizontalQuality.size(); index++) {
            // 画質設定
            final LiveStreamQuality quality = horizontalQuality.get(index);

            // 画質View
            final ConstraintLayout qualityView = new ConstraintLayout(context);
            // The generated id lets the ConstraintSet calls below refer to this row.
            final int viewId = View.generateViewId();
            qualityView.setId(viewId);
            qualityView.setTag(quality);
            qualityView.setOnClickListener(new SelectionClickListener(this, 2));

            // 定型部分設定
            inflater.inflate(R.layout.round_check_cell, qualityView, true);
            final View roundCheckContainerView = qualityView.findViewById(R.id.round_check_cell_container);
            final int roundCheckId = View.generateViewId();
            // Every row inflates the same cell layout, so the container gets a fresh id to keep
            // ConstraintSet references unique within the row.
            roundCheckContainerView.setId(roundCheckId);
            final TextView qualityLabel = roundCheckContainerView.findViewById(R.id.cell_label);
            final String qualityText = describeQuality(quality);
            qualityLabel.setText(qualityText);

            // Layoutの設定
            final ConstraintSet qualityLayout = new ConstraintSet();
            qualityLayout.clone(qualityView);
            // The 44 dp height and 32 dp margin are converted to pixels for each row. The height
            // is shared by the inner container and the row.
            final int viewHeight = (int) MultiHelper.dpToPx(context, 44.0f);
            final int margin = (int) MultiHelper.dpToPx(context, 32.0f);
            // In ConstraintSet, a width of 0 means match constraints. Sides 3, 4, 6 and 7 are TOP,
            // BOTTOM, START and END, and 0 is PARENT_ID. So the container starts 32 dp from the
            // parent's start edge and fills the rest of the row.
            qualityLayout.constrainWidth(roundCheckId, 0);
            qualityLayout.constrainHeight(roundCheckId, viewHeight);
            qualityLayout.connect(roundCheckId, 6, ConstraintSet.PARENT_ID, 6, margin);
            qualityLayout.connect(roundCheckId, 7, 0, 7);
            qualityLayout.connect(roundCheckId, 3, 0, 3);
            qualityLayout.connect(roundCheckId, 4, 0, 4);
            qualityLayout.applyTo(qualityView);

            // 画面設定
            subLayout.addView(qualityView);

            // Layout設定
            final ConstraintSet layout = new ConstraintSet();
            // The set is cloned after the row is added, so constraints applied to earlier rows
            // carry over.
            layout.clone(subLayout);
            layout.constrainWidth(viewId, 0);
            layout.constrainHeight(viewId, viewHeight);
            layout.connect(viewId, 6, 0, 6);
            layout.connect(viewId, 7, 0, 7);
            // The rows form a vertical stack. With three rows, row 1's top is the parent's top,
            // row 2's top is row 1's bottom, and row 3's top is row 2's bottom.
            if (upperViewId == 0) {
                layout.connect(viewId, 3, 0, 3);
            } else {
                layout.connect(viewId, 3, upperViewId, 4);
            }
            // Only the last row is pinned to the parent's bottom. A single row gets both its top
            // and its bottom attached to the parent.
            if (index == horizontalQuality.size() - 1) {
                layout.connect(viewId, 4, 0, 4);
            }
            layout.applyTo(subLayout);

            // リスト設定
            qualityCells.add(qualityView);

            // 次の画質Viewの上端の基準
            upperViewId = viewId;
        }

        // ボタンの選択表示
        updateSelection(defaultMovieQuality, selectedVertical);
    }

    /**
     * 横選択
     * @param view  向き・画質View
     */
    public static void selectHorizontal(@NonNull final OrientationQualityView view) {
        view.setSelectedVertical(false);
    }

    /**
     * 縦選択
     * @param view  向き・画質View
     */
    public static void selectVertical(@NonNull final OrientationQualityView view) {
        view.setSelectedVertical(true);
    }

    /**
     * 選択した向き設定
     * @param isVertical    true:縦向き false:横向き
     */
    private void setSelectedVertical(boolean isVertical) {
        // The two indicators always get opposite selected states. The quality is re-mapped only
        // once one has been chosen.
        selectedVertical = isVertical;
        horizontalSelectImg.setSelected(!isVertical);
        verticalSelectImg.setSelected(isVertical);
        if (selectedQuality != null) {
            updateSelection(selectedQuality, isVertical);
        }
    }

    /**
     * 選択している画質の表示状態更新
     * @param quality 選択中の画質
     * @param isVertical    true:縦向き false:横向き
     */
    public void updateSelection(@NonNull LiveStreamQuality quality, boolean isVertical) {
        // selectedQualityの設定
        if (quality.rotated != isVertical) {
            // 縦横が異なる部分を変更(該当がなければ現在の選択のまま)
            for (LiveStreamQuality movieQuality : qualities) {
                // This takes the first entry in list order with the requested orientation and the
                // same size, frame rate and bit rate. If no entry matches, selectedQuality keeps
                // its previous value. For example, a horizontal FHD 30 fps entry with the same bit
                // rate maps to its rotated twin when vertical is requested.
                if (movieQuality.rotated != isVertical) {
                    // 縦横判定
                    continue;
                }
                if (quality.size != movieQuality.size) {
                    // 種別判定
                    continue;
                }
                if (quality.frameRate != movieQuality.frameRate) {
                    // フレームレート判定
                    continue;
                }
                if (quality.bitRate != movieQuality.bitRate) {
                    // ビットレート判定
                    continue;
                }
                selectedQuality = movieQuality;
                break;
            }
        } else {
            // 縦横は同じなのでコピー
            selectedQuality = quality;
        }

        // 選択している項目の設定
        for (View listsView : qualityCells) {
            // Rows are compared on size, frame rate and bit rate only, not orientation, so a
            // rotated selection still marks the horizontal row with the same figures.
            boolean isSelected = false;
            if ((listsView.getTag() instanceof LiveStreamQuality)) {
                final LiveStreamQuality listsQuality = (LiveStreamQuality) listsView.getTag();
                if ((listsQuality.size == selectedQuality.size) &&
                        (listsQuality.frameRate == selectedQuality.frameRate) &&
                        (listsQuality.bitRate == selectedQuality.bitRate)) {
                    // 選択設定
                    isSelected = true;
                }
            }
            final View selectImg = listsView.findViewById(R.id.select_img);
            selectImg.setSelected(isSelected);
        }
    }

    /**
     * 選択された画質取得
     * @return 選択された画質
     */
    public LiveStreamQuality getSelectedQuality() {
        return selectedQuality;
    }

    /**
     * クオリティ名取得
     * @param quality   画質情報
     * @return  画質名
     */
    public static String getResolutionName(LiveStreamQuality quality) {
        // Sizes 1 to 4 map to the four labels. Any other size gives an empty name.
        String resolutionName = "";
        switch (quality.size) {
            case 1:
                resolutionName = "HD";
                break;

            case 2:
                resolutionName = "FHD";
                break;

            case 3:
                resolutionName = "4K";
                break;

            case 4:
                resolutionName = "8K";
                break;
        }

        return resolutionName;
    }

    /**
     * Quality設定文字列取得
     * @param quality   画質情報
     * @return  画質情報文字列
     */
    public static String describeQuality(LiveStreamQuality quality) {
        String name = getResolutionName(quality);

        // フレームレート
        final int frameRate = quality.frameRate;
        name += " " + frameRate + " fps ";

        // ビットレート
        final int bitRate = quality.bitRate;
        // The bit rate is shown in tenths: 125 becomes "12.5". With size 2 and 30 fps, the full
        // text is "FHD 30 fps 12.5 Mbps".
        name += (bitRate / 10) + "." + (bitRate % 10) + " Mbps";

        return name;
    }
}
