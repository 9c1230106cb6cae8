/*
 * Test screen that hosts one live-streaming view stretched over a constrained frame. onCreate
 * registers the back callback and wires the close and back buttons. Then, unless the mode is
 * already LIVE_STREAMING, it adds the streaming view, pins it to all four parent edges and pushes
 * it on the view stack. The stack's depth decides whether the back button shows. Because
 * currentMode starts as NONE, the first onCreate always adds the view.
 */
package jp.co.fenrovex.ic.cameraconnect.viewTest;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.appcompat.app.AppCompatActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.gpslog.CallbackHolder;



import java.util.ArrayDeque;
import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;

import app.livestream.listener.StreamingView;

import viewtest.ViewTestClickListener;
import viewtest.ViewTestMode;

public class CCViewTestActivity extends AppCompatActivity {
    public ViewTestMode currentMode;
    /**
     * Stack of views shown in the frame, newest at the head; its size drives the back button's
     * visibility.
     */
    public final ArrayDeque viewStack;
    public final CallbackHolder backCallback;
    public ConstraintLayout contentFrame;
    public Button closeButton;
    public Button backButton;
    public static final int DEFAULT_VALUE = 0;

    public CCViewTestActivity() {
        new ArrayList();
        this.currentMode = ViewTestMode.NONE;
        this.viewStack = new ArrayDeque();
        this.backCallback = new CallbackHolder(this, 14);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with the activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, this.backCallback);
        setContentView(R.layout.viewtest_activity);
        this.closeButton = (Button) findViewById(R.id.viewtest_close_button);
        this.backButton = (Button) findViewById(R.id.viewtest_back_button);
        this.contentFrame = (ConstraintLayout) findViewById(R.id.viewtest_content_frame_view);

        // The integers 0 and 1 select the close and back handling of the shared listener class.
        this.closeButton.setOnClickListener(new ViewTestClickListener(this, 0));
        this.backButton.setOnClickListener(new ViewTestClickListener(this, 1));

        ViewTestMode mode = this.currentMode;
        ViewTestMode liveStreaming = ViewTestMode.LIVE_STREAMING;
        // Keeps a second streaming view from being added while the mode is already live streaming.
        if (mode == liveStreaming) {
            return;
        }

        this.currentMode = liveStreaming;

        StreamingView streamingView = new StreamingView(this);
        streamingView.setTag(liveStreaming);

        // The view needs a real id because the constraints below refer to it by id.
        int id = streamingView.getId();
        if (id == View.NO_ID) {
            id = View.generateViewId();
            streamingView.setId(id);
        }

        this.contentFrame.addView(streamingView);

        ConstraintSet constraints = new ConstraintSet();
        // Cloning copies the frame's existing constraints, so applying the set keeps the other
        // children's constraints. Only the new view's constraints are added.
        constraints.clone(this.contentFrame);

        // Zero-size MATCH_CONSTRAINT plus connections to all four parent edges makes the view fill
        // the frame.
        constraints.constrainWidth(id, ConstraintSet.MATCH_CONSTRAINT);
        constraints.constrainHeight(id, ConstraintSet.MATCH_CONSTRAINT);
        constraints.connect(id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraints.connect(id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraints.connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraints.connect(id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        constraints.applyTo(this.contentFrame);

        // push places the view at the head of the deque, making it the top entry.
        this.viewStack.push(streamingView);

        int stackSize = this.viewStack.size();

        // The back button shows only with two or more stacked views, so here it
        // stays hidden.
        int visibility = stackSize < 2 ? View.GONE : View.VISIBLE;
        this.backButton.setVisibility(visibility);

        // The close button always shows.
        this.closeButton.setVisibility(View.VISIBLE);
    }
}
