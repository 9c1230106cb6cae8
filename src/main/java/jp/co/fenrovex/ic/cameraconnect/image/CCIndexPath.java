package jp.co.fenrovex.ic.cameraconnect.image;

/**
 * A section number paired with an index; both fields are public and mutable.
 */
public class CCIndexPath {

    /** セクション */
	public int section;

    /** インデックス */
	public int index;
	
    /** コンストラクタ
     *
     * @param section セクション
     * @param index インデックス
     */
	public CCIndexPath( int section , int index ) {
		this.section = section;
		this.index = index;
	}
}
