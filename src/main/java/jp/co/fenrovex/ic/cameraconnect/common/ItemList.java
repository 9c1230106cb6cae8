/*
 * Raw-typed ArrayList with no added behaviour; elements are unchecked Objects.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import java.util.ArrayList;

/**
 * ItemListクラス
 */
public final class ItemList extends ArrayList {

    /**
     * コンストラクタ
     */
    public ItemList() {
        super();
        return;
    }
}
