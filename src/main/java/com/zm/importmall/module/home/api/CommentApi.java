/*
 * Sends like toggles and new comments to the server through HttpClient and turns the reply JSON
 * into CommentEntity objects. Each result goes back through a small callback interface. Likes
 * report only success or failure. Both comment methods parse the returned "data" object with
 * identical code into one CommentEntity plus at most one level of child replies. The image variant
 * first compresses the picture with Luban on the calling thread, then posts a multipart form
 * instead of a plain one. The like request also reads the current user id from UserStorage at call
 * time.
 */
package com.zm.importmall.module.home.api;

import okhttp3.RequestBody;
import okhttp3.FormBody;
import okhttp3.MultipartBody;

import android.text.TextUtils;

import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.auxiliary.http.HttpClient;
import com.zm.importmall.auxiliary.utils.DateJsonUtils;
import com.zm.importmall.auxiliary.utils.ImageMediaTypes;
import com.zm.importmall.entrance.ApplicationEntrance;
import com.zm.importmall.module.home.entity.CommentEntity;
import com.zm.importmall.module.user.session.UserStorage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;

/**
 * 评论,点赞API
 */

public class CommentApi {

    /**
     * A null or empty topicId means the like targets a reply, sent as replyId. Otherwise only
     * topicId is sent and replyId is ignored. The type value is passed through unchanged.
     */
    public static void changeLikeState(String topicId, String replyId, int type, final int whichLevel, final ActionCallback callback) {
        FormBody body = null;
        // TextUtils.isEmpty treats null and "" the same, whereas the comment methods below test
        // only for null.
        if (TextUtils.isEmpty(topicId)) {
            body = new FormBody.Builder()
                    .add("replyId", "" + replyId)
                    .add("type", "" + type)
                    .add("userId", "" + UserStorage.loadUser().userId)
                    .build();
        } else {
            body = new FormBody.Builder()
                    .add("topicId", "" + topicId)
                    .add("type", "" + type)
                    .add("userId", "" + UserStorage.loadUser().userId)
                    .build();
        }

        // The response body is never read. Any success maps to onSuccess() and any error to
        // onFailure(), and the server's error code and message are dropped.
        HttpClient.getInstance().post(ApiUrls.TOPIC_LIKE_URL, body, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                callback.onFailure();
            }
        }, false);
    }

    /**
     * Posts a text comment. A null topicId makes it a reply to another reply, identified by
     * replyId. A null replyId makes it a comment on a topic. The server's echo of the new comment
     * is parsed and passed to callback.onSuccess.
     */
    public static void sendComment(String topicId, String replyId, String content, final CommentCallback callback) {
        FormBody body = null;
        if (topicId == null) {
            body = new FormBody.Builder()
                    .add("replyId", "" + replyId)
                    .add("content", "" + content)
                    .build();
        } else if (replyId == null) {
            body = new FormBody.Builder()
                    .add("topicId", "" + topicId)
                    .add("content", "" + content)
                    .build();
        }
        HttpClient.getInstance().post(ApiUrls.TOPIC_REPLY_URL, body, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // getJSONObject throws JSONException when "data" is missing or is not an
                    // object, so that case ends in the catch and the fixed parse-error message.
                    JSONObject data = object.getJSONObject("data");

                    if (data != null) {
                        CommentEntity commentItem = new CommentEntity();
                        commentItem.topicId = DateJsonUtils.optLong(data, "topicId");
                        // The reply id is read from the key "replayId" as the server sends it.
                        commentItem.replyerId = DateJsonUtils.optLong(data, "replayId");
                        commentItem.likeNum = DateJsonUtils.optInt(data, "likeNum");
                        commentItem.replyerName = DateJsonUtils.optString(data, "userName");
                        commentItem.content = DateJsonUtils.optString(data, "content");
                        commentItem.avatarPic = DateJsonUtils.optString(data, "avatarPic");
                        commentItem.beforeTime = DateJsonUtils.optString(data, "beforeTime");
                        commentItem.createTime = DateJsonUtils.optString(data, "createTime");
                        commentItem.picture = DateJsonUtils.optString(data, "picture");
                        commentItem.isLiked = DateJsonUtils.optInt(data, "isLiked");
                        // isNull is true both for a missing "list" key and for a JSON null, so
                        // either case leaves commentItem.list null.
                        boolean isListNull = data.isNull("list");
                        if (isListNull == false) {
                            JSONArray children = data.getJSONArray("list");
                            int size = children.length();

                            // An empty array also leaves list null rather than empty, so readers
                            // of list must check for null. Children are parsed one level deep and
                            // get no picture or nested list.
                            if (size > 0) {
                                commentItem.list = new ArrayList<>();
                                for (int i = 0; i < children.length(); i++) {
                                    JSONObject child = children.getJSONObject(i);

                                    CommentEntity childItem = new CommentEntity();
                                    childItem.topicId = DateJsonUtils.optLong(child, "topicId");
                                    childItem.replyerId = DateJsonUtils.optLong(child, "replayId");
                                    childItem.likeNum = DateJsonUtils.optInt(child, "likeNum");
                                    childItem.replyerName = DateJsonUtils.optString(child, "userName");
                                    childItem.content = DateJsonUtils.optString(child, "content");
                                    childItem.avatarPic = DateJsonUtils.optString(child, "avatarPic");
                                    childItem.beforeTime = DateJsonUtils.optString(child, "beforeTime");
                                    childItem.createTime = DateJsonUtils.optString(child, "createTime");
                                    childItem.isLiked = DateJsonUtils.optInt(child, "isLiked");
                                    commentItem.list.add(childItem);
                                }
                            }
                        }
                        // Returning here keeps the parse-error call below from firing after a
                        // successful delivery.
                        callback.onSuccess(commentItem);
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached only after a JSONException. It calls this ResultCallback's own onError,
                // which forwards the fixed message to callback.onError with an empty error code.
                onError("", "解析回复数据出错");
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                callback.onError(errorMessage);
            }
        }, false);
    }

    /**
     * Same as sendComment but multipart. The image is attached only in the topic branch (replyId
     * null), so imgPath is ignored when replying to a reply. A null or empty imgPath sends the
     * comment without an "img" part.
     */
    public static void sendCommentWithImage(String topicId, String replyId, String content, String imgPath, final CommentCallback callback) {

        MultipartBody.Builder multipBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        if (topicId == null) {
            multipBuilder.addFormDataPart("replyId", "" + replyId).addFormDataPart("content", "" + content);
        } else if (replyId == null) {
            multipBuilder.addFormDataPart("topicId", "" + topicId)
                    .addFormDataPart("content", "" + content);
            // Luban's get() compresses synchronously on the calling thread. ignoreBy(100) leaves
            // files under 100 KB uncompressed.
            if (!TextUtils.isEmpty(imgPath)) {
                File file = null;
                try {
                    // 压缩图片后再上传
                    file = Luban.with(ApplicationEntrance.getContext())
                            .ignoreBy(100)
                            .get(imgPath);

                    // The part is named "img" and uses the compressed file's own name as its
                    // filename.
                    multipBuilder.addFormDataPart("img",
                            file.getName(),
                            RequestBody.create(ImageMediaTypes.IMAGE_PNG, file));
                } catch (IOException e) {
                    e.printStackTrace();
                    // Without its image the comment is not sent.
                    callback.onError("图片压缩失败");
                    return;
                }
            }
        }
        // postBody is used here because the body is a MultipartBody rather than a FormBody.
        HttpClient.getInstance().postBody(ApiUrls.TOPIC_REPLY_IMG_URL, multipBuilder.build(), new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                // This parsing duplicates sendComment's, so a change to the response format must
                // be made in both places.
                try {
                    JSONObject object = new JSONObject(result);
                    JSONObject data = object.getJSONObject("data");

                    if (data != null) {
                        CommentEntity commentItem = new CommentEntity();
                        commentItem.topicId = DateJsonUtils.optLong(data, "topicId");
                        commentItem.replyerId = DateJsonUtils.optLong(data, "replayId");
                        commentItem.likeNum = DateJsonUtils.optInt(data, "likeNum");
                        commentItem.replyerName = DateJsonUtils.optString(data, "userName");
                        commentItem.content = DateJsonUtils.optString(data, "content");
                        commentItem.avatarPic = DateJsonUtils.optString(data, "avatarPic");
                        commentItem.beforeTime = DateJsonUtils.optString(data, "beforeTime");
                        commentItem.createTime = DateJsonUtils.optString(data, "createTime");
                        commentItem.picture = DateJsonUtils.optString(data, "picture");
                        commentItem.isLiked = DateJsonUtils.optInt(data, "isLiked");
                        boolean isListNull = data.isNull("list");
                        if (isListNull == false) {
                            JSONArray children = data.getJSONArray("list");
                            int size = children.length();

                            if (size > 0) {
                                commentItem.list = new ArrayList<>();
                                for (int i = 0; i < children.length(); i++) {
                                    JSONObject child = children.getJSONObject(i);

                                    CommentEntity childItem = new CommentEntity();
                                    childItem.topicId = DateJsonUtils.optLong(child, "topicId");
                                    childItem.replyerId = DateJsonUtils.optLong(child, "replayId");
                                    childItem.likeNum = DateJsonUtils.optInt(child, "likeNum");
                                    childItem.replyerName = DateJsonUtils.optString(child, "userName");
                                    childItem.content = DateJsonUtils.optString(child, "content");
                                    childItem.avatarPic = DateJsonUtils.optString(child, "avatarPic");
                                    childItem.beforeTime = DateJsonUtils.optString(child, "beforeTime");
                                    childItem.createTime = DateJsonUtils.optString(child, "createTime");
                                    childItem.isLiked = DateJsonUtils.optInt(child, "isLiked");
                                    commentItem.list.add(childItem);
                                }
                            }
                        }
                        callback.onSuccess(commentItem);
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // As in sendComment, only a JSONException reaches this line. The caller sees the
                // fixed message.
                onError("", "解析回复数据出错");
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                callback.onError(errorMessage);
            }
        }, false);
    }


    /**
     * Outcome-only callback for changeLikeState. It carries no data from the response.
     */
    public interface ActionCallback {

        void onSuccess();

        void onFailure();
    }


    /**
     * Result of either comment method. onSuccess gets the parsed new comment. onError gets the
     * server's message or the fixed parse-error text.
     */
    public interface CommentCallback {

        void onSuccess(CommentEntity commentItem);

        void onError(String message);
    }
}
