/*
 * Bottom tab bar with home, camera and app buttons. It tracks the selected tab number, marks the
 * matching button as selected and tells the top activity through tabCallback. Tab numbers 2, 3 and
 * 4 go through EventCodeMapper.toIndex both to pick each button's title and icon and to decide
 * which button is selected. setViewInsets pads the bar above the bottom system inset.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import androidx.core.graphics.Insets;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;
import app.util.EventCodeMapper;

class CCTopTabSelectView extends ConstraintLayout implements ViewInsetsListener {

    /**
     * Starts at 1, which differs from every tab number the buttons send, so the first selectTab
     * call with 2, 3 or 4 always gets past the same-tab check.
     */
    public int selectedTab = 1;
    public final CCTopTabSelectBtn cameraButton;
    public final CCTopTabSelectBtn homeButton;
    public final CCTopTabSelectBtn appButton;
    public final View layout;
    public TopActivityCallback tabCallback;

    public CCTopTabSelectView(Context context, AttributeSet attrs) {

        super(context, attrs, 0, 0);

        LayoutInflater.from(context).inflate(R.layout.top_tab_select_view, this);

        setClickable(true);

        layout = findViewById(R.id.top_tab_select_layout);
        homeButton = findViewById(R.id.top_tab_home_button);
        cameraButton = findViewById(R.id.top_tab_camera_button);
        appButton = findViewById(R.id.top_tab_app_button);
        // All three buttons get a listener built from the same arguments; handleClick below tells
        // them apart only by comparing view identity.
        cameraButton.setOnClickListener(new TopClickListener(2, this));
        homeButton.setOnClickListener(new TopClickListener(2, this));
        appButton.setOnClickListener(new TopClickListener(2, this));

        // タブ番号: 2=ホーム, 3=カメラ, 4=アプリ
        homeButton.setText(getTabTitleRes(2));
        homeButton.setImage(getTabIconRes(2));

        cameraButton.setText(getTabTitleRes(3));
        cameraButton.setImage(getTabIconRes(3));

        appButton.setText(getTabTitleRes(4));
        appButton.setImage(getTabIconRes(4));

    }

    @Override
    public final void setViewInsets(Insets insets) {

        // Only the bottom inset is applied; the other padding sides are reset to zero on each
        // call.
        layout.setPadding(0, 0, 0, insets.bottom);

    }

    public final void selectTab(int tabType) {

        // Selecting the current tab again returns early, so it neither restyles the buttons nor
        // calls updateTopTabView.
        if (selectedTab == tabType) {
            return;
        }

        // selectedTab is stored before the mapping, so an unmapped tabType is still stored and
        // still notifies the callback, while button states stay unchanged.
        selectedTab = tabType;

        // Index 0 clears all three buttons, and indexes 1 to 3 select exactly one: home, camera or
        // app, in that order.
        switch (EventCodeMapper.toIndex(tabType)) {
            case 0:
                homeButton.setSelected(false);
                cameraButton.setSelected(false);
                appButton.setSelected(false);
                break;

            case 1:
                homeButton.setSelected(true);
                cameraButton.setSelected(false);
                appButton.setSelected(false);
                break;

            case 2:
                homeButton.setSelected(false);
                cameraButton.setSelected(true);
                appButton.setSelected(false);
                break;

            case 3:
                homeButton.setSelected(false);
                cameraButton.setSelected(false);
                appButton.setSelected(true);
                break;

            default:
                break;
        }

        // With no callback set, only the button states change.
        if (tabCallback != null) {
            tabCallback.activity.updateTopTabView();
        }

    }

    /**
     * Maps a tab number through the same index as selectTab; any index other than 1 to 3 returns
     * 0.
     */
    public static int getTabIconRes(int tabType) {

        int resId = 0;

        switch (EventCodeMapper.toIndex(tabType)) {
            case 1:
                resId = R.drawable.selector_top_select_tab_home_btn;
                break;

            case 2:
                resId = R.drawable.selector_top_select_tab_function_btn;
                break;

            case 3:
                resId = R.drawable.selector_top_select_tab_introduction_btn;
                break;

            default:
                break;
        }

        return resId;
    }

    /**
     * Same mapping as getTabIconRes, returning a string resource id, or 0 when the index is not 1
     * to 3.
     */
    public static int getTabTitleRes(int tabType) {

        int resId = 0;

        switch (EventCodeMapper.toIndex(tabType)) {
            case 1:
                resId = R.string.str_top_tabbar_home;
                break;

            case 2:
                resId = R.string.str_top_tabbar_func;
                break;

            case 3:
                resId = R.string.str_top_tabbar_app;
                break;

            default:
                break;
        }

        return resId;
    }

    /**
     * Maps the clicked button to tab 2, 3 or 4 and selects it; clicks from any other view are
     * ignored.
     */
    public static void handleClick(CCTopTabSelectView view, View clickedView) {
        if (clickedView == view.homeButton) {
            view.selectTab(2);
        } else if (clickedView == view.cameraButton) {
            view.selectTab(3);
        } else if (clickedView == view.appButton) {
            view.selectTab(4);
        }
    }
}
