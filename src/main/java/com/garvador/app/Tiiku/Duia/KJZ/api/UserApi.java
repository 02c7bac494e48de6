/*
 * Wraps the app's user-account requests: email login, third-party login, avatar upload,
 * purchased-SKU (VIP) sync and mobile-number change. Each method builds form parameters and posts
 * them through the NetworkClient singleton. A ResponseCallback subclass then parses the JSON
 * reply's state, stateInfo and resInfo fields into a Bundle, attaches it to a Message and sends it
 * to the caller's Handler. On success, user data is persisted through UserManager or the
 * application object, and both login paths chain into syncVipInfo with the new user id.
 * syncVipInfo caches purchased SKUs, derives the vip flag, rebuilds push tags, refreshes course
 * access and upload state, and reports user details on a background thread.
 */
package com.garvador.app.Tiiku.Duia.KJZ.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evdanix.statistics.report.StatisticsReporter;
import com.evdanix.r_zhibo.utils.UserInfo;
import com.evdanix.video.utils.UploadServiceManager;
import com.evdanix.video.utils.CourseAccessManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.garvador.app.Tiiku.Duia.KJZ.application.SSXApplicationLike;
import com.garvador.app.Tiiku.Duia.KJZ.bean.User;
import com.garvador.app.Tiiku.Duia.KJZ.bean.VideoCourseBean;
import com.garvador.app.Tiiku.Duia.KJZ.cache.CacheManager;
import com.garvador.app.Tiiku.Duia.KJZ.net.NetworkClient;
import com.garvador.app.Tiiku.Duia.KJZ.net.ResponseCallback;
import com.garvador.app.Tiiku.Duia.KJZ.util.UserManager;
import com.garvador.app.Tiiku.Duia.KJZ.util.AppUtil;
import com.garvador.app.Tiiku.Duia.KJZ.util.PrefUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 用户登录、上传头像、同步VIP信息 */
public class UserApi {

	// 登陆
	public void login(final String email, final String password, final Handler handler) {
		// Email and password go out as form body fields. A reply state of 0 means success; any
		// other value is logged as a login_failure analytics event carrying the email and
		// stateInfo.
		RequestParams params = new RequestParams();
		params.addBodyParameter("email", email);
		params.addBodyParameter("password", password);
		LogUtils.e("--------------------------------" + email);

		// The Message and Bundle are created once and captured by the callback, which fills the
		// bundle before sending; what is set to 2 for this reply.
		final Message message = new Message();
		final Bundle bundle = new Bundle();
		message.what = 2;
		String url = NetworkClient.getInstance().getApiUrl("login");
		NetworkClient.getInstance().post(
				url,
				params,
				new ResponseCallback(message, bundle, handler) {
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String res = info.result;
						LogUtils.e("登陆......" + res);
						int userId = 0;
						// An empty body is routed to onFailure instead of sending the message.
						if (!TextUtils.isEmpty(res)) {
							JSONObject jsonObject = null;
							// A parse error is swallowed and leaves jsonObject null; the message
							// is then still sent, with an empty bundle.
							try {
								jsonObject = JSON.parseObject(info.result);
							} catch (JSONException e) {
							}
							if (jsonObject != null) {
								int state = jsonObject.getInteger("state");
								String stateInfo = jsonObject.getString("stateInfo");
								bundle.putInt("state", state);
								bundle.putString("stateInfo", stateInfo);
								if (state == 0) {
									if (jsonObject.containsKey("resInfo")) { // 解析用户信息，并保存
										String userStr = jsonObject.getString("resInfo");
										if (!TextUtils.isEmpty(userStr)) {
											LogUtils.e("user----------------------------------" + userStr);
											User user = JSONArray.parseObject(userStr, User.class);
											// The server's user record is saved with the password
											// typed here, and the login email fills in a missing
											// email, so UserManager keeps both credentials.
											user.setPassword(password);
											if (user.getEmail() == null) {
												user.setEmail(email);
											}
											UserManager.saveUser(user);
											// userId stays 0 unless a user was parsed and saved,
											// and it gates the VIP sync below.
											userId = user.getId();
											StatisticsReporter.reportUser(user.getId(),"","");
										}
									}
								}
								
								if(state != 0){
									Map<String,String> map = new HashMap<String, String>();
									if(email != null){
										map.put("phoneNum", email);
									}
									map.put("erronMsg",bundle.getString("stateInfo"));
									MobclickAgent.onEvent(SSXApplicationLike.ssxApplication, "login_failure", map);
								}
							}
							// The handler receives the login result before syncVipInfo starts, so
							// the sync's reply (what 273) arrives later as a separate message on
							// the same handler.
							message.setData(bundle);
							handler.sendMessage(message);
							if(userId != 0){
								syncVipInfo(userId,handler);
							}
						} else {
							onFailure(null, null);
						}
					}
				});
	}
	
	//  第三方登陆
		public void loginByOtherAccount(final Context context, final String key   ,final String userName, final String picUrl,final String account, final Handler handler){
			// userName must not be null because it is trimmed. loginType is fixed to 205, and the
			// account argument is used only for analytics and as a fallback email.
			RequestParams params = new RequestParams();
			params.addBodyParameter("key", key);
			params.addBodyParameter("loginType", "205");
			params.addBodyParameter("userName", userName.trim());
			params.addBodyParameter("picUrl", picUrl);
			LogUtils.e("------------key--------------"+key);
			LogUtils.e("----------------picUrl----------------"+picUrl);
			LogUtils.e("----------------userName----------------"+userName);
			
			final Message message = new Message();
			final Bundle bundle = new Bundle();
			message.what = 153;
			// This endpoint comes from getAltApiUrl, not getApiUrl as in the other methods.
			String url = NetworkClient.getInstance().getAltApiUrl("otherLogin");
			NetworkClient.getInstance().post(url, params, new ResponseCallback(message, bundle, handler) {
				@Override
				public void onSuccess(ResponseInfo<String> info) {
					// Runs the base callback's success handling before parsing the reply.
					super.onSuccess(info);
					JSONObject jsonObject = null;
					try {
						jsonObject = JSON.parseObject(info.result);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// If parsing fails, nothing is sent to the handler from this method.
					if (jsonObject != null) {
					    LogUtils.e("-----------------otherLogin-----------" + info.result);
						int state = jsonObject.getInteger("state");
						// A missing isRegist makes getInteger return null, and unboxing it throws
						// NullPointerException, so -1 is stored instead.
						try {
							int isRegist = jsonObject.getInteger("isRegist");
							PrefUtil.putInt(SSXApplicationLike.ssxApplication, "isRegist", isRegist);	
						} catch (NullPointerException e) {
							PrefUtil.putInt(SSXApplicationLike.ssxApplication, "isRegist", -1);
						}
						String stateInfo = jsonObject.getString("stateInfo");
						if(state != 0){
							Map<String, String> map = new HashMap<String, String>();
							map.put("phoneNum", account);
							map.put("erronMsg", stateInfo);
							MobclickAgent.onEvent(context, "login_san_failure", map);
						}
						bundle.putInt("state", state);
						bundle.putString("stateInfo", stateInfo);
						if (state == 0) {
							if (jsonObject.containsKey("resInfo")) { // 解析用户信息，并保存
								String userStr = jsonObject.getString("resInfo");
								Log.e("otherlogin", userStr);
								if (!TextUtils.isEmpty(userStr)) {
									LogUtils.e("user----------------------------------" + userStr);
									User user = JSONArray.parseObject(userStr, User.class);
									// Fields absent from the reply are filled from the caller's
									// account, userName and picUrl, and the user is marked as a
									// third-party login before saving.
									if (user.getEmail() == null) {
										user.setEmail(account);
									}
									if(TextUtils.isEmpty(user.getUsername())){
										user.setUsername(userName);
									}
									if(TextUtils.isEmpty(user.getPicUrl())){
										user.setPicUrl(picUrl);
									}
									user.setOtherLogin(true);
									UserManager.saveUser(user);
									int id = user.getId();
									StatisticsReporter.reportUser(id,"","");
									// The sync runs only if UserManager reports a logged-in user
									// after the save.
									if(UserManager.isLogin()){
										syncVipInfo(id,handler);
									}
								}
							}
						}
						message.setData(bundle);
						handler.sendMessage(message);
					}
				}
			});
		}

	// 上传头像
		public void uploadAvatar(final int userId,File file, final Handler handler) {
			// This reply uses what code 1, the same code as updateUserMobile, so a handler shared
			// by both cannot tell their replies apart by code.
			final Message message = new Message();
			final Bundle bundle = new Bundle();
			message.what = 1;
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", String.valueOf(userId));
			// The file is passed both as the inputStream body field and as the upload argument,
			// and fileType is fixed to jpg.
			params.addBodyParameter("inputStream", file);
			params.addBodyParameter("fileType", "jpg");
			String url = NetworkClient.getInstance().getApiUrl("uploadPic");
			NetworkClient.getInstance().upload(url,file, params,
					new ResponseCallback(message, bundle, handler) {
						@Override
						public void onSuccess(ResponseInfo<String> info) {
							String res = info.result;
							LogUtils.e(""+res);
							if (!TextUtils.isEmpty(res)) {
								JSONObject jsonObject = null;
								try {
									jsonObject = JSON.parseObject(info.result);
								} catch (JSONException e) {
								}
								if (jsonObject != null) {
									int state = jsonObject.getInteger("state");
									String stateInfo = jsonObject.getString("stateInfo");
									bundle.putInt("state", state);
									bundle.putString("stateInfo", stateInfo);
									if (state == 0) {
										if (jsonObject.containsKey("resInfo")) {// 解析用户信息，并保存
											String userStr = jsonObject.getString("resInfo");
											if (!TextUtils.isEmpty(userStr)) {
												LogUtils.e("-------------------photo---------------------"+userStr);
												User user = JSON.parseObject(userStr, User.class);
												LogUtils.e("************上传用户头像***************" + user.toString());
												// Unlike login, the returned user replaces the
												// application's in-memory user and UserManager is
												// not called; the three avatar URL sizes are cached
												// in preferences.
												SSXApplicationLike.ssxApplicationLike.setUserInfo(user);
												PrefUtil.putString(SSXApplicationLike.ssxApplication, "User_uri_head_pic", user.getPicUrl());
												PrefUtil.putString(SSXApplicationLike.ssxApplication, "User_uri_head_mid", user.getPicUrlMid());
												PrefUtil.putString(SSXApplicationLike.ssxApplication, "User_uri_head_min", user.getPicUrlMin());
											}
										}
									}
								}
								message.setData(bundle);
								handler.sendMessage(message);
							} else {
								onFailure(null, null);
							}
						}
					});
		}
		
	// 同步sku和topic开放信息
	public void syncVipInfo(final int userId, final Handler handler) {
		// Posts the user id to fetch the purchased SKU ids, then always rebuilds push tags and
		// upload state. The reply is tagged with what code 273.
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", String.valueOf(userId));
		final Message message = new Message();
		final Bundle bundle = new Bundle();
		message.what = 273;
		// The constant string comparison always selects the NetworkClient findVipSkusByUserId
		// endpoint.
		String baseUrl = null;
		if ("release".equals("release")) {
			baseUrl = NetworkClient.getInstance().getApiUrl("findVipSkusByUserId");
		} else if ("rdtest".equals("release")) {
			baseUrl = "https://api.rd.example/app/findVipSkusByUserId";
		} else {
			baseUrl = "https://api.sectest.example/app/findVipSkusByUserId";
		}
		NetworkClient.getInstance().post(baseUrl, params, new ResponseCallback(message, bundle, handler) {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String res = info.result;
				if (!TextUtils.isEmpty(res)) {
					JSONObject jsonObject = null;
					try {
						jsonObject = JSON.parseObject(res);
					} catch (JSONException e) {
					}
					if (jsonObject != null) {
						int state = jsonObject.getInteger("state");
						if (state == 0) {
							CacheManager manager=CacheManager.get(SSXApplicationLike.ssxApplication);
							JSONArray resInfo = jsonObject.getJSONArray("resInfo");
							// The old vipsku entry is removed first, so a reply without resInfo
							// leaves no cached list rather than the previous one.
							manager.remove("vipsku");
							// A user without purchases may get no resInfo at all.
							if (resInfo != null) {
								Log.e("vipsku", resInfo.toString());
								manager.put("vipsku", resInfo.toString());
							}
							// 当前sku是否在已购买的sku列表中
							boolean skuMatched = false;
							if (state == 0 && resInfo != null) {
								for (int i = 0; i < resInfo.size(); i++) {
									if ((Integer) resInfo.get(i) == PrefUtil.getInt(SSXApplicationLike.ssxApplication, "ssx_sku", 1)) {
										skuMatched = true;
									}
								}
							}
							// The flag is stored both in preferences and in UserInfo.
							PrefUtil.putBoolean(SSXApplicationLike.ssxApplication, "isvip", skuMatched);
							UserInfo.setVip(SSXApplicationLike.ssxApplication, skuMatched);
						}
					}
				}
				// 更新Tags
				final Set<String> tagSet = new HashSet<String>();
				// Tags are built whenever onSuccess runs, even for an empty body or a non-zero
				// state. Because isvip is read back from preferences, a failed sync uses the last
				// stored flag.
				tagSet.add("SYSMSG");
				if ("test".equals("release")) {
					tagSet.add("dev");
					tagSet.add("SYSMSG_dev");
				}
				boolean isVip = PrefUtil.getBoolean(SSXApplicationLike.ssxApplication, "isvip", false);
				Log.e("welcome111111", "isVip:" + isVip);
				int sku = PrefUtil.getInt(SSXApplicationLike.ssxApplication, "ssx_sku", 1);
				// For sku 5 the executed branch gives a VIP user SYSMSG, SYSMSG_VIP_5, SYSMSG_VIP
				// and OPEN_LIVE_5. A non-VIP user gets SYSMSG_VIP0_5 and SYSMSG_VIP0 in place of
				// the two VIP tags.
				if (isVip) {
					tagSet.add("SYSMSG_VIP_" + sku);
					tagSet.add("SYSMSG_VIP");
					if ("test".equals("release")) {
						tagSet.add("SYSMSG_VIP_" + sku + "_dev");
						tagSet.add("SYSMSG_VIP_dev");
						tagSet.add("OPEN_LIVE_" + sku + "_dev");
					} else {
						tagSet.add("OPEN_LIVE_" + sku);
					}
				} else {
					tagSet.add("SYSMSG_VIP0_" + sku);
					tagSet.add("SYSMSG_VIP0");
					if ("test".equals("release")) {
						tagSet.add("SYSMSG_VIP0_" + sku + "_dev");
						tagSet.add("SYSMSG_VIP0_dev");
						tagSet.add("OPEN_LIVE_" + sku + "_dev");
					} else {
						tagSet.add("OPEN_LIVE_" + sku);
					}
				}
				// topic is true for VIP users, or when ssx_topic is 0, which is also its default.
				boolean topic = isVip || PrefUtil.getInt(SSXApplicationLike.ssxApplication, "ssx_topic", 0) == 0;
				// Reads the cached video course list for the current sku from the MyACache
				// directory. A missing entry makes Gson return null, which is replaced by an empty
				// list.
				String courseListJson = CacheManager.open(new File(SSXApplicationLike.ssxApplication.getFilesDir(), "MyACache"), 50000 * 1000, Integer.MAX_VALUE).getAsString("videoCourse" + PrefUtil.getInt(SSXApplicationLike.ssxApplication, "ssx_sku", 1));
				
				// 上传下载课程
				Type listType = new TypeToken<List<VideoCourseBean>>() {
				}.getType();
				Gson gson = new Gson();
				List<VideoCourseBean> courseList = gson.fromJson(courseListJson, listType);
				if(courseList == null){
					courseList = new ArrayList<VideoCourseBean>();
				}
				// Keys are each course uid as a string and values the uid itself; duplicate uids
				// collapse into one entry.
				Map<String, Integer> courseMap = new HashMap<String, Integer>();
				for (VideoCourseBean bean : courseList) {
					courseMap.put(String.valueOf(bean.getUid()), bean.getUid());
				}
				// Access is updated first, then the upload manager is reset, started and given the
				// course map, in that order. The upload calls use the id from UserManager, not the
				// userId parameter.
				CourseAccessManager.getInstance().updateAccess(SSXApplicationLike.ssxApplication, userId, isVip, topic);
				UploadServiceManager.getInstance(SSXApplicationLike.ssxApplication).resetUser(UserManager.getUser().getId());
				UploadServiceManager.getInstance(SSXApplicationLike.ssxApplication).startUpload(UserManager.getUser().getId());
				UploadServiceManager.getInstance(SSXApplicationLike.ssxApplication).syncCourses(UserManager.getUser().getId(), courseMap);
				
				// The callback ignores the result code and tags.
				JPushInterface.setTags(SSXApplicationLike.ssxApplication, tagSet, new TagAliasCallback() {
					@Override
					public void gotResult(int code, String alias, Set<String> tags) {
					}
				});
				// 上报用户信息
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Runs off the main thread; the reported vip flag comes from
						// UserManager.isVip() and the sku from preferences.
						String imei = AppUtil.getDeviceId();
						int userId = UserManager.getUser().getId();
						StatisticsReporter.reportUserDetail(userId, "", "", UserManager.isVip() ? 1 : 0, PrefUtil.getInt(SSXApplicationLike.ssxApplication, "ssx_sku", 1), "", imei, "", "",
								 "" , "",UserManager.getUser().getMobile(),
								PrefUtil.getInt(SSXApplicationLike.ssxApplication, "xnisask", 0),AppUtil.getAppVersion());				
					}
				}).start();

				// No fields are put into the bundle here, so the what code 273 is what tells the
				// handler the sync finished.
				message.setData(bundle);
				handler.sendMessage(message);
			}
		});
	}
	
//修改手机号
	public void updateUserMobile(final int userId, final String userTel, final String nickname, final String password, final String picUrl, final Handler handler) {
		// Sends the user id, the new mobile, the password, the nickname and the photo URL as form
		// fields.
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", "" + userId);
		params.addBodyParameter("mobile", userTel);
		params.addBodyParameter("password", password);
		params.addBodyParameter("nickname", nickname);
		params.addBodyParameter("photoUrl", picUrl);

		final Message message = new Message();
		final Bundle bundle = new Bundle();
		message.what = 1;
		String url = NetworkClient.getInstance().getApiUrl("otherUptUserMobile");
		NetworkClient.getInstance().post(url, params, new ResponseCallback(message, bundle, handler) {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String res = info.result;
				LogUtils.e("登陆......" + res);
				if (!TextUtils.isEmpty(res)) {
					JSONObject jsonObject = null;
					try {
						jsonObject = JSON.parseObject(info.result);
					} catch (JSONException e) {
					}
					if (jsonObject != null) {
						int state = jsonObject.getInteger("state");
						String stateInfo = jsonObject.getString("stateInfo");
						bundle.putInt("state", state);
						bundle.putString("stateInfo", stateInfo);
						if (state == 0) {
							if (jsonObject.containsKey("resInfo")) { // 解析用户信息，并保存
								String userStr = jsonObject.getString("resInfo");
								if (!TextUtils.isEmpty(userStr)) {
									LogUtils.e("user----------------------------------" + userStr);
									// The saved user takes the password and mobile passed in,
									// overriding whatever the reply holds.
									User user = JSONArray.parseObject(userStr, User.class);
									user.setPassword(password);
									user.setMobile(userTel);
									UserManager.saveUser(user);
								}
							}
						}
					}
				}
				// Unlike login, an empty or unparsable reply still sends the message, with an
				// empty bundle, instead of calling onFailure.
				message.setData(bundle); // 上面解析出来的数据通过Bundle保存并传递给给定的handler
				handler.sendMessage(message);
			}
		});
	}
}
