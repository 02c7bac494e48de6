/*
 * Paints the current section's header row over the top of the list after the normal drawing. The
 * adapter decides which view types count as headers. On each draw the list walks back from the
 * first visible row to the nearest header, then measures and draws that header at the top.
 */
package com.evdanix.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/** A ListView that keeps the title row of the section on screen pinned at its top. */
public class PinnedSectionListView extends ListView {
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	/**
	 * Handed back as convertView on the next draw, so the adapter can rebind it instead of
	 * inflating a new one.
	 */
	private View pinned;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!(getAdapter() instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
			return;
		}
		PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) getAdapter();
		int section = getFirstVisiblePosition();
		// For example, first visible row 5 with headers at 0 and 4 stops at 4. With no header at
		// or above the row, section ends at -1.
		while (section >= 0 && !adapter.isItemViewTypePinned(adapter.getItemViewType(section))) {
			section--;
		}
		// Nothing is pinned above the first header. Nothing is pinned either when the header
		// itself is the first row and its top is still at 0 or below.
		if (section < 0 || (section == getFirstVisiblePosition() && getChildAt(0).getTop() >= 0)) {
			return;
		}
		pinned = adapter.getView(section, pinned, this);
		// Measured to the list's exact width and its own natural height, then drawn at the
		// top-left over the children.
		pinned.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		pinned.layout(0, 0, pinned.getMeasuredWidth(), pinned.getMeasuredHeight());
		pinned.draw(canvas);
	}
}
