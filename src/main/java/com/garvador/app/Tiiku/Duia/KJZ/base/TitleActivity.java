/*
 * Base for screens that only show the title_bar layout with a title fixed by the subclass
 * constructor. The back view is the only click target registered, and onClick finishes the screen.
 */
package com.garvador.app.Tiiku.Duia.KJZ.base;

import android.view.View;
import android.widget.TextView;

import com.garvador.app.Tiiku.Duia.KJZ.R;

/** A screen that is just the title bar with its name; back closes it. */
public abstract class TitleActivity extends BaseActivity {
	private final String title;

	protected TitleActivity(String title) {
		this.title = title;
	}

	@Override
	public void setLayout() {
		setContentView(R.layout.title_bar);
	}

	@Override
	public void initView() {
	}

	@Override
	public void initTitleBar() {
		((TextView) findViewById(R.id.bar_title)).setText(title);
	}

	@Override
	public void initListener() {
		// The only view given this listener, so onClick needs no id check.
		findViewById(R.id.action_bar_back).setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
