/*
 * Holds one list row: a label given either as a literal string or as a string resource ID, plus an
 * arbitrary object.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;

public class CCSingleSelectListData {

    private int mDisplayTextId    = 0;          // 表示文字列ID
    private String mDisplayText   = null;       // 表示文字列
    private Object mItemObject    = null;       // オブジェクト


    public CCSingleSelectListData(int displayTextId, Object object) {
        mDisplayTextId  = displayTextId;
        mItemObject     = object;
    }

    public CCSingleSelectListData(String strText, Object object) {
        mDisplayText    = strText;
        mItemObject     = object;
    }


    public int getDisplayTextId() {
        return mDisplayTextId;
    }
    public String getDisplayText() {
        return mDisplayText;
    }
    /**
     * getText prefers the literal string and otherwise resolves the resource ID through the
     * application context.
     */
    public String getText() {
        if(mDisplayText != null) {
            return mDisplayText;
        }

        // When the String constructor received null, mDisplayTextId stays 0 and is looked up here.
        return CCApp.getInstance().getApplicationContext().getResources().getString(mDisplayTextId);
    }

    public Object getObject() {
        return mItemObject;
    }
}
