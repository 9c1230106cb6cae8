/*
 * Scroll view without over-scroll effect that reports a larger scroll range when clipToPadding is
 * off, so the scroll bar's size and position also cover the padding the content scrolls into.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

class CCPaddingBarScrollView extends ScrollView {

    /**
     * コンストラクタ
     */
    public CCPaddingBarScrollView(Context context, final AttributeSet attrs) {
        super(context, attrs, 0, 0);

        // オーバースクロール時のエフェクトを行わない
        setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        return;
    }

    /**
     * コンテンツの横方向のサイズを取得
     */
    @Override
    public final int computeHorizontalScrollRange() {
        if (getClipToPadding()) {
            // ClipToPadding が true(デフォルト)の場合
            return super.computeHorizontalScrollRange();
        }
        else {
            // ClipToPadding が false の場合、padding も足す。
            // パディングバーの相対位置は、バーの連動する領域:全体の領域を見て算出される。
            int range = super.computeHorizontalScrollRange();
            // Example: a content range of 1000 with start and end padding of 24 each gives 1048,
            // so the bar thumb becomes slightly shorter relative to its track.
            range += getPaddingStart();
            range += getPaddingEnd();
            return range;
        }
    }

    /**
     * コンテンツの縦方向のサイズを取得
     */
    @Override
    public final int computeVerticalScrollRange() {
        if (getClipToPadding()) {
            // ClipToPadding が true(デフォルト)の場合
            return super.computeVerticalScrollRange();
        }
        else {
            // ClipToPadding が false の場合、padding も足す。
            // パディングバーの相対位置は、バーの連動する領域:全体の領域を見て算出される。
            int range = super.computeVerticalScrollRange();
            // Same adjustment as the horizontal case, using top and bottom padding.
            range += getPaddingTop();
            range += getPaddingBottom();
            return range;
        }
    }
}
