/*
 * Wraps the app's friend, car-mate topic, activity and system-message endpoints as asynchronous
 * calls that report back through PropertyChangeListener events. Each public method starts an
 * AsyncTaskEx whose handleTask reads the current user's id and token and posts them with the
 * call's own name/value pairs, and whose onPostExecute parses the JSON reply in result. A status
 * of 1 is turned into models and fired under a method-specific event name, other statuses are
 * handed to the inherited handleOtherStatus, and exceptions are logged and fired as Pro_Error.
 * Paged lists are kept in shared DataCacheService entries, where a startid of "0" clears the list
 * before the new page is appended.
 */
package com.selvirel.carmayor.service;

import android.text.TextUtils;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.AsyncTaskEx;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.ActModel;
import com.selvirel.carmayor.model.CarMateModel;
import com.selvirel.carmayor.model.FriendModel;
import com.selvirel.carmayor.model.User;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no request state except mFriendModel; other results live in DataCacheService entries keyed
 * by strings such as Data_ActList, so code reading those keys sees the same list objects these
 * methods append to.
 */
public class MessageService extends BaseService {

	/**
	 * Points at the cached friend list once a fetch succeeds; the initial empty list is replaced
	 * by the cached one, not filled.
	 */
	private List<FriendModel> mFriendModel = new ArrayList<FriendModel>();

	/**
	 * 获取好友列表
	 * 
	 * @param listener
	 * @param startid
	 * @param keyword
	 */
	public void asyncGetFriendList(final PropertyChangeListener listener,
			final String startid, final String keyword) {
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				// getCurrentUser must return a user here, since reading mUserID from null throws a
				// NullPointerException inside handleTask.
				final User user = App.getInstance().getUserService()
						.getCurrentUser();
				// Page size sent with the request; the paged calls in this class all send the same
				// value, 10.
				final String offset = "10";
				// httpPost receives a flat array of name, value, name, value, so each value must
				// sit right after its name or every later pair shifts.
				final String[] param = { "userid", user.mUserID, "tokenid",
						user.mTokenID, "keyword", keyword, "startid", startid,
						"offset", offset };
				return CarmayorSite
						.getInstance()
						.httpPost(
								"http://www.server.example:8080/carmayors/commons/message/FriendList.hoyip?behavior=getFriendList",
								param);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// new JSONObject throws on a null or malformed result, and getInt throws when
					// status is missing; both fall into the catch below and become Pro_Error.
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					switch (status) {
					case 1:
						// getJSONArray throws when data is absent or not an array, so a status 1
						// reply without a list also ends as Pro_Error.
						JSONArray data = json.getJSONArray("data");
						List<FriendModel> models = new ArrayList<FriendModel>(
								data.length());
						for (int i = 0; i < data.length(); i++) {
							// json is reused for each element; a non-object element makes
							// optJSONObject return null, the next optString throws, and the whole
							// page is reported as Pro_Error.
							json = data.optJSONObject(i);
							FriendModel model = new FriendModel();
							model.mFriendid = json.optString("friendid");
							model.mNickname = json.optString("nickname");
							model.mAvator = json.optString("avator");
							model.mUsername = json.optString("usernamehx");
							models.add(model);
						}
						DataCacheService mDataCacheService = App
								.getInstance().getService(
										"DataCache_Service",
										DataCacheService.class);
						// Unchecked cast; if something other than a List is stored under
						// Data_FriendList, the ClassCastException is caught below as Pro_Error.
						mFriendModel = (List<FriendModel>) mDataCacheService
								.get("Data_FriendList");
						// On the first load the new list is registered in the cache, so later
						// pages append to that same object.
						if (mFriendModel == null) {
							mFriendModel = new ArrayList<FriendModel>();
							mDataCacheService.put("Data_FriendList",
									mFriendModel);
						}
						// A startid of "0" restarts paging: a first page of 10 friends then
						// another page of 4 leaves 14 entries, and another "0" call drops them
						// before adding the new page.
						if ("0".equalsIgnoreCase(startid)) {
							mFriendModel.clear();
						}
						mFriendModel.addAll(models);
						// The whole accumulated list is fired, not only the page just parsed.
						fire(listener, "Friend_List", mFriendModel);

						break;
					default:
						handleOtherStatus(listener, status, json);
						break;
					}
				} catch (Exception e) {
					Log.e(getClass().getName(), e);
					fire(listener, "Pro_Error", "");
				}
			}
		}.execute();
	}

	/**
	 * 删除好友
	 * 
	 * @param listener
	 * @param friendid
	 */
	public void asyncDeleteFriend(final PropertyChangeListener listener,
			final String friendid) {
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				User user = App.getInstance().getUserService().getCurrentUser();
				String[] param = { "userid", user.mUserID, "tokenid",
						user.mTokenID, "friendid", friendid };
				return CarmayorSite.getInstance().httpPost(
						"http://www.server.example:8080/carmayors/commons/message/FriendList.hoyip?behavior=delfriend",
						param);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// optInt yields 0 when status is missing, so such a reply goes to
					// handleOtherStatus instead of throwing.
					int status = json.optInt("status");
					switch (status) {
					case 1:
						// Fires with an empty payload; the cached friend list under
						// Data_FriendList is not changed here.
						fire(listener, "Delete_Friend", "");
						break;

					default:
						handleOtherStatus(listener, status, json);
						break;
					}
				} catch (Exception e) {
					Log.e(getClass().getName(), e);
					fire(listener, "Pro_Error", "");
				}
			}
		}.execute();
	}

	/**
	 * 添加好友
	 * 
	 * @param listener
	 * @param friendusernamehx
	 */
	public void asyncAddFriend(final PropertyChangeListener listener,
			final String friendusernamehx) {
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				User user = App.getInstance().getUserService().getCurrentUser();
				// The friend is named by friendusernamehx, not by a friend id as in
				// asyncDeleteFriend.
				String[] parm = { "userid", user.mUserID, "tokenid",
						user.mTokenID, "friendusernamehx", friendusernamehx };
				return CarmayorSite.getInstance().httpPost(
						"http://www.server.example:8080/carmayors/commons/message/FriendList.hoyip?behavior=addfriend",
						parm);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status) {
					case 1:
						// Fires with an empty payload; the cached friend list is left as it is.
						fire(listener, "Add_Friend_Success", "");
						break;
					default:
						handleOtherStatus(listener, status, json);
						break;
					}
				} catch (Exception e) {
					Log.e(getClass().getName(), e);
					fire(listener, "Pro_Error", "");
				}
			}
		}.execute();
	}

	/**
	 * 车友提问列表
	 * 
	 * @param listener
	 */
	public void asyncGetCarMateTopic(final PropertyChangeListener listener,
			final String topictype, final String keyword, final String startid) {
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				final String offset = "10";

				User user = App.getInstance().getUserService().getCurrentUser();
				// keyword and startid are sent as given by the caller; startid also decides below
				// whether the cache is cleared.
				String param[] = { "topictype", topictype, "keyword", keyword,
						"startid", startid, "offset", offset, "userid",
						user.mUserID, "tokenid", user.mTokenID };
				return CarmayorSite
						.getInstance()
						.httpPost(
								"http://www.server.example:8080/carmayors/commons/message/TopicInfo.hoyip?behavior=getInfoLists",
								param);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status) {
					case 1:
						// optJSONArray returns null when data is missing, so array.length() throws
						// and the reply ends as Pro_Error.
						JSONArray array = json.optJSONArray("data");
						List<CarMateModel> data = new ArrayList<CarMateModel>(
								array.length());
						for (int i = 0; i < array.length(); i++) {
							json = array.getJSONObject(i);
							CarMateModel model = new CarMateModel();
							model.mTime = json.optString("createtime");
							model.mCity = json.optString("cityname");
							model.mID = json.optString("carmatetopicid");
							model.mProvince = json.optString("province");
							model.mTitle = json.optString("topictitle");
							model.mNickName = json.optString("nickname");
							model.mZanCount = json.optInt("topiczan");
							model.mCommentCount = json.optInt("topiccomnum");
							model.mIsGood = json.optInt("topicisgood");// 是否精华提问
							model.mAvator = json.optString("avator");
							// Line breaks are normalised in this order: "\r\r" first, then "\r\n",
							// then any lone "\r"; for example "a\r\nb" becomes "a\nb" and
							// "x\r\r\ry" becomes "x\n\ry" and then "x\n\ny".
							model.mContent = json
									.optString("topiccontent").replace("\r\r","\n").replace("\r\n", "\n")
									.replace("\r", "\n");
							model.mBrandUrl = json.optString("probrandimg");
							// topicimgarr must be an array on every topic; a missing one makes
							// images.length() throw and the whole page fails.
							JSONArray images = json.optJSONArray("topicimgarr");
							model.mImages = new ArrayList<String>(
									images.length());
							for (int j = 0; j < images.length(); j++) {
								model.mImages.add(images.optString(j));
							}
							JSONArray praise = json
									.optJSONArray("praise");
							// Avatars are kept in server order here, whereas the detail call below
							// reverses them.
							model.mPraiseAvatar = new ArrayList<String>(
									praise.length());
							for (int j = 0; j < praise.length(); j++) {
								model.mPraiseAvatar.add(praise.optString(j));
							}
							data.add(model);
						}
						DataCacheService service = App.getInstance()
								.getService("DataCache_Service",
										DataCacheService.class);
						// Unchecked cast of the shared topic list; the same append-or-reset rule
						// as the friend list applies.
						List<CarMateModel> cache = (List<CarMateModel>) service
								.get("Data_CarMateList");
						if (cache == null) {
							cache = new ArrayList<CarMateModel>();
							service.put("Data_CarMateList", cache);
						}
						if ("0".equalsIgnoreCase(startid)) {
							cache.clear();
						}
						cache.addAll(data);
						// Fires the accumulated topic list held in the cache.
						fire(listener, "Pro_CarMateList", cache);
					default:
						break;
					}

					handleOtherStatus(listener, status, json);
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}
		}.execute();
	}

	/**
	 * 显示提问详情
	 * 
	 * @param listener
	 * @param topicid
	 */
	public void asyncGetCarMateTopicDetail(
			final PropertyChangeListener listener, final String topicid) {
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				User user = App.getInstance().getUserService().getCurrentUser();
				// Only the topic id and the user's credentials are sent; the reply is a single
				// object, not a page.
				String[] param = { "topicid", topicid, "userid", user.mUserID,
						"tokenid", user.mTokenID };
				return CarmayorSite
						.getInstance()
						.httpPost(
								"http://www.server.example:8080/carmayors/commons/message/TopicInfo.hoyip?behavior=getDetails",
								param);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status) {
					case 1:
						// optJSONObject returns null when data is missing, so the first optString
						// throws and the catch below handles it.
						JSONObject data = json.optJSONObject("data");
						CarMateModel model = new CarMateModel();
						model.mNickName = data.optString("nickname");
						model.mTime = data.optString("createtime");
						model.mUserID = data.optString("userid");
						model.mCity = data.optString("cityname");
						model.mID = data.optString("carmatetopicid");
						model.mProvince = data.optString("province");
						model.mTitle = data.optString("topictitle");
						model.mZanCount = data.optInt("topiczan");
						model.mCommentCount = data.optInt("topiccomnum");// 评论数目
						model.mIsGood = data.optInt("topicisgood");
						model.mAvator = data.optString("avator");
						// Uses the same line-break normalisation as the topic list, so text looks
						// the same in both views.
						model.mContent = data
								.optString("topiccontent").replace("\r\r", "\n").replace("\r\n", "\n").replace("\r", "\n");
						// isPraise is read as an int flag for the current user; it is absent from
						// the list call, so list models keep their default.
						model.mIsPraise = data.optInt("isPraise");// 是否已点赞
						model.mBrandUrl = data.optString("probrandimg");
						JSONArray images = data.optJSONArray("topicimgarr");
						model.mImages = new ArrayList<String>(images.length());
						for (int i = 0; i < images.length(); i++) {
							model.mImages.add(images.optString(i));
						}
						JSONArray praise = data.optJSONArray("praise");
						model.mPraiseAvatar = new ArrayList<String>(
								praise.length());
						// Praise avatars are added last to first: ["a","b","c"] from the server
						// becomes [c, b, a].
						for (int i = praise.length() - 1; i >= 0; i--) {
							model.mPraiseAvatar.add(praise.optString(i));
						}
						// Replaces any earlier detail cached under Data_CarMateDetail, so only the
						// last opened topic is kept.
						App.getInstance()
								.getService("DataCache_Service",
										DataCacheService.class)
								.put("Data_CarMateDetail", model);
						fire(listener, "Pro_CarMateDetail", model);
						break;
					default:
						handleOtherStatus(listener, status, json);
						break;
					}
				} catch (Exception e) {
					Log.e("", e);
					fire("Pro_Error", "");
				}
			}
		}.execute();
	}

	/**
	 * 车友提问评论列表
	 * 
	 * @param listener
	 * @param startid
	 */
	public void asyncGetCarMateTopicComment(
			final PropertyChangeListener listener, final String topicid,
			final String startid) {
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				final String offset = "10";
				User user = App.getInstance().getUserService().getCurrentUser();
				String[] param = { "topicid", topicid, "startid", startid,
						"offset", offset, "userid", user.mUserID, "tokenid",
						user.mTokenID };
				return CarmayorSite
						.getInstance()
						.httpPost(
								"http://www.server.example:8080/carmayors/commons/message/TopicInfo.hoyip?behavior=getComList",
								param);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status) {
					case 1:
						JSONArray data = json.optJSONArray("data");
						List<CarMateModel.CommentModel> models = new ArrayList<CarMateModel.CommentModel>(
								data.length());
						for (int i = 0; i < data.length(); i++) {
							// json is reused per element; a non-object element makes the next
							// optString throw and the page fails.
							json = data.optJSONObject(i);
							CarMateModel.CommentModel model = new CarMateModel.CommentModel();
							model.mReplyID = json.optString("topicreplyid");
							// Same three-step line-break normalisation as topic content.
							model.mContent = json.optString("trcontent")
									.replace("\r\r", "\n").replace("\r\n", "\n").replace("\r", "\n");
							model.mNickName = json.optString("nickname");
							model.mUserID = json.optString("userid");
							model.mCity = json.optString("cityname");
							model.mProvince = json.optString("province");
							model.mTime = json.optString("createtime");
							model.mBrandUrl = json.optString("probrandimg");
							model.mAvatar = json.optString("avator");
							// Starts empty so a comment with no usable images still carries a
							// non-null list.
							model.mImages = new ArrayList<String>();
							JSONArray image = json
									.optJSONArray("topicimgarr");
							for (int j = 0; j < image.length(); j++) {
								// Empty strings are skipped: ["", "a.jpg"] yields just ["a.jpg"].
								if (!TextUtils.isEmpty(image.getString(j))) {
									model.mImages.add(image.getString(j));
								}
							}
							models.add(model);
						}
						DataCacheService service = App.getInstance()
								.getService("DataCache_Service",
										DataCacheService.class);
						// Unchecked cast of the shared comment list; comments for every topic
						// share this one cache entry.
						List<CarMateModel.CommentModel> cache = (List<CarMateModel.CommentModel>) service
								.get("Data_CarMateComentList");
						if (cache == null) {
							cache = new ArrayList<CarMateModel.CommentModel>();
							service.put("Data_CarMateComentList",
									cache);
						}
						// Uses equals where the other calls use equalsIgnoreCase; for "0" both
						// give the same result.
						if ("0".equals(startid)) {
							cache.clear();
						}
						cache.addAll(models);
						// Fires the accumulated comment list, including earlier pages.
						fire(listener, "Pro_CarMate_CommentList",
								cache);
						break;
					default:
						handleOtherStatus(listener, status, json);
						break;
					}
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}
		}.execute();
	}

	/**
	 * 车友点赞
	 * 
	 * @param listener
	 * @param topicid
	 */
	public void asyncPutPraise(final PropertyChangeListener listener,
			final String topicid) {
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				User user = App.getInstance().getUserService().getCurrentUser();
				String[] param = { "topicid", topicid, "userid", user.mUserID,
						"tokenid", user.mTokenID };
				return CarmayorSite
						.getInstance()
						.httpPost(
								"http://www.server.example:8080/carmayors/commons/message/TopicInfo.hoyip?behavior=putPraise",
								param);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status) {
					case 1:
						// Forwards the server's msg text; the cached detail's isPraise and like
						// count are not updated here.
						fire(listener, "Pro_CarMate_Praise",
								json.optString("msg"));
						break;
					default:
						handleOtherStatus(listener, status, json);
						break;
					}
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}
		}.execute();
	}

	/**
	 * 车友提问评论
	 * 
	 * @param listener
	 * @param topicid
	 * @param content
	 * @param topicimgarr
	 */
	public void asyncPutComment(final PropertyChangeListener listener,
			final String topicid, final String content, final String topicimgarr) {
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				User user = App.getInstance().getUserService().getCurrentUser();
				// topicimgarr is passed on as a single string exactly as the caller built it; this
				// method does not split or check it.
				String[] param = { "topicid", topicid, "content", content,
						"topicimgarr", topicimgarr, "userid", user.mUserID,
						"tokenid", user.mTokenID };
				return CarmayorSite
						.getInstance()
						.httpPost(
								"http://www.server.example:8080/carmayors/commons/message/TopicInfo.hoyip?behavior=putComment",
								param);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status) {
					case 1:
						// Forwards the server's msg text; the cached comment list is not updated,
						// so callers reload it to show the new comment.
						fire(listener, "Pro_CarMate_Comment",
								json.optString("msg"));
						break;
					// A status of -1 is reported as Pro_Fail carrying the server's msg, through
					// the fire form that takes no listener.
					case -1:
						fire("Pro_Fail", json.optString("msg"));
						break;
					default:
						handleOtherStatus(listener, status, json);
						break;
					}
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}
		}.execute();
	}

	/**
	 * 活动资讯
	 * 
	 * @param listener
	 * @param protype
	 * @param brandid
	 * @param keyword
	 * @param startid
	 */
	public void asyncGetActivities(final PropertyChangeListener listener,
			final String protype, final String brandid, final String keyword,
			final String startid) {
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				final String offset = "10";
				User user = App.getInstance().getUserService().getCurrentUser();
				// protype and brandid are sent as given, next to keyword and startid for paging.
				String[] param = { "protype", protype, "brandid", brandid,
						"keyword", keyword, "startid", startid, "offset",
						offset, "userid", user.mUserID, "tokenid",
						user.mTokenID };
				return CarmayorSite
						.getInstance()
						.httpPost(
								"http://www.server.example:8080/carmayors/commons/message/ActivityInfo.hoyip?behavior=getInfoList",
								param);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status) {
					case 1:
						JSONArray array = json.optJSONArray("data");
						List<ActModel> data = new ArrayList<ActModel>(
								array.length());
						for (int i = 0; i < array.length(); i++) {
							// getJSONObject throws on a non-object element, which ends the whole
							// page as Pro_Error.
							json = array.getJSONObject(i);
							ActModel model = new ActModel();
							model.mTime = json.optString("createtime");
							model.mActID = json.optString("activityid");
							model.mActName = json.optString("activityname");
							model.mActType = json.optString("activitytype");
							model.mActContent = json.optString("content");
							model.mShare = json.optInt("sharetime");
							model.mIsTop = json.optInt("istop");
							model.mActImg = json.optString("activityimg");
							data.add(model);
						}
						DataCacheService service = App.getInstance()
								.getService("DataCache_Service",
										DataCacheService.class);
						// Unchecked cast of the shared activity list, reset when startid is "0".
						List<ActModel> cache = (List<ActModel>) service
								.get("Data_ActList");
						if (cache == null) {
							cache = new ArrayList<ActModel>();
							service.put("Data_ActList", cache);
						}
						if ("0".equalsIgnoreCase(startid)) {
							cache.clear();
						}
						cache.addAll(data);
						// A non-empty list is fired as Pro_ActList; an empty one with a keyword
						// fires Pro_No_More_Data with a message, and an empty one without a
						// keyword fires nothing.
						if (cache.size() > 0) {
							fire(listener, "Pro_ActList", cache);
						} else if (cache.size() <= 0
								&& !TextUtils.isEmpty(keyword)) {
							fire(listener, "Pro_No_More_Data", "没有搜索到相关的活动资讯");
						}
						break;
					default:
						handleOtherStatus(listener, status, json);
						break;
					}
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}
		}.execute();
	}

	/**
	 * 未读消息数
	 */
	public void asyncRefreshMsg() {
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				User user = App.getInstance().getUserService().getCurrentUser();
				// Uses the varargs form of httpPost, passing the name/value pairs directly instead
				// of in an array.
				return CarmayorSite.getInstance()
						.httpPost("http://www.server.example:8080/carmayors/commons/other/Setting.hoyip?behavior=getUnreadMount",
								"userid", user.mUserID, "tokenid",
								user.mTokenID);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status) {
					case 1:
						// A missing or empty data field is reported as 0 unread messages.
						if (!TextUtils.isEmpty(json.optString("data"))) {
							// When data is present but not a number, optInt falls back to 1; a
							// value of "5" gives 5.
							int data = json.optInt("data", 1);
							fire("Pro_UnreadMsg", data);
						} else {
							fire("Pro_UnreadMsg", 0);
						}
						break;

					default:
						handleOtherStatus(status, json);
						break;
					}
				} catch (Exception e) {
					Log.e("", e);
					fire("Pro_Error", "");
				}
			}
		}.execute();
	}

	/**
	 * 系统消息
	 * 
	 * @param listener
	 * @param startid
	 */
	public void asyncGetMsgList(final PropertyChangeListener listener,
			final String startid) {
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				final String offset = "10";
				User user = App.getInstance().getUserService().getCurrentUser();
				// Sends the paging start as start and the page size as pagesize, unlike the
				// startid and offset names used by the other paged calls.
				return CarmayorSite.getInstance().httpPost(
						"https://www.server.example/carmayor/chat/sysMessage",
						"start", startid, "pagesize", offset, "userid",
						user.mUserID, "tokenid", user.mTokenID);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					System.out.println("sabhjfghvhgf------------>>>>>>>message>>>>>>>" + result);
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status) {
					case 1:
						JSONArray data = json.optJSONArray("data");
						List<Map<String, String>> maps = new ArrayList<Map<String, String>>(
								data.length());
						// Each message becomes a map with keys time, content and msgid; a
						// non-object element makes optJSONObject return null and the next
						// optString throw.
						for (int i = 0; i < data.length(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("time", data.optJSONObject(i).optString(
									"createtime"));
							map.put("content", data.optJSONObject(i).optString(
									"message"));
							map.put("msgid", data.optJSONObject(i).optString(
									"sysmessageid"));
							maps.add(map);
						}
						DataCacheService service = App.getInstance()
								.getService("DataCache_Service",
										DataCacheService.class);
						// Unchecked cast of the shared message list; "0" clears it before the page
						// is appended.
						List<Map<String, String>> cache = (List<Map<String, String>>) service
								.get("Data_MsgList");
						if (cache == null) {
							cache = new ArrayList<Map<String, String>>();
							service.put("Data_MsgList", cache);
						}
						if ("0".equals(startid)) {
							cache.clear();
						}
						cache.addAll(maps);
						// Fires the accumulated message list under the generic Pro_Success name.
						fire(listener, "Pro_Success", cache);
						break;
					default:
						handleOtherStatus(listener, status, json);
						break;
					}

				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}
		}.execute();
	}

	/**
	 * 车友提问分类标签获取
	 * 
	 * @param listener
	 */
	public void asyncGetTopicType(final PropertyChangeListener listener) {
		new AsyncTaskEx() {
			@Override
			protected String handleTask(String... params) throws Exception {
				User user = App.getInstance().getUserService().getCurrentUser();
				return CarmayorSite
						.getInstance()
						.httpPost(
								"http://www.server.example:8080/carmayors/commons/message/TopicInfo.hoyip?behavior=getTopictype",
								"userid", user.mUserID, "tokenid",
								user.mTokenID);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status) {
					case 1:
						JSONArray data = json.optJSONArray("data");
						List<CarMateModel.TypeModel> models = new ArrayList<CarMateModel.TypeModel>(
								data.length());
						// A fixed entry with type id "0" is inserted first, so the list holds one
						// more item than the server sent.
						CarMateModel.TypeModel model = new CarMateModel.TypeModel();
						model.mTypeID = "0";
						model.mTypeName = "全部";
						models.add(model);
						for (int i = 0; i < data.length(); i++) {
							json = data.optJSONObject(i);
							CarMateModel.TypeModel model1 = new CarMateModel.TypeModel();
							model1.mTypeID = json.optString("typeid");
							model1.mTypeName = json.optString("typename");
							models.add(model1);
						}
						// The type list is not paged; each successful call replaces the cached
						// list as a whole.
						App.getInstance().getDataCacheService()
								.put("Data_CarMateType", models);
						// Fires the list with the fixed entry at index 0, ahead of the server's
						// types in their reply order.
						fire(listener, "Pro_CarMate_Topic_Type", models);
						break;
					default:
						handleOtherStatus(listener, status, json);
						break;
					}
				} catch (Exception e) {
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}
		}.execute();
	}
}
