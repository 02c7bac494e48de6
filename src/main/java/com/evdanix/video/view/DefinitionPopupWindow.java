/*
 * Shows a small dropdown of video definition names in a ListView. The caller supplies the item
 * click listener and the index marked as current, and setSelectedItem moves that mark later.
 */
package com.evdanix.video.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evdanix.video.AppResources;
import com.evdanix.video.utils.DensityUtils;

import java.util.List;

public class DefinitionPopupWindow extends PopupWindow {
	private Context context;
	private View contentView;
	private DefinitionAdapter adapter;
	private ListView listView;
	public DefinitionPopupWindow(Context context, List<String> definitions, AdapterView.OnItemClickListener listener, int defCurrent) {
		super(context);
		this.context=context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(
                AppResources.LayoutResources.pop_up_definition,
				null);
        listView = (ListView) contentView.findViewById(AppResources.IdResources.lv);
		adapter = new DefinitionAdapter(context, definitions, defCurrent);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        this.setContentView(contentView);
		// Fixed 80 dp wide, converted to pixels for this screen, while the height follows the
		// list.
		this.setWidth(DensityUtils.dp2px(context,80));
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable, so the popup takes key input and a tap outside it can
		// close it.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves every touch to the popup's normal handling.
				return false;
			}
		});
		// Black at 0x99 alpha, a translucent backdrop behind the list.
		this.setBackgroundDrawable(new ColorDrawable(0x99000000));

		this.setAnimationStyle(AppResources.StyleResources.videopopupAnimation);

	}

	public void setSelectedItem(int position) {
		if (adapter != null) {
			adapter.setSelectedItem(position);
		}
	}
	
}
