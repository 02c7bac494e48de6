package com.evdanix.video.videoplay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/** The play screen's player: the platform's VideoView. */
public class VideoPlayView extends VideoView {
	public VideoPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void resumePlay() {
		start();
	}
}
