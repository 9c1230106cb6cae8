/*
 * Shows capture thumbnails in a RecyclerView through a CaptureThumbnailAdapter that holds the
 * items, the paired raws, the selection, the rating flag and the selection listener. setThumbnails
 * creates that adapter only once, when it first gets a non-null list, and a null list drops it.
 * The rating flag, selection and listener calls reach the adapter only while it exists. The rating
 * flag is also kept in supportsSetRating, so an adapter created later still receives it. Detaching
 * from the window clears the listener first and then drops the adapter.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;

public class CCCaptureThumbnailView extends RecyclerView
{
    /**
     * Null until setThumbnails gets a non-null list, and null again after a null list; every
     * method here checks for null before using it.
     */
    public CaptureThumbnailAdapter adapter;
    /**
     * Kept here so that an adapter created later starts with the current rating flag.
     */
    public boolean supportsSetRating = false;
    /**
     * Set only in the constructor, and only when the layout manager is a LinearLayoutManager;
     * otherwise it stays false.
     */
    public boolean isHorizontal;

    public CCCaptureThumbnailView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setHasFixedSize(true);

        // Half the minimum cell space; for example, a 10 px dimension gives 5 px.
        int bottom = getResources().getDimensionPixelSize(R.dimen.capture_thumb_list_cell_min_space) / 2;

        // Reads any layout manager that the superclass constructor has already set up from the
        // attributes.
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            this.isHorizontal = orientation == LinearLayoutManager.HORIZONTAL;
        }

        EOSCamera camera = EOSCore.instance.camera;
        // Raw pixel value with no density scaling, chosen once at construction: 16 with no
        // connected camera, 0 with one.
        int left = 16;
        if (camera != null && camera.isConnected()) {
            left = 0;
        }

        addItemDecoration(new SpacingDecoration(left, bottom, this.isHorizontal));
    }

    public CameraItem getSelectedItem()
    {
        CaptureThumbnailAdapter captureThumbnailAdapter = this.adapter;
        if (captureThumbnailAdapter != null) {
            return captureThumbnailAdapter.selectedItem;
        }
        return null;
    }

    /**
     * When an adapter already exists, a non-null call keeps that adapter and ignores the new items
     * and pairedRaws.
     */
    public final void setThumbnails(ArrayList items, SparseArray pairedRaws)
    {
        if (items == null) {
            this.adapter = null;
        } else {
            if (this.adapter == null) {
                CaptureThumbnailAdapter captureThumbnailAdapter = new CaptureThumbnailAdapter();
                captureThumbnailAdapter.selectedItem = null;
                captureThumbnailAdapter.items = items;
                captureThumbnailAdapter.pairedRaws = pairedRaws;
                this.adapter = captureThumbnailAdapter;
                captureThumbnailAdapter.showRating = this.supportsSetRating;
            }
        }
        // Runs on every path, so a null list also removes the adapter from the view.
        setAdapter(this.adapter);
    }

    @Override // androidx.recyclerview.widget.RecyclerView
    public final void onDetachedFromWindow()
    {
        // The listener must be cleared before the adapter is dropped, because this call reaches
        // the listener only through this.adapter.
        setUpdatePreviewCallback(null);
        setThumbnails(null, null);
        super.onDetachedFromWindow();
    }

    @Override // android.view.View
    public final void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        // Visibility 0 is View.VISIBLE, so every cell is rebound each time this view itself
        // becomes visible.
        if (changedView == this && visibility == 0) {
            RecyclerView.Adapter listAdapter = this.adapter;
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }



    public void setIsSupportSetRating(boolean supported)
    {
        this.supportsSetRating = supported;
        CaptureThumbnailAdapter captureThumbnailAdapter = this.adapter;
        if (captureThumbnailAdapter != null) {
            captureThumbnailAdapter.showRating = supported;
        }
    }

    /**
     * The position goes straight to the adapter; without an adapter the call does nothing.
     */
    public void setSelectedItem(int position)
    {
        CaptureThumbnailAdapter captureThumbnailAdapter = this.adapter;
        if (captureThumbnailAdapter != null) {
            captureThumbnailAdapter.selectItem(position);
        }
    }

    /**
     * The callback is not stored here, so an adapter created after this call starts without a
     * listener.
     */
    public void setUpdatePreviewCallback(CaptureCallback captureCallback)
    {
        CaptureThumbnailAdapter captureThumbnailAdapter = this.adapter;
        if (captureThumbnailAdapter != null) {
            captureThumbnailAdapter.selectionListener = captureCallback;
        }
    }
}
