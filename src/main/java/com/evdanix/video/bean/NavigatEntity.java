package com.evdanix.video.bean;

/** A function item of the play screen: classify 1 runs the action coded in content, 2 opens content as a web page. */
public class NavigatEntity {
	private int classify;
	private String content;
	private String title;

	public int getClassify() {
		return classify;
	}

	public String getContent() {
		return content;
	}

	public String getTitle() {
		return title;
	}
}
