/*
 * Inserts extra views from layout resources into an activity's already-inflated view tree,
 * choosing them by screen orientation. applyLayout picks the portrait or landscape table of
 * CLayoutData entries and runs them in table order. Each entry whose trigger matches
 * RC4CW.isDEBUG() finds an anchor view by ID and derives a parent ViewGroup and child index from
 * it. It then adds (CLayoutData_Add) or removes (CLayoutData_Remove) a child at that spot. The
 * parent and index found by calcTargetView are stored on the entry itself and read by its apply in
 * the same call. Failures are logged only when the debug log flag is set.
 */
package jp.co.fenrovex.ic.camcomapp.cw.rc;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ForDC_CustomLayout
{
	private static final String		LOGTAG	= "ER.ForDC_CustomLayout";

	/**
	 * Gates every Log.v call in this class; it stays false, as the static initializer sets it,
	 * until set__DebugLogFlag(true) is called.
	 */
	private static boolean	g_bDebugLog;


	/**
	 * SIBLING makes the anchor's parent the target ViewGroup and reads the offset relative to the
	 * anchor's position; CHILD makes the anchor itself the ViewGroup and uses the offset as an
	 * absolute child index.
	 */
	private enum e_ViewOpeTarget
	{
		SIBLING(0),
		CHILD(1);

		private int m_no;
		e_ViewOpeTarget(int _no){ this.m_no = _no; }
	}


	private enum e_Trigger
	{
		ALWAYS(0),		// 無条件
		DEBUG_TRUE(1),	// RC4CW.isDEBUG() が true な場合のみ
		DEBUG_FALSE(2);	// RC4CW.isDEBUG() が false な場合のみ

		private int m_no;
		e_Trigger(int _no){ this.m_no = _no; }
	}


	public static boolean get__DebugLogFlag() { return g_bDebugLog; }
	public static void set__DebugLogFlag(boolean in_bDebugLog) { g_bDebugLog = in_bDebugLog; }


	static {
		set__DebugLogFlag(false);
	}


	/**
	 * All members are static, so the class is never instantiated.
	 */
	private ForDC_CustomLayout() {}


//========= for portrait ===================================================

	// 縦のレイアウトに適用する一覧
	private static CLayoutData g_DCLayoutData_portrait[] =
	{
		new CLayoutData_Add(e_Trigger.DEBUG_TRUE, e_ViewOpeTarget.SIBLING,
			R.id.capture_disp_info_button, -1,
			R.layout.for_dc__capture_debug_button__portrait),

		new CLayoutData_Add(e_Trigger.DEBUG_TRUE, e_ViewOpeTarget.SIBLING,
			R.id.capture_property_button, +1,
			R.layout.cw_rc__debug_disp_area),
	};


//========= for landscape ==================================================

	// 横のレイアウトに適用する一覧
	private static CLayoutData g_DCLayoutData_landscape[] =
	{
		new CLayoutData_Add(e_Trigger.DEBUG_TRUE, e_ViewOpeTarget.SIBLING,
			R.id.capture_disp_info_button, -1,
			R.layout.for_dc__capture_debug_button__landscape),

		new CLayoutData_Add(e_Trigger.DEBUG_TRUE, e_ViewOpeTarget.SIBLING,
			R.id.capture_option_layout, 1,
			R.layout.cw_rc__debug_disp_area),
	};


//==========================================================================
// 共通
//==========================================================================

	public static boolean applyLayout(Activity in_act, int in_nOrientation)
	{
		// Stays false when in_act is null.
		boolean bRet = false;

		if(null != in_act) {
			CLayoutData arrLayoutData[];
			// Any value other than ORIENTATION_PORTRAIT, including undefined or square, selects
			// the landscape table.
			if(Configuration.ORIENTATION_PORTRAIT == in_nOrientation) arrLayoutData = ForDC_CustomLayout.g_DCLayoutData_portrait;
			else arrLayoutData = ForDC_CustomLayout.g_DCLayoutData_landscape;

			LayoutInflater inflater = LayoutInflater.from(in_act);
			int nCount = arrLayoutData.length;
			// Each entry looks up its anchor again, so a view inserted by an earlier entry already
			// shifts the indices seen by later ones; nothing records earlier runs, so calling this
			// twice on the same tree inserts the views twice.
			for(int i = 0; i < nCount; ++i) {
				CLayoutData layoutData = arrLayoutData[i];
				// Entries whose trigger does not match are skipped and do not count as failures.
				if(layoutData.checkTrigger()) {
					bRet = layoutData.apply(inflater, in_act);
					if(!bRet) {
						if(ForDC_CustomLayout.get__DebugLogFlag()) {
							String strLog = String.format(
								"[FAILED]カスタムレイアウト適用に失敗  in_nOrientation=%d, i=%d",
									in_nOrientation, i);
							Log.v(LOGTAG, strLog);
						}
						// Stops at the first failing entry; views changed by earlier entries stay
						// changed.
						return bRet;
					}
				}
			}
			// Also reached when the table is empty or every entry was skipped.
			bRet = true;
		}

		return bRet;
	}


//==========================================================================
// CLayoutData関連
//==========================================================================

	public static abstract class CLayoutData
	{
		/**
		 * Used only in log output; the operation itself is chosen by the subclass's apply, not by
		 * this value.
		 */
		protected enum e_DataType
		{
			ADD(0),
			REMOVE(1),
			MODIFY(2);

			private int m_no;
			e_DataType(int _no){ this.m_no = _no; }
		}

		protected e_DataType          m_dataType;
		public e_Trigger          m_trigger;
		public e_ViewOpeTarget    m_viewOpeTarget;
		public int                    m_nViewID;
		public int                    m_nViewOffset;

		// 以下は、calcTargetView() が呼ばれるまで不定
		public ViewGroup  m_viewGroup4Parent;
		public int        m_nChildIndex4Parent;

		/**
		 * Stores the settings only; the target parent and index are resolved later, against the
		 * live view tree, in calcTargetView.
		 */
		public CLayoutData(
			e_DataType     in_dataType,
			e_Trigger       in_trigger,
			e_ViewOpeTarget  in_viewOpeTarget,
			int                in_nViewID,
			int                in_nViewOffset
			)
		{
			m_dataType = in_dataType;
			m_trigger = in_trigger;
			m_viewOpeTarget = in_viewOpeTarget;

			m_nViewID = in_nViewID;
			m_nViewOffset = in_nViewOffset;
		}

		/**
		 * Only checks that both arguments are non-null; subclasses call it first and continue only
		 * on true.
		 */
		public boolean apply(LayoutInflater in_inflater, Activity in_act)
		{
			boolean bRet = (null != in_inflater && null != in_act) ? true : false;
			return bRet;
		}

		/**
		 * ALWAYS matches regardless of debug state; the other two follow RC4CW.isDEBUG() at the
		 * time of the call.
		 */
		public boolean checkTrigger()
		{
			boolean bRet = false;
			boolean bDbg = RC4CW.isDEBUG();

			switch(m_trigger) {
			case ALWAYS:		bRet = true;		break;
			case DEBUG_TRUE:	bRet = bDbg ? true : false;	break;
			case DEBUG_FALSE:	bRet = bDbg ? false : true;	break;
			default: {
				if(ForDC_CustomLayout.get__DebugLogFlag()) {
					String strLog = String.format(
						"[FAILED]このenum値処理は未実装  type=%s, m_trigger=%s",
						this.m_dataType, this.m_trigger);
					Log.v(LOGTAG, strLog);
				}
				return bRet;
			}
			}
			return bRet;
		}

		// m_viewGroup4Parent と m_nChildIndex4Parent を算出する
		protected boolean calcTargetView(Activity in_act)
		{
			boolean bRet = false;

			// A null activity or an enum value with no case returns false and leaves the stored
			// parent and index unchanged.
			if(in_act != null) {
				switch(this.m_viewOpeTarget) {
				case SIBLING:	bRet = calcTargetView_sibling(in_act);	break;
				case CHILD:		bRet = calcTargetView_child(in_act);	break;
				default: {
					if(ForDC_CustomLayout.get__DebugLogFlag()) {
						String strLog = String.format(
							"[FAILED]このenum値処理は未実装  type=%s, m_viewOpeTarget=%s",
							this.m_dataType, this.m_viewOpeTarget);
						Log.v(LOGTAG, strLog);
					}
					return bRet;
				}
				}
			}

			return bRet;
		}

		private boolean calcTargetView_sibling(Activity in_act)
		{
			boolean bRet = false;
			int nViewTargetID = this.m_nViewID;

			View viewTarget = in_act.findViewById(nViewTargetID);
			if(null == viewTarget) {
				if(ForDC_CustomLayout.get__DebugLogFlag()) {
					String strLog = String.format(
						"[FAILED]sibilng の基点となる View の取得に失敗  type=%s, nViewTargetID=0x%08x(%d)",
						this.m_dataType, nViewTargetID, nViewTargetID);
					Log.v(LOGTAG, strLog);
				}
			}
			else {
				ViewGroup viewGroup = (ViewGroup)viewTarget.getParent();
				if(null == viewGroup) {
					if(ForDC_CustomLayout.get__DebugLogFlag()) {
						String strLog = String.format(
							"[FAILED]sibilng の親となる ViewGroup の取得に失敗  type=%s, nViewTargetID=0x%08x(%d)",
							this.m_dataType, nViewTargetID, nViewTargetID);
						Log.v(LOGTAG, strLog);
					}
				}
				else {
					int nIndex = viewGroup.indexOfChild(viewTarget);
					// Example: an anchor at child index 3 gives 2 with offset -1 and 4 with offset
					// +1; the sum is not range-checked here.
					nIndex += this.m_nViewOffset;

					this.m_viewGroup4Parent = viewGroup;
					this.m_nChildIndex4Parent = nIndex;
					bRet = true;
				}
			}

			return bRet;
		}

		private boolean calcTargetView_child(Activity in_act)
		{
			boolean bRet = false;
			int nViewTargetID = this.m_nViewID;

			View viewTarget = in_act.findViewById(nViewTargetID);
			if(null == viewTarget) {
				if(ForDC_CustomLayout.get__DebugLogFlag()) {
					String strLog = String.format(
						"[FAILED]child の基点となる View の取得に失敗  type=%s, nViewTargetID=0x%08x(%d)",
						this.m_dataType, nViewTargetID, nViewTargetID);
					Log.v(LOGTAG, strLog);
				}
			}
			else if(!(viewTarget instanceof ViewGroup)) {
				if(ForDC_CustomLayout.get__DebugLogFlag()) {
					String strLog = String.format(
						"[FAILED]child の基点となる View は ViewGroup ではなかった  type=%s, nViewTargetID=0x%08x(%d)",
						this.m_dataType, nViewTargetID, nViewTargetID);
					Log.v(LOGTAG, strLog);
				}
			}
			else {
				ViewGroup viewGroup = (ViewGroup)viewTarget;
				// The offset is used directly as the child index, so 0 targets the first slot of
				// the anchor ViewGroup.
				int nIndex = m_nViewOffset;

				this.m_viewGroup4Parent = viewGroup;
				this.m_nChildIndex4Parent = nIndex;
				bRet = true;
			}

			return bRet;
		}
	}


	// 追加するレイアウトのIDを格納するクラス
	public static class CLayoutData_Add extends CLayoutData
	{
		/**
		 * Layout resource that apply inflates and inserts.
		 */
		public int  m_nLayoutID_Add;

		public CLayoutData_Add(
			e_Trigger       in_trigger,
			e_ViewOpeTarget  in_viewOpeTarget,
			int                in_nViewID,
			int                in_nViewOffset,
			int                in_nLayoutID_Add
			)
		{
			super(CLayoutData.e_DataType.ADD, in_trigger, in_viewOpeTarget, in_nViewID, in_nViewOffset);
			this.m_nLayoutID_Add = in_nLayoutID_Add;
		}

		@Override
		public boolean apply(LayoutInflater in_inflater, Activity in_act)
		{
			boolean bRet = super.apply(in_inflater, in_act);
			if(bRet) {
				// Resolves m_viewGroup4Parent and m_nChildIndex4Parent, which the code below
				// reads.
				bRet = super.calcTargetView(in_act);
				if(bRet) {
					ViewGroup viewGroup = this.m_viewGroup4Parent;
					// Inflating with the target parent but attachToRoot false gives the new view
					// that parent's layout params while leaving the insertion position to addView
					// below.
					View viewAdd = in_inflater.inflate(this.m_nLayoutID_Add, viewGroup, false);
					if(null == viewAdd) {
						if(ForDC_CustomLayout.get__DebugLogFlag()) {
							String strLog = String.format(
								"[FAILED]追加する View の取得に失敗  type=%s, m_nLayoutID_Add=0x%08x(%d)",
								this.m_dataType, this.m_nLayoutID_Add, this.m_nLayoutID_Add);
							Log.v(LOGTAG, strLog);
						}
					}
					else {
						int nIndex = m_nChildIndex4Parent;
						switch(this.m_viewOpeTarget) {
						case SIBLING:
							// Turns the sibling index into an insertion index. With the anchor at
							// 3, offset +1 inserts at 4, directly after it. Offset 0 removes the
							// anchor and inserts at 3, replacing it. Offset -1 gives 2+1=3, so the
							// new view takes slot 3 and the anchor moves to 4, directly after it.
							if(m_nViewOffset>0) {
								// 基準Viewの後ろに追加なので0のまま
							}
							else if(m_nViewOffset==0) {
								// 基準Viewと入れ替えなので基準Viewを一旦削除
								viewGroup.removeViewAt(nIndex);
							}
							else {
								// 基準Viewの前に追加なので1加算
								++nIndex;
							}
							break;
						case CHILD:
							// 基準Viewの中にindex指定に応じて追加
							break;
						default: {
							if(ForDC_CustomLayout.get__DebugLogFlag()) {
								String strLog = String.format(
									"[FAILED]このenum値処理は未実装  type=%s, m_viewOpeTarget=%s",
									this.m_dataType, this.m_viewOpeTarget);
								Log.v(LOGTAG, strLog);
							}
							return bRet;
						}
						}
						// The index must lie between 0 and the parent's current child count for
						// addView to accept it.
						viewGroup.addView(viewAdd, nIndex);
						bRet = true;
					}
				}
			}
			return bRet;
		}
	}


	// 削除するViewのIDを格納するクラス
	public static class CLayoutData_Remove extends CLayoutData
	{
		public CLayoutData_Remove(
			e_Trigger       in_trigger,
			e_ViewOpeTarget  in_viewOpeTarget,
			int                in_nViewID,
			int                in_nViewOffset
			)
		{
			super(CLayoutData.e_DataType.REMOVE, in_trigger, in_viewOpeTarget, in_nViewID, in_nViewOffset);
		}

		@Override
		public boolean apply(LayoutInflater in_inflater, Activity in_act)
		{
			boolean bRet = super.apply(in_inflater, in_act);
			if(bRet) {
				bRet = super.calcTargetView(in_act);
				if(bRet) {
					ViewGroup viewGroup = this.m_viewGroup4Parent;
					int nIndex = m_nChildIndex4Parent;
					switch(this.m_viewOpeTarget) {
					case SIBLING:
						// Uses the same index rule as CLayoutData_Add. With the anchor at 3,
						// offset +1 removes index 4 and offset 0 removes the anchor at 3. A
						// negative offset gets one added back, so offset -2 removes index 2.
						if(m_nViewOffset>0) {
							// 基準Viewの後ろを削除なので0のまま
						}
						else if(m_nViewOffset==0) {
							// 基準Viewそのものを削除なので0のまま
						}
						else {
							// 基準Viewの前を指定した場合は1加算
							++nIndex;
						}
						break;
					case CHILD:
						// 基準Viewの中のindex指定のViewを削除
						break;
					default: {
						if(ForDC_CustomLayout.get__DebugLogFlag()) {
							String strLog = String.format(
								"[FAILED]このenum値処理は未実装  type=%s, m_viewOpeTarget=%s",
								this.m_dataType, this.m_viewOpeTarget);
							Log.v(LOGTAG, strLog);
						}
						return bRet;
					}
					}
					// The index must name an existing child of viewGroup.
					viewGroup.removeViewAt(nIndex);
					bRet = true;
				}
			}
			return bRet;
		}
	}

}
