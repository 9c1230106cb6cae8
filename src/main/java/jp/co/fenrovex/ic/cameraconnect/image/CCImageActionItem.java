package jp.co.fenrovex.ic.cameraconnect.image;

/**
 * One row of a CCImageActionSelectView: the text it shows and whether its check box or radio
 * button is on.
 */
public class CCImageActionItem {
    private final String name;
    private boolean check;

    public CCImageActionItem(String name, boolean check) {
        this.name = name;
        this.check = check;
    }

    public String getName() {
        return this.name;
    }

    public boolean isCheck() {
        return this.check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
