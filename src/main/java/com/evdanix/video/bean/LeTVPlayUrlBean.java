package com.evdanix.video.bean;

/** The video URL service's answer: code 0 with the Base64 of the file's URL in main_url. */
public class LeTVPlayUrlBean {
	private int code;
	private Data data;

	public int getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}

	public static class Data {
		private VideoList video_list;

		public VideoList getVideo_list() {
			return video_list;
		}
	}

	public static class VideoList {
		private VideoUrl video_2;

		public VideoUrl getVideo_2() {
			return video_2;
		}
	}

	public static class VideoUrl {
		private String main_url;

		public String getMain_url() {
			return main_url;
		}
	}
}
