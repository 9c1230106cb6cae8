/*
 * Pager of the connection guide that keeps the base CCHelpPagerAdapter's page infos in step with
 * the pages list the screen edits. getCount, notifyDataSetChanged and instantiateItem each run
 * syncPages first, and syncPages rebuilds the infos only when pages differs from the copy last
 * shown. Page button presses reach buttonCallback as a HelpSession.ButtonChoice; a history pick
 * first stores the chosen entry in the shared HelpSession. Name input goes to inputListener, and
 * instantiateItem keeps the built page's text field in holder.
 */
package cc.app.core.base.lib.help;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.connection.CCConnectionHistory;
import jp.co.fenrovex.ic.cameraconnect.help.CCHelpManager;
import jp.co.fenrovex.ic.cameraconnect.help.CCHelpPageInfo;
import jp.co.fenrovex.ic.cameraconnect.help.CCHelpPagerAdapter;
import jp.co.fenrovex.ic.cameraconnect.help.CCIHelpModelInputListener;

/**
 * Pager of the connection guide. The screen edits {@link #pages}; the page views are built by
 * the guide's page adapter from those pages, and its button and name-input events are passed on.
 */
public class HelpPagerAdapter extends CCHelpPagerAdapter {

    public interface ButtonCallback {
        void onButtonPressed(HelpSession.ButtonChoice clicked);
    }

    public interface PagerCallback {
        void onPageSelected(int position);
    }

    /** The rows of the start page's history list. */
    public static class HistoryListAdapter {
        /**
         * The list given at construction; it changes only when a new adapter is built with another
         * list.
         */
        public final List<CCConnectionHistory.HistoryInfo> items;
        private final CCHelpPagerAdapter owner;

        HistoryListAdapter(CCHelpPagerAdapter owner, List<CCConnectionHistory.HistoryInfo> items) {
            this.owner = owner;
            this.items = items;
        }

        public void notifyDataSetChanged() {
            owner.notifyHistoryListChanged();
        }
    }

    public final ArrayList<HelpPage> pages = new ArrayList<>();
    public ButtonCallback buttonCallback = null;
    public PageNameInputListener inputListener = null;
    public PagerCallback pagerCallback = null;
    public final HelpSession session = HelpSession.getInstance();
    /**
     * -1 until a history entry is picked.
     */
    public int selectedHistoryIndex = -1;
    public List<CCConnectionHistory.HistoryInfo> historyList = new ArrayList<>();
    public HistoryListAdapter historyAdapter = new HistoryListAdapter(this, historyList);
    public PageViewHolder holder = null;

    private final ArrayList<HelpPage> shownPages = new ArrayList<>();

    public HelpPagerAdapter(Context context) {
        super(context);
        registerPageBtnClickListener(new onPageBtnClickListener() {
            @Override
            public void OnPageBtnClick(CCHelpManager.ClickBtnType type) {
                if (type == CCHelpManager.ClickBtnType.SELECT_HISTORY_BUTTON
                        || type == CCHelpManager.ClickBtnType.SELECT_HISTORY_BUTTON_LONG_TAP) {
                    // The entry, its position and the current list are copied out before the
                    // callback runs, so the handler sees this pick. The adapter is rebuilt because
                    // its items list is final.
                    session.historyEntry = getSelectedHistoryInfo();
                    selectedHistoryIndex = getSelectedHistoryPosition();
                    historyList = getHistoryList();
                    historyAdapter = new HistoryListAdapter(HelpPagerAdapter.this, historyList);
                }
                if (buttonCallback != null) {
                    // The click type is matched to ButtonChoice by name; a name that ButtonChoice
                    // lacks makes valueOf throw IllegalArgumentException.
                    buttonCallback.onButtonPressed(HelpSession.ButtonChoice.valueOf(type.name()));
                }
            }
        });
        registerModelInputListener(new CCIHelpModelInputListener() {
            @Override
            public void onInputResult(String name, String pid) {
                if (inputListener != null) {
                    inputListener.onSubmit(name, pid);
                }
            }
        });
    }

    /** Position of the first page with that name, -1 when there is none. */
    public int indexOf(CCHelpPageInfo.PageName pageName) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).pageName == pageName) {
                return i;
            }
        }
        return -1;
    }

    private void syncPages() {
        // ArrayList.equals compares elements with equals, which HelpPage does not override. Only
        // adding, removing, replacing or reordering pages counts as a change, and a field edited
        // on a listed page is not copied. For example, shown [A, B] and pages [A, B, C] differ, so
        // three infos are built.
        if (!shownPages.equals(pages)) {
            shownPages.clear();
            shownPages.addAll(pages);
            getAllPageInfo().clear();
            for (HelpPage page : pages) {
                add(page.toPageInfo());
            }
        }
    }

    @Override
    public int getCount() {
        syncPages();
        return super.getCount();
    }

    @Override
    public void notifyDataSetChanged() {
        syncPages();
        super.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        syncPages();
        Object page = super.instantiateItem(container, position);
        if (page instanceof View) {
            View input = ((View) page).findViewById(R.id.help_input_textview);
            if (input instanceof AutoCompleteTextView) {
                // Each built page that has the input field replaces holder, so holder keeps the
                // one built last, not necessarily the page on screen.
                holder = new PageViewHolder((AutoCompleteTextView) input);
            }
        }
        return page;
    }
}
