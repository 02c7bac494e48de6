/*
 * Adds a tap callback to a RecyclerView adapter. onBindViewHolder first lets the subclass fill the
 * row through bind, then gives the row a click listener that forwards to the registered
 * OnItemClickListener.
 */
package com.evdanix.video.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A RecyclerView adapter whose rows report taps to an OnItemClickListener. */
public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	/**
	 * Null until set, and taps are ignored while it is null.
	 */
	private OnItemClickListener onItemClickListener;

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	@Override
	public void onBindViewHolder(final VH holder, int position) {
		bind(holder, position);
		// Set again on every bind, because holders are recycled between positions.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					// Reads the position at tap time, not the bound one, so a row that has moved
					// since it was bound reports its current place. The value is NO_POSITION (-1)
					// while an adapter update is pending.
					onItemClickListener.onItemClick(v, holder.getAdapterPosition());
				}
			}
		});
	}

	protected abstract void bind(VH holder, int position);
}
