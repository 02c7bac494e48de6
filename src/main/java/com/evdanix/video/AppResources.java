/*
 * Gathers the module's generated resource ids into nested holder classes, one for each resource
 * kind: layouts, view ids, strings, colours, styles and drawables. Each field copies the int of
 * the R field with the same name, so AppResources.IdResources.x and R.id.x give the same value.
 * The classes hold no other state, and no call order matters.
 */
package com.evdanix.video;

/** The resource ids the video module's views use, in one place. */
public class AppResources {
	/**
	 * Layouts for the popups, dialogs and download list rows. Passing one of these to an inflater
	 * gives the same view tree as passing its R.layout counterpart.
	 */
	public static class LayoutResources {
		public static final int pop_up_definition = R.layout.pop_up_definition;
		public static final int popup_function = R.layout.popup_function;
		public static final int pop_force_share = R.layout.pop_force_share;
		public static final int pop_complain = R.layout.pop_complain;
		public static final int dialog_alert = R.layout.dialog_alert;
		public static final int download_pop = R.layout.download_pop;
		public static final int download_title_lv_item = R.layout.download_title_lv_item;
		public static final int download_lv_item = R.layout.download_lv_item;
	}

	/**
	 * View ids for findViewById. An id only finds a view inside a layout that declares it, so look
	 * each one up in the layout it belongs to.
	 */
	public static class IdResources {
		public static final int lv = R.id.lv;
		public static final int rv_functionpop = R.id.rv_functionpop;
		public static final int pop_force_share_land_rl = R.id.pop_force_share_land_rl;
		public static final int pop_force_share_port_rl = R.id.pop_force_share_port_rl;
		public static final int pop_force_share_land_btn = R.id.pop_force_share_land_btn;
		public static final int pop_force_share_port_btn = R.id.pop_force_share_port_btn;
		public static final int complain_root_layout = R.id.complain_root_layout;
		public static final int complain_close = R.id.complain_close;
		public static final int complain_fl_ext = R.id.complain_fl_ext;
		public static final int complain_phone = R.id.complain_phone;
		public static final int complain_content = R.id.complain_content;
		public static final int complain_wordsize = R.id.complain_wordsize;
		public static final int complain_submit = R.id.complain_submit;
		public static final int dialog_alert_left = R.id.dialog_alert_left;
		public static final int dialog_alert_right = R.id.dialog_alert_right;
		public static final int pop_close_fl = R.id.pop_close_fl;
		public static final int lv_download_video = R.id.lv_download_video;
		public static final int po_down_hcgl = R.id.po_down_hcgl;
		public static final int pop_down_num_tv = R.id.pop_down_num_tv;
		public static final int pop_down_choosepath_tv = R.id.pop_down_choosepath_tv;
		public static final int pop_down_bar_title = R.id.pop_down_bar_title;
		public static final int tv_video_title = R.id.tv_video_title;
		public static final int tv_show_downloadCacheState = R.id.tv_show_downloadCacheState;
		public static final int iv_video_state_1 = R.id.iv_video_state_1;
		public static final int tv_download_size = R.id.tv_download_size;
	}

	/**
	 * String ids for toasts and messages. Pass them to getString or a toast helper, because the
	 * int is only a reference into the resource table and is not the text.
	 */
	public static class StringResources {
		public static final int video_complain_submit_countmax_toast = R.string.video_complain_submit_countmax_toast;
		public static final int default_share_text = R.string.default_share_text;
		public static final int video_complain_submit_sucess = R.string.video_complain_submit_sucess;
		public static final int allow234_warn = R.string.allow234_warn;
		public static final int ssx_no_net = R.string.ssx_no_net;
		public static final int cache_video_down = R.string.cache_video_down;
		public static final int cache_video_exits = R.string.cache_video_exits;
		public static final int cache_video_exception = R.string.cache_video_exception;
		public static final int cache_size_less_500 = R.string.cache_size_less_500;
	}

	/**
	 * Colour ids are resource references and not ARGB values. Resolve them through Resources
	 * before passing them to anything that expects a colour int, such as setTextColor.
	 */
	public static class ColorResources {
		public static final int transparent = R.color.transparent;
		public static final int video_complain_wordsize_color = R.color.video_complain_wordsize_color;
		public static final int pop_down_videoname_yikan_tv = R.color.pop_down_videoname_yikan_tv;
		public static final int pop_down_videoname_weikan_tv = R.color.pop_down_videoname_weikan_tv;
		public static final int video_state_yilixian_bg = R.color.video_state_yilixian_bg;
		public static final int video_state_dowing_bg = R.color.video_state_dowing_bg;
	}

	/**
	 * Style ids, usable anywhere a style resource is taken, such as a popup's animation style or a
	 * dialog theme.
	 */
	public static class StyleResources {
		public static final int videopopupAnimation = R.style.videopopupAnimation;
		public static final int topPopupAnimation = R.style.topPopupAnimation;
		public static final int MyDialog1 = R.style.MyDialog1;
		public static final int popupAnimation = R.style.popupAnimation;
	}

	/**
	 * Drawable ids, for calls that take a drawable resource, such as setImageResource.
	 */
	public static class DrawableResources {
		public static final int xiazai_1_3x = R.drawable.xiazai_1_3x;
		public static final int xiazai_2_3x = R.drawable.xiazai_2_3x;
	}
}
