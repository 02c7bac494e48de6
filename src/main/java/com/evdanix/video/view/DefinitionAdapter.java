/*
 * Adapts a list of definition names to centered TextViews. The row at the selected position gets
 * the highlight color and every other row is white. setSelectedItem moves the highlight and
 * redraws the list.
 */
package com.evdanix.video.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** The definition names; the selected one is highlighted. */
public class DefinitionAdapter extends BaseAdapter {
	private final Context context;
	private final List<String> definitions;
	/**
	 * An index into definitions; a value outside the list highlights no row.
	 */
	private int selected;

	public DefinitionAdapter(Context context, List<String> definitions, int selected) {
		this.context = context;
		this.definitions = definitions;
		this.selected = selected;
	}

	public void setSelectedItem(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return definitions.size();
	}

	@Override
	public Object getItem(int position) {
		return definitions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is cast to TextView, so it must come from this adapter. Gravity, padding,
		// text and color are all set again because a reused view keeps the previous row's.
		TextView view = convertView != null ? (TextView) convertView : new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 20, 0, 20);
		view.setText(definitions.get(position));
		view.setTextColor(position == selected ? Color.parseColor("#FF9800") : Color.WHITE);
		return view;
	}
}
