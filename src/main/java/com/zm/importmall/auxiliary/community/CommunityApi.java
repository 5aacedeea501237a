/*
 * Wraps the community endpoints: news feeds, topic detail and photos, publishing, likes, liker
 * avatars and comment threads. Each request method fills an OkHttp form or multipart body, posts
 * it through the HttpClient singleton, and turns the JSON "data" field into entities inside an
 * anonymous ResultCallback. The results go to one of the four callback interfaces below. Parse
 * failures inside onSuccess are sent to that ResultCallback's own onError with an empty code, so
 * callers get network and parse errors through the same onFailure. The logged-in user from
 * UserStorage is the only shared state read, and publishTopic alone uses a new thread, compressing
 * images before uploadTopic sends them.
 */
package com.zm.importmall.auxiliary.community;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.auxiliary.http.HttpClient;
import com.zm.importmall.auxiliary.http.HttpClient.ResultCallback;
import com.zm.importmall.auxiliary.utils.DateJsonUtils;
import com.zm.importmall.auxiliary.utils.ImageMediaTypes;
import com.zm.importmall.entrance.ApplicationEntrance;
import com.zm.importmall.module.discovery.entity.NewsThing;
import com.zm.importmall.module.home.entity.CommentEntity;
import com.zm.importmall.module.home.entity.HomeCommunityEntity;
import com.zm.importmall.module.user.session.UserStorage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;

public class CommunityApi {

	/**
	 * Receives comment threads from getCommentList; a top-level entry may carry its nested replies
	 * in its list field.
	 */
	public interface CommentListCallback {
		void onSuccess(List<CommentEntity> entities);
		
		void onFailure(String error);
	}
	
	/**
	 * Shared by the feed, publish and like calls; publishTopic and sendLike report success with a
	 * null list, so only getNewsList delivers data through it.
	 */
	public interface NewsListCallback {
		void onSuccess(List<NewsThing>list);
		
		void onFailure(String error);
	}
	
	/**
	 * Returns plain URL strings, used both for topic photos and for liker avatars.
	 */
	public interface ImageListCallback {
		void onSuccess(List<String> list);
		
		void onFailure(String msg);
	}
	
	/**
	 * Delivers the single topic parsed by getTopicDetail.
	 */
	public interface TopicDetailCallback {
		void onSuccess(HomeCommunityEntity entity);
		
		void onFailure(String error);
	}
	
	/**
	 * 获取新鲜事列表()
	 * @param type
	 * @param pageIndex
	 * @param pageSize
	 * @param callback
	 */
	public static void getNewsList(int type, int pageIndex, int pageSize, final NewsListCallback callback){
		//param
		FormBody.Builder requestBodyBuilder = new FormBody.Builder();
		// The page is turned into row offsets: the start row goes out as pageIndex and the end row
		// as pageSize. For example, pageIndex 2 with pageSize 10 sends 10 and 20.
		requestBodyBuilder.add("pageIndex", pageIndex * pageSize - pageSize + "");
		requestBodyBuilder.add("pageSize", pageIndex * pageSize + "");
		// Because of this login check, anonymous visitors get the feed without a loginUserId
		// field.
		if (UserStorage.isLoggedIn(ApplicationEntrance.getContext())) {
			requestBodyBuilder.add("loginUserId", UserStorage.loadUser().userId + "");
		}
		// API
		String api = ApiUrls.HOTTEST_TOPIC_URL;
		// Type 1 picks the activity feed, 2 the celebrity feed and 3 the newest feed; any other
		// value, including 0, keeps the hottest feed.
		if (type == 1) {
			api = ApiUrls.ACTIVITY_TOPIC_URL;
		}else if (type == 2) {
			api = ApiUrls.CELEBRITY_TOPIC_URL;
		}else if (type == 3) {			
			api = ApiUrls.NEWEST_TOPIC_URL;
		}
		HttpClient.getInstance().post(api, requestBodyBuilder.build(), new ResultCallback() {

			@Override
			public void onSuccess(String response) {
				try {
					// A response with no "data" array makes getJSONArray throw JSONException,
					// which the catch below turns into a failure.
					JSONObject json = new JSONObject(response);
					JSONArray jsonArray = json.getJSONArray("data");
					if (jsonArray != null) {
						List<NewsThing> list = new ArrayList<>();
						// Items keep the server order. An element that is not a JSON object
						// throws, which fails the whole list rather than skipping that item.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							NewsThing news = new NewsThing();
							news.content = DateJsonUtils.optString(obj, "content");
							news.likeNum = DateJsonUtils.optInt(obj, "likeNum");
							news.picture = DateJsonUtils.optString(obj, "picture");
							news.replyNum = DateJsonUtils.optInt(obj, "replyNum");
							news.topicId = DateJsonUtils.optLong(obj, "topicId");
							news.avatarPic = DateJsonUtils.optString(obj, "avatarPic");
							news.userName = DateJsonUtils.optString(obj, "userName");
							news.isLiked = DateJsonUtils.optInt(obj, "isLiked");
							news.title = DateJsonUtils.optString(obj, "title");
							news.brief = DateJsonUtils.optString(obj, "brief");
							news.beforeTime = DateJsonUtils.optString(obj, "beforeTime");
							news.schoolName = DateJsonUtils.optString(obj, "schoolName");
							news.type = DateJsonUtils.optInt(obj, "type");
							list.add(news);
						}
						if (callback != null) {
							callback.onSuccess(list);
						}
					}else {
						// Going through this callback's own onError means the caller receives the
						// message via onFailure with an empty error code.
						onError("", "解析新鲜事数据错误");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onError("", "解析新鲜事数据错误");
				}
			}

			@Override
			public void onError(String errorCode, String errorMsg) {
				if (callback != null) {
					callback.onFailure(errorMsg);
				}
			}
		});
	}

	/**
	 * 查找话题详情
	 * @param topicId
	 * @param callback
	 */
	public static void getTopicDetail(String topicId, final TopicDetailCallback callback){
		FormBody.Builder requestBodyBuilder = new FormBody.Builder();
		requestBodyBuilder.add("topicId", topicId + "");
		requestBodyBuilder.add("loginUserId", UserStorage.loadUser().userId + "");
		HttpClient.getInstance().post(ApiUrls.TOPIC_EXT_INFO_URL, requestBodyBuilder.build(), new ResultCallback() {

			@Override
			public void onSuccess(String response) {
				try{
					JSONObject json = new JSONObject(response);
					// Here data is a single object, not an array. The server keys isLiked,
					// userName, beforeTime and avatarPic are stored under the entity fields
					// isMyLike, posterName, postTime and posterAvatarPic.
					JSONObject obj = json.getJSONObject("data");
					if (obj != null) {
						HomeCommunityEntity entity = new HomeCommunityEntity();
						entity.topicId = DateJsonUtils.optLong(obj, "topicId");
						entity.replyNum = DateJsonUtils.optInt(obj, "replyNum");
						entity.posterId = DateJsonUtils.optInt(obj, "posterId");
						entity.likeNum = DateJsonUtils.optInt(obj, "likeNum");
						entity.isMyLike = DateJsonUtils.optInt(obj, "isLiked");
						entity.posterName = DateJsonUtils.optString(obj, "userName");
						entity.schoolName = DateJsonUtils.optString(obj, "schoolName");
						entity.postTime = DateJsonUtils.optString(obj, "beforeTime");
						entity.posterAvatarPic = DateJsonUtils.optString(obj, "avatarPic");
						entity.content = DateJsonUtils.optString(obj, "content");
						entity.type = DateJsonUtils.optInt(obj, "type");
						// This method calls callback without a null check, both here and in
						// onError, so callers must pass one.
						callback.onSuccess(entity);
					}else {
						onError("", "解析主题详情错误");
					}
				}catch(JSONException ex){
					ex.printStackTrace();
					onError("", "解析主题详情错误");
				}
			}

			@Override
			public void onError(String errorCode, String errorMsg) {
				callback.onFailure(errorMsg);
			}
		});
	}


	/**
	 * 话题的照片
	 * @param topicId
	 * @param callback
	 */
	public static void getTopicImages(String topicId, final ImageListCallback callback){
		FormBody.Builder requestBodyBuilder = new FormBody.Builder();
		requestBodyBuilder.add("topicId", topicId + "");
		HttpClient.getInstance().post(ApiUrls.TOPIC_PHOTOS_URL, requestBodyBuilder.build(), new ResultCallback() {

			@Override
			public void onSuccess(String response) {
				try{
					JSONObject json = new JSONObject(response);
					JSONArray arry = json.getJSONArray("data");
					if (arry != null) {
						List<String> list = new ArrayList<>();
						for (int i = 0; i < arry.length(); i++) {
							JSONObject obj = arry.getJSONObject(i);
							String iUrl = DateJsonUtils.optString(obj, "picture");
							// Entries whose picture is empty or missing are dropped, so the
							// returned list can be shorter than the data array, or empty.
							if(!TextUtils.isEmpty(iUrl)){
								list.add(iUrl);
							}
						}
						if (callback != null) {
							callback.onSuccess(list);
						}
					}else {
						onError("", "查找图片错误");
					}
				}catch (JSONException ex) {
					ex.printStackTrace();
					onError("", "查找图片错误");
				}
			}

			@Override
			public void onError(String errorCode, String errorMsg) {
				if (callback != null) {
					callback.onFailure(errorMsg);
				}
			}
		});
	}
	/**
	 * 发表新话题
	 * @param content
	 * @param userId
	 * @param imagePaths
	 * @param callback
	 */
	public static void publishTopic(final String content, final String userId, final List<String> imagePaths, final NewsListCallback callback){
		// Compression runs on a new thread, and uploadTopic is also started from that thread; only
		// the compression-failure report is posted back to the main looper.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// 压缩
				List<File> images = new ArrayList<>();
				try {
					// Luban compresses each path into a File and skips images under the ignoreBy
					// threshold of 100 kilobytes. The returned list is exactly what uploadTopic
					// sends.
					images = Luban.with(ApplicationEntrance.getContext()).load(imagePaths)
							.ignoreBy(100).get();
					// 上传
					uploadTopic(content, userId, images, callback);
				} catch (IOException e) {
					e.printStackTrace();
					// 压缩失败也要告诉调用方，回到主线程
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onFailure("图片压缩失败");
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 上传话题
	 * @param content
	 * @param userId
	 * @param images
	 * @param callback
	 */
	private static void uploadTopic(String content, String userId, List<File> images, final NewsListCallback callback){
		// The text fields go first, then one part per file. Every file part uses the same field
		// name "imgs", so the server receives the images as a repeated field.
		MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("userId", userId + "")
				.addFormDataPart("content", content + "");
		// An empty images list still posts, carrying only userId and content.
		for(int i = 0;i < images.size();i++){
			File f = images.get(i);
			// Each part is named after its compressed file and labelled with
			// ImageMediaTypes.IMAGE_PNG.
			requestBodyBuilder.addFormDataPart("imgs", f.getName(), RequestBody.create(ImageMediaTypes.IMAGE_PNG, f));
		}
		// postBody takes an extra flag, passed here as false. The response body is ignored, and
		// success is signalled with a null list.
		HttpClient.getInstance().postBody(ApiUrls.SAVE_TOPIC_URL, requestBodyBuilder.build(), new ResultCallback() {

			@Override
			public void onSuccess(String response) {
				if (callback != null) {
					callback.onSuccess(null);
				}
			}

			@Override
			public void onError(String errorCode, String errorMsg) {
				if (callback != null) {
					callback.onFailure(errorMsg);
				}
			}
		}, false);
	}

	/**
	 * 点赞
	 * @param resourceType 回复点赞，话题点赞--1是话题点赞，2是回复点赞
	 * @param type
	 * @param resourceId 点赞资源id
	 */
	public static void sendLike(int resourceType, int type, String resourceId, final NewsListCallback callback){
		FormBody.Builder requestBodyBuilder = new FormBody.Builder();
		requestBodyBuilder.add("type", type + "");
		requestBodyBuilder.add("userId", UserStorage.loadUser().userId + "");
		// A resourceType of 1 sends the id as topicId and 2 sends it as replyId. Any other value
		// sends neither, only type and userId.
		if (resourceType == 1) {
			requestBodyBuilder.add("topicId", resourceId + "");
		}else if (resourceType == 2) {
			requestBodyBuilder.add("replyId", resourceId + "");
		}
		HttpClient.getInstance().post(ApiUrls.TOPIC_LIKE_ACTION_URL, requestBodyBuilder.build(), new ResultCallback() {

			@Override
			public void onSuccess(String response) {
				if (callback != null) {
					callback.onSuccess(null);
				}
			}

			@Override
			public void onError(String errorCode, String errorMsg) {
				if (callback != null) {
					callback.onFailure(errorMsg);
				}
			}
		});
	}

	/**
	 * 查找 点赞人头像
	 * @param topicId
	 * @param page
	 * @param callback
	 */
	public static void getLikeUsers(String topicId, int page, final ImageListCallback callback){
		FormBody.Builder requestBodyBuilder = new FormBody.Builder();
		requestBodyBuilder.add("topicId", topicId + "");
		// Callers pass 1-based pages but the server gets a 0-based index, so page 1 sends 0. The
		// page size is fixed at 100 avatars.
		requestBodyBuilder.add("pageIndex", page - 1 + "");
		requestBodyBuilder.add("pageSize", "100");
		HttpClient.getInstance().post(ApiUrls.TOPIC_LIKERS_URL, requestBodyBuilder.build(), new ResultCallback() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// The likers sit under data.list, one level deeper than the arrays in the
					// other list calls.
					JSONObject object = json.getJSONObject("data");
					JSONArray array = object.getJSONArray("list");
					if (array != null) {
						List<String> forImages = new ArrayList<>();
						for (int i = 0; i < array.length(); i++) {
							// In org.json, JSONObject.NULL equals null, so this test skips JSON
							// null entries instead of failing on getJSONObject.
							if (!array.get(i).equals(null)) {
								JSONObject obj = array.getJSONObject(i);
								String url = DateJsonUtils.optString(obj, "avatarPic");
								forImages.add(url);
							}
						}
						if (callback != null) {
							callback.onSuccess(forImages);
						}
					}else {
						onError("", "解析点赞人失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onError("", "解析点赞人失败");
				}
			}

			@Override
			public void onError(String errorCode, String errorMsg) {
				if (callback != null) {
					callback.onFailure(errorMsg);
				}
			}
		});
	}

	/**
	 * 查找评论
	 * @param topicId
	 * @param replyId
	 * @param page
	 * @param callback
	 */
	public static void getCommentList(String topicId, String replyId, int page, final CommentListCallback callback){
		FormBody.Builder requestBodyBuilder = new FormBody.Builder();
		requestBodyBuilder.add("loginUserId", UserStorage.loadUser().userId + "");
		// Pages hold ten comments and are sent as start and end offsets, so page 3 sends pageIndex
		// 20 and pageSize 30.
		requestBodyBuilder.add("pageIndex", page * 10 - 10 + "");
		requestBodyBuilder.add("pageSize", page * 10 + "");
		// Either id may be null, and is then left out of the form; the replyId goes out under the
		// name parentId.
		if (topicId != null) {
			requestBodyBuilder.add("topicId", topicId + "");
		}
		if (replyId != null) {
			requestBodyBuilder.add("parentId", replyId + "");
		}
		HttpClient.getInstance().post(ApiUrls.TOPIC_REPLIES_URL, requestBodyBuilder.build(), new ResultCallback() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					JSONArray array = json.getJSONArray("data");
					if (array != null) {
						List<CommentEntity> entities = new ArrayList<>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							CommentEntity entity = new CommentEntity();
							entity.topicId = DateJsonUtils.optLong(obj, "topicId");
							// The server key is spelled replayId and is read exactly so into
							// replyerId, both here and for nested replies.
							entity.replyerId = DateJsonUtils.optLong(obj, "replayId");
							entity.likeNum = DateJsonUtils.optInt(obj, "likeNum");
							entity.replyerName = DateJsonUtils.optString(obj, "userName");
							entity.content = DateJsonUtils.optString(obj, "content");
							entity.avatarPic = DateJsonUtils.optString(obj, "avatarPic");
							entity.beforeTime = DateJsonUtils.optString(obj, "beforeTime");
							entity.createTime = DateJsonUtils.optString(obj, "createTime");
							entity.picture = DateJsonUtils.optString(obj, "picture");
							entity.isLiked = DateJsonUtils.optInt(obj, "isLiked");
							// Nested replies are built only when list is present, non-null and
							// non-empty; otherwise entity.list keeps whatever CommentEntity starts
							// with.
							if (!obj.isNull("list")) {
								JSONArray listArr = obj.getJSONArray("list");
								if (listArr.length() > 0) {
									entity.list = new ArrayList<>();
									for (int j = 0; j < listArr.length(); j++) {
										// Nested replies copy the same fields as top-level
										// comments except picture. Their own list is never filled,
										// so nesting stops at one level.
										JSONObject jo = listArr.getJSONObject(j);
										CommentEntity listEnt = new CommentEntity();
										listEnt.topicId = DateJsonUtils.optLong(jo, "topicId");
										listEnt.replyerId = DateJsonUtils.optLong(jo, "replayId");
										listEnt.likeNum = DateJsonUtils.optInt(jo, "likeNum");
										listEnt.replyerName = DateJsonUtils.optString(jo, "userName");
										listEnt.content = DateJsonUtils.optString(jo, "content");
										listEnt.avatarPic = DateJsonUtils.optString(jo, "avatarPic");
										listEnt.beforeTime = DateJsonUtils.optString(jo, "beforeTime");
										listEnt.createTime = DateJsonUtils.optString(jo, "createTime");
										listEnt.isLiked = DateJsonUtils.optInt(jo, "isLiked");
										entity.list.add(listEnt);
									}
								}
							}
							entities.add(entity);
						}
						// Neither this call nor the one in onError checks callback for null, so
						// getCommentList needs a non-null callback.
						callback.onSuccess(entities);
					}else {
						onError("", "解析评论失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onError("", "解析评论失败");
				}
			}

			@Override
			public void onError(String errorCode, String errorMsg) {
				callback.onFailure(errorMsg);
			}
		});
	}
}
