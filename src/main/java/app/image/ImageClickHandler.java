/*
 * Forwards every click to ImageSectionHeaderView.handleClick together with the owning header view
 * and the clicked view. Index 0, index 1 and any other index all make the same call, so index
 * never changes the outcome.
 */
package app.image;

import android.view.View;

public final class ImageClickHandler implements View.OnClickListener
{
	public final int index;
	public final ImageSectionHeaderView owner;

	public ImageClickHandler(ImageSectionHeaderView v, int k)
	{
		this.index = k;
		this.owner = v;
	}

	@Override
	public final void onClick(View v)
	{
		switch(this.index) {
			case 0:
			{
				ImageSectionHeaderView.handleClick(this.owner, v);
				return;
			}
			case 1: {
				ImageSectionHeaderView.handleClick(this.owner, v);
				return;
			} default: {
				ImageSectionHeaderView.handleClick(this.owner, v);
				return;
			}
		}
	}
}
