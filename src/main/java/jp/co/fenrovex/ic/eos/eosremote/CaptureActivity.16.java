package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import com.fenrovex.eos.EOSEventListener;
import java.util.Map;

public class CaptureActivity extends Activity implements EOSEventListener, PictureViewSlideView.PictureViewSlideViewI, CaptureReleaseButton.CaptureReleaseButtonI, PowerZoomSettingView.PowerZoomSettingListener {

    public enum MessageType {
        DigitalZoom,
        LiveView4Pza,
        Battery4Pza,
        ZoomLock4Pza,
        HighTemp4Pza,
        MovRecording
    }

    public enum AutoFocusMode {
        AF_MODE_NONE,
        AF_MODE_AUTO_FOCUS
    }

    private Handler mHandler;
    private Map<Integer, Integer> relatedBalloon;
    private View MFIndicatorMark;
    private View mfCmdIndicatorView;

    /**
     * Handles the near/far manual-focus buttons. Each press drives the lens once, holding repeats
     * the drive, and dragging the held button changes the repeat interval.
     */
    class DriveLensButtonTouchListener implements View.OnTouchListener {
        View clickedView = null;
        View balloon = null;

        int defaultViewTop = 0;
        int markDefaultTop = 0;
        int y;
        int actionDownY;

        //Becomes true once the touched button is dragged more than 1/3 of its half height;
        //while false, the touch is treated as a click.
        boolean isMoveEnable = false;

        int drivelensDirection = 0;
        int driveStep = 0;

        static final int LONGCLICK_JUDGE_TIME = 1000;
        static final int MF_DEFAULT_INTERVAL = 500;
        static final int MF_MIN_INTERVAL = 300;
        static final int MF_MAX_INTERVAL = 1200;

        private Thread mKeepSendingCmdThread = null;
        volatile boolean isKeepPressed = true;
        volatile int mMFInterval = MF_DEFAULT_INTERVAL;
        KeepSendingDriveLensCommand keepSendingDriveLensCmndProc = null;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            y = (int) event.getRawY();
            clickedView = v;

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    defaultViewTop = clickedView.getTop();
                    markDefaultTop = MFIndicatorMark.getTop();
                    actionDownY = y;
                    isMoveEnable = false;
                    balloon = findViewById(relatedBalloon.get(clickedView.getId()));

                    switch (v.getId()) {
                        case R.id.capture_mf_near1_button:
                        case R.id.capture_mf_near2_button:
                        case R.id.capture_mf_near3_button:
                            drivelensDirection = 0x0000;
                            break;
                        case R.id.capture_mf_far1_button:
                        case R.id.capture_mf_far2_button:
                        case R.id.capture_mf_far3_button:
                            drivelensDirection = 0x8000;
                            break;
                        default:
                            break;
                    }

                    switch (v.getId()) {
                        case R.id.capture_mf_near1_button:
                        case R.id.capture_mf_far1_button:
                            driveStep = 1;
                            break;
                        case R.id.capture_mf_near2_button:
                        case R.id.capture_mf_far2_button:
                            driveStep = 2;
                            break;
                        case R.id.capture_mf_near3_button:
                        case R.id.capture_mf_far3_button:
                            driveStep = 3;
                            break;
                        default:
                            break;
                    }

                    // Every press, even a short tap, drives the lens once right away.
                    driveLens(drivelensDirection, driveStep);

                    mMFInterval = MF_DEFAULT_INTERVAL;
                    isKeepPressed = true;
                    if (keepSendingDriveLensCmndProc != null) {
                        mHandler.removeCallbacks(keepSendingDriveLensCmndProc);
                    }
                    keepSendingDriveLensCmndProc = new KeepSendingDriveLensCommand();
                    // A press held past this delay starts repeated lens drives. Any runnable from
                    // an earlier press is removed first so it cannot fire for this one.
                    mHandler.postDelayed(keepSendingDriveLensCmndProc, LONGCLICK_JUDGE_TIME);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // Moves that arrive after release are consumed and ignored.
                    if (!isKeepPressed) {
                        return true;
                    }

                    int oldTop = clickedView.getTop();
                    // The button follows the finger's vertical movement but stays within half its
                    // own height of where it started.
                    int currentViweTop = defaultViewTop - (actionDownY - y);
                    int min = defaultViewTop - clickedView.getHeight() / 2;
                    int max = defaultViewTop + clickedView.getHeight() / 2;
                    if (currentViweTop < min) {
                        currentViweTop = min;
                    } else if (max < currentViweTop) {
                        currentViweTop = max;
                    }

                    // The drag threshold is a third of half the button height in integer pixels.
                    // For example, a 90 px button needs more than 15 px.
                    if (Math.abs(actionDownY - y) > clickedView.getHeight() / 2 / 3) {
                        isMoveEnable = true;
                    }

                    if (isMoveEnable && oldTop != currentViweTop) {
                        clickedView.layout(clickedView.getLeft(), currentViweTop, clickedView.getLeft() + clickedView.getWidth(), currentViweTop + clickedView.getHeight());

                        if (MFIndicatorMark.getVisibility() != View.VISIBLE) {
                            MFIndicatorMark.setVisibility(View.VISIBLE);
                        }
                        // The value is positive when the button is dragged upward.
                        updateMFIndicator(defaultViewTop - currentViweTop);

                        //hide balloon
                        if (balloon.getVisibility() == View.VISIBLE) {
                            balloon.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    isKeepPressed = false;

                    if (isMoveEnable) {
                        int translateValue = defaultViewTop - clickedView.getTop();
                        TranslateAnimation animationT = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, translateValue);
                        animationT.setDuration(500);
                        animationT.setAnimationListener(new TranslateAnimation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The layout is reset to the original top before the animation is
                                // cleared, so the view does not jump when the offset is removed.
                                clickedView.layout(clickedView.getLeft(), defaultViewTop, clickedView.getLeft() + clickedView.getWidth(), defaultViewTop + clickedView.getHeight());
                                clickedView.setEnabled(true);
                                clickedView.setAnimation(null);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });

                        clickedView.startAnimation(animationT);
                        // The view stays disabled while it slides back, so its touch listener gets
                        // no new press until the view is back in place.
                        clickedView.setEnabled(false);
                    }

                    isMoveEnable = false;
                    MFIndicatorMark.setVisibility(View.INVISIBLE);
                    // Puts the mark back at the position saved when the press began.
                    MFIndicatorMark.layout(MFIndicatorMark.getLeft(), markDefaultTop, MFIndicatorMark.getLeft() + MFIndicatorMark.getWidth(), markDefaultTop + MFIndicatorMark.getHeight());

                    findViewById(R.id.capture_mf_arrow_up).setVisibility(View.VISIBLE);
                    findViewById(R.id.capture_mf_arrow_down).setVisibility(View.VISIBLE);

                    if (balloon.getVisibility() == View.VISIBLE) {
                        balloon.setVisibility(View.INVISIBLE);
                    }
                    if (mKeepSendingCmdThread != null) {
                        // Interrupting wakes the sleep, so repeating stops at once instead of
                        // after up to one more interval.
                        mKeepSendingCmdThread.interrupt();
                    }
                    break;
                }
                default:
                    break;
            }

            // Returning false lets the view run its own touch handling as well.
            return false;
        }

        void updateMFIndicator(int ButtonMove) {
            // Scales the button's offset to the indicator's height. For example, with the
            // indicator 200 px tall and the button 100 px tall, a 25 px upward drag moves the mark
            // 50 px.
            int MarkMove = mfCmdIndicatorView.getHeight() * ButtonMove / clickedView.getHeight();
            MFIndicatorMark.layout(MFIndicatorMark.getLeft(), markDefaultTop - MarkMove, MFIndicatorMark.getLeft() + MFIndicatorMark.getWidth(), markDefaultTop - MarkMove + MFIndicatorMark.getHeight());

            int newInterval;
            if (MarkMove > 0) {
                // A drag up by half the indicator height cuts the interval by 200 ms (500 to 300),
                // and a drag down by half adds 700 ms (500 to 1200). So a half-height drag lands
                // exactly on the clamp limits.
                newInterval = 200 * MarkMove / (mfCmdIndicatorView.getHeight() / 2);
            } else if (MarkMove == 0) {
                newInterval = 0;
            } else {
                newInterval = 700 * MarkMove / (mfCmdIndicatorView.getHeight() / 2);
            }
            mMFInterval = MF_DEFAULT_INTERVAL - newInterval;
            mMFInterval = Math.max(mMFInterval, MF_MIN_INTERVAL);
            mMFInterval = Math.min(mMFInterval, MF_MAX_INTERVAL);

            // An arrow is hidden once the interval reaches its limit, showing that dragging
            // further that way changes nothing.
            if (mMFInterval == MF_MIN_INTERVAL) {
                if (findViewById(R.id.capture_mf_arrow_up).getVisibility() != View.INVISIBLE) {
                    findViewById(R.id.capture_mf_arrow_up).setVisibility(View.INVISIBLE);
                }
            } else if (MF_MAX_INTERVAL == mMFInterval) {
                if (findViewById(R.id.capture_mf_arrow_down).getVisibility() != View.INVISIBLE) {
                    findViewById(R.id.capture_mf_arrow_down).setVisibility(View.INVISIBLE);
                }
            } else {
                if (findViewById(R.id.capture_mf_arrow_up).getVisibility() != View.VISIBLE) {
                    findViewById(R.id.capture_mf_arrow_up).setVisibility(View.VISIBLE);
                }
                if (findViewById(R.id.capture_mf_arrow_down).getVisibility() != View.VISIBLE) {
                    findViewById(R.id.capture_mf_arrow_down).setVisibility(View.VISIBLE);
                }
            }
        }

        class KeepSendingDriveLensCommand implements Runnable {
            @Override
            public void run() {
                // The posted runnable is not removed on release, so this check keeps a short tap
                // from starting the repeat after the delay.
                if (isKeepPressed) {
                    MFIndicatorMark.setVisibility(View.VISIBLE);
                    if (!isMoveEnable) {
                        // The balloon appears only on a long press without a drag. Dragging hides
                        // it.
                        balloon.setVisibility(View.VISIBLE);
                    }
                    mKeepSendingCmdThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs off the UI thread, so the flags and interval are volatile. The
                            // interval is read on every pass, so dragging changes the repeat rate
                            // while the button is held.
                            while (isKeepPressed) {
                                driveLens(drivelensDirection, driveStep);
                                try {
                                    Thread.sleep(mMFInterval);
                                } catch (InterruptedException e) {
                                    break;
                                }
                            }
                        }
                    });
                    mKeepSendingCmdThread.start();
                }
            }
        }
    }
}
