/*
 * Turns list events, identified by a type code and parameters, into calls on the registered view
 * delegate. Both handleEvent overloads return false when no delegate is set, and they answer
 * EVENT_IS_SELECTABLE at once with true. Every other event posts a runnable to mHandler that reads
 * the delegate again before calling it. Screen push and pop, and single-cell changes, also switch
 * GUImage between one-slot and four-slot loading. A single tap is delayed 300 ms so that a cancel
 * event arriving in between can withdraw it.
 */
package jp.co.fenrovex.ic.openglui.common.core;

import android.os.Handler;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.fenrovex.ic.openglui.func.list.interfaces.GUViewDelegate;
import jp.co.fenrovex.ic.openglui.func.list.support.GUListConst;

public class GUNativeReceiver {
    public static native void init();

    static {
        System.loadLibrary("c++_shared");
        System.loadLibrary("CameraConnectUI");
    }

    private static GUViewDelegate mListDelegate;
    /**
     * Created without a looper argument during class initialization, so it posts to the looper of
     * the thread that first uses this class.
     */
    private static final Handler mHandler = new Handler();

    public static void setListDelegate(@Nullable GUViewDelegate listDelegate) {
        mListDelegate = listDelegate;
    }

    /**
     * SCREEN_SINGLE and SCREEN_SINGLE_IN_GROUP use one shelf slot; any other screen id restores
     * four.
     */
    private static void checkAndChangeMultipleNumOfImageTransportation(long screenIdAfter){
        // OneScreenID(OneGroup)
        if( (screenIdAfter == GUListConst.SCREEN_SINGLE)
                || (screenIdAfter == GUListConst.SCREEN_SINGLE_IN_GROUP) ) {
            GUImage.setMultipleNToSingle();
        } else {
            GUImage.setMultipleNToMultiple();
        }
    }

    private static boolean handleEvent(final int type, final long param1, final long param2, final long param3) {
        GUViewDelegate delegate = mListDelegate;
        // This check comes before the switch, so with no delegate even EVENT_IS_SELECTABLE returns
        // false.
        if (delegate == null) {
            return false;
        }
        switch (type) {
            case GUListConst.EVENT_IS_SELECTABLE:
                return true;
            // Cancelling is also posted, so it removes a pending single tap in the same queue
            // order as the tap was posted.
            case GUListConst.EVENT_TAP_SINGLE_CANCEL:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cancelSingleTap();
                    }
                });
                return false;
            default:
                break;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The delegate is read again because it may have been replaced or cleared between
                // posting and running.
                GUViewDelegate delegate = mListDelegate;
                if (delegate != null) {
                    switch (type) {
                        case GUListConst.EVENT_TAP_MULTI_CELL:
                            delegate.onMultiCellTapped((int) param1);
                            break;
                        case GUListConst.EVENT_TAP_MULTI_GROUP:
                            delegate.onMultiGroupTapped((int) param1);
                            break;
                        case GUListConst.EVENT_TAP_GROUP_CELL:
                            delegate.onGroupCellTapped((int) param1, (int) param2);
                            break;
                        case GUListConst.EVENT_TAP_PICKUP_CELL:
                            delegate.onPickupCellTapped((int) param1, (int) param2);
                            break;
                        case GUListConst.EVENT_TAP_SINGLE:
                            postSingleTap(param1);
                            break;
                        case GUListConst.EVENT_SINGLE_CELL_ID_CHANGED:
                            // The wait list is cleared and the slot count set before the delegate
                            // hears of the new cell, so loads it starts are not refused by stale
                            // keys.
                            GUImage.setMultipleNToSingle();
                            GUImage.clearImageFromWaitingList();
                            delegate.onSingleCellIdChanged((int)param1);
                            break;
                        case GUListConst.EVENT_PUSH_SCREEN:
                            // The slot count changes before the delegate is told, so images
                            // requested for the new screen use the matching count.
                            checkAndChangeMultipleNumOfImageTransportation(param1);
                            delegate.onScreenPush((int)param1);
                            break;
                        case GUListConst.EVENT_POP_SCREEN:
                            checkAndChangeMultipleNumOfImageTransportation(param1);
                            delegate.onScreenPop((int)param1);
                            break;
                        case GUListConst.EVENT_DELETE_ONE:
                            delegate.onOneCellDeleted((int)param1);
                            break;
                        case GUListConst.EVENT_SELECT_ON:
                            delegate.onSelectChanged((int)param1, true);
                            break;
                        case GUListConst.EVENT_SELECT_OFF:
                            delegate.onSelectChanged((int)param1, false);
                            break;
                        case GUListConst.EVENT_SECTION_EXPAND:
                            delegate.onSectionExpandChanged((int)param1, true);
                            break;
                        case GUListConst.EVENT_SECTION_CONTRACT:
                            delegate.onSectionExpandChanged((int)param1, false);
                            break;
                        case GUListConst.EVENT_SECTION_ATTRIBUTE_ICON:
                            delegate.onSectionImageTapped((int)param1, (int)param2, (int)param3);
                            break;
                        case GUListConst.EVENT_CELL_ATTRIBUTE_ICON:
                            delegate.onCellImageTapped((int)param1, (int)param2, (int)param3);
                            break;
                        case GUListConst.EVENT_SWIPE_ON_SINGLE:
                            // param2 gives the phase, WILL or DID. Any other value only trips the
                            // assert when assertions are enabled; otherwise the event is dropped.
                            if (param2 == GUListConst.EVENT_WILL) {
                                delegate.willMoveSingleImage((int)param1, GUListConst.EVENT_SWIPE_ON_SINGLE);
                            } else if (param2 == GUListConst.EVENT_DID) {
                                delegate.didMoveSingleImage((int)param1, GUListConst.EVENT_SWIPE_ON_SINGLE);
                            } else {
                                assert (false);
                            }
                            break;
                        case GUListConst.EVENT_PINCH_SCALE_ON_SINGLE:
                            if (param2 == GUListConst.EVENT_WILL) {
                                delegate.willMoveSingleImage((int)param1, GUListConst.EVENT_PINCH_SCALE_ON_SINGLE);
                            } else if (param2 == GUListConst.EVENT_DID) {
                                delegate.didMoveSingleImage((int)param1, GUListConst.EVENT_PINCH_SCALE_ON_SINGLE);
                            } else {
                                assert (false);
                            }
                            break;
                        default:
                            assert (false);
                            break;
                    }
                }
            }
        });
        return false;
    }

    private static boolean handleEvent(final int type, final long[] params) {
        GUViewDelegate delegate = mListDelegate;
        if (delegate == null) {
            return false;
        }
        // The values are copied now, so later changes to the caller's array do not reach the
        // posted runnable.
        final List<Long> _params = new ArrayList<>();
        for (long param: params) {
            _params.add(param);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                GUViewDelegate delegate = mListDelegate;
                if (delegate != null) {
                    switch (type) {
                        case GUListConst.EVENT_DELETE_OTHER:
                            Iterator<Long> iter = _params.iterator();
                            List<Integer> intCellIds = new ArrayList<Integer>();
                            while(iter.hasNext()) {
                                final long id = iter.next();
                                intCellIds.add((int)id);
                            }
                            // Each id is cast to int, keeping only its low 32 bits.
                            delegate.onOtherCellDeleted(intCellIds);
                            break;
                        default:
                            assert (false);
                            break;
                    }
                }
            }
        });
        return false;
    }

    /**
     * Holds only the latest tapped id; every pending mTapSingleRunnable reads this field when it
     * fires, not the id it was posted with.
     */
    private static long mSingleTapCellId;

    private static void postSingleTap(long cellId) {
        mSingleTapCellId = cellId;
        // After 300 ms the runnable reports the tap unless cancelSingleTap removes it first.
        mHandler.postDelayed(mTapSingleRunnable, 300);
    }

    private static void cancelSingleTap() {
        // removeCallbacks drops every pending post of this runnable, however many single taps are
        // queued.
        mHandler.removeCallbacks(mTapSingleRunnable);
    }

    private static final Runnable mTapSingleRunnable = new Runnable() {
        @Override
        public void run() {
            GUViewDelegate delegate = mListDelegate;
            if (delegate != null) {
                delegate.onSingleScreenTapped((int) mSingleTapCellId);
            }
        }
    };
}
