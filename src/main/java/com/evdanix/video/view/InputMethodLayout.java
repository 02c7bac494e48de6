package com.evdanix.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The feedback dialog's root, a vertical layout. */
public class InputMethodLayout extends LinearLayout {
	public InputMethodLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
