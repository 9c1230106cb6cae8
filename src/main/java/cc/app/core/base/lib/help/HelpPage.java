/*
 * Holds one row of the guide's page table as plain fields. toPageInfo copies them one to one into
 * a new CCHelpPageInfo, and HelpPagerAdapter builds its page infos from those copies.
 */
package cc.app.core.base.lib.help;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.help.CCHelpPageInfo;

/**
 * One page of the connection guide as read from the page table.
 */
public class HelpPage {
    public CCHelpPageInfo.PageName pageName = CCHelpPageInfo.PageName.Page_Unknown;
    public CCHelpPageInfo.PageProgress progress = CCHelpPageInfo.PageProgress.UNKNOWN;
    /**
     * The page a swipe leads to; it stays Page_Unknown until the table sets one.
     */
    public CCHelpPageInfo.PageName swipeNextPage = CCHelpPageInfo.PageName.Page_Unknown;
    /**
     * Next pages per button, indexed by the HelpSession.ButtonChoice ordinal, so BUTTON_01 reads
     * entry 0; null until set.
     */
    public ArrayList<CCHelpPageInfo.PageName> buttonNextPages = null;
    public boolean custom;
    public String question;
    public String questionSub;
    public String button01;
    public String button02;
    public String button03;
    public String button04;
    public String button05;
    public String caution01;
    public String caution02;
    public String caution03;
    public String caution04;
    public String caution05;
    public boolean useCamera01;
    public boolean useCamera02;
    public int imageResId;
    public int movieResId;

    /** The same page in the form the page views are built from. */
    public CCHelpPageInfo toPageInfo() {
        // Each call builds a new info, so editing it leaves this page unchanged; HelpPagerAdapter
        // calls this only when its page list differs from the one last shown.
        CCHelpPageInfo info = new CCHelpPageInfo();
        info.setPageName(pageName);
        info.setPageProgress(progress);
        info.setNextPageForSwipe(swipeNextPage);
        info.setNextPageArrayForBtn(buttonNextPages);
        info.setbCustomPage(custom);
        info.setStrQuestion(question);
        info.setStrQuestionSub(questionSub);
        info.setStrBtn01(button01);
        info.setStrBtn02(button02);
        info.setStrBtn03(button03);
        info.setStrBtn04(button04);
        info.setStrBtn05(button05);
        info.setStrCaution01(caution01);
        info.setStrCaution02(caution02);
        info.setStrCaution03(caution03);
        info.setStrCaution04(caution04);
        info.setStrCaution05(caution05);
        info.setbUseCamString01(useCamera01);
        info.setbUseCamString02(useCamera02);
        info.setiImgResId(imageResId);
        info.setiMovResId(movieResId);
        return info;
    }
}
