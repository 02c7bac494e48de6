/*
 * Function entries are handed to a FunctionListAdapter in a vertical RecyclerView, and the same
 * list is read back at tap time to decide the action. Download and course actions cast the context
 * to VideoPlayActivity, so the popup must be built with that activity. Every tap closes the popup
 * once its action has started.
 */
package com.evdanix.video.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evdanix.video.AppResources;
import com.evdanix.video.FunctionListAdapter;
import com.evdanix.video.VideoPlayActivity;
import com.evdanix.video.VideoWebActivity;
import com.evdanix.video.constant.DownloadActions;
import com.evdanix.video.base.BaseAdapter;
import com.evdanix.video.bean.NavigatEntity;
import com.evdanix.video.utils.CourseAccessManager;
import com.evdanix.video.utils.DensityUtils;

import java.util.List;

/**
 * A 140 dp popup listing function entries. Its taps are dispatched the same way as
 * FunctionClickListener, except that there is no feedback entry.
 */
public class FunctionPopupWindow extends PopupWindow {
	private Context context;
	private View contentView;
	private FunctionListAdapter adapter;
	private RecyclerView recyclerView;
	/**
	 * The list is final because the click listener captures it, and positions from the adapter
	 * index into this same list.
	 */
	public FunctionPopupWindow(final Context context, final List<NavigatEntity> list) {
		super(context);
		this.context=context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(AppResources.LayoutResources.popup_function, null);
		recyclerView= (RecyclerView) contentView.findViewById(AppResources.IdResources.rv_functionpop);
		adapter  = new FunctionListAdapter(context);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.setAdapter(adapter );
		adapter.setData(list);
		adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Classify 2 opens the entry's content in VideoWebActivity under the qqUrl extra.
				if (list.get(position).getClassify() == 2) {
					Intent intent = new Intent(
							context,
							VideoWebActivity.class);
					intent.putExtra("qqUrl",
							list.get(position).getContent());
					context.startActivity(intent);
				} else if (list.get(position).getClassify() == 1) {
					// A classify 1 entry matching none of these constants, or an entry with any
					// other classify value, only closes the popup.
					if (list.get(position).getContent().equals(
							DownloadActions.DOWNLOAD)) {//下载
						((VideoPlayActivity)context).download();
					}
					else if (list.get(position).getContent().equals(DownloadActions.COURSE_ACCESS)) {
						// Course details are taken from fields of the hosting VideoPlayActivity.
						CourseAccessManager.getInstance().openCourse(
								context, 3, ((VideoPlayActivity)context).videoName,
								((VideoPlayActivity)context).coursepicurl,
								((VideoPlayActivity)context).int_id, 
								((VideoPlayActivity)context).courseId,
								((VideoPlayActivity)context).sku,
								CourseAccessManager.getInstance().getUserType(context));
					} else if (list.get(position).getContent().equals(DownloadActions.SHARE)) {
						CourseAccessManager.getInstance().openFunction(
								context, CourseAccessManager.FUNCTION_SHARE, null,null);
					}
				}
						// Runs after every branch, including entries that match nothing.
						dismiss();
			}
		});
		this.setContentView(contentView);
		// Transparent background, so only the inflated layout is visible.
		this.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(AppResources.ColorResources.transparent)));
		this.setWidth(DensityUtils.dp2px(context, 140));
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable, so a tap outside can close it. The interceptor below
		// returns false and leaves touches to default handling.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}
}
