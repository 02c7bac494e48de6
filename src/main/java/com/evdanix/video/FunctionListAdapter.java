/*
 * Adapts a list of NavigatEntity items to a RecyclerView, one row per item, each row showing the
 * item's title in the platform's single-TextView layout. setData replaces the whole list and
 * redraws. Taps go to whatever listener BaseAdapter holds, and the position it reports indexes
 * this same list.
 */
package com.evdanix.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdanix.video.base.BaseAdapter;
import com.evdanix.video.bean.NavigatEntity;

import java.util.ArrayList;
import java.util.List;

/** The play screen's function items, one title a row. */
public class FunctionListAdapter extends BaseAdapter<FunctionListAdapter.Holder> {
	private final Context context;
	/**
	 * Starts empty, so getItemCount returns 0 until setData is called.
	 */
	private List<NavigatEntity> data = new ArrayList<NavigatEntity>();

	public FunctionListAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<NavigatEntity> data) {
		// Keeps the caller's list object itself. Later changes to that list appear only after
		// another notify call.
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The root of simple_list_item_1 is a TextView, and bind depends on that when it casts
		// itemView.
		return new Holder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
	}

	@Override
	protected void bind(Holder holder, int position) {
		((TextView) holder.itemView).setText(data.get(position).getTitle());
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	static class Holder extends RecyclerView.ViewHolder {
		Holder(View itemView) {
			super(itemView);
		}
	}
}
