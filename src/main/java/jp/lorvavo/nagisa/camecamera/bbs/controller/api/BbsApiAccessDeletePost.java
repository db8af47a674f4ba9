/*
 * Requests deletion of one post: the id given at construction is sent as the post_id parameter to
 * the delete path. A success reply carries nothing this class reads, so the listener is just told
 * that the call finished.
 */
package jp.lorvavo.nagisa.camecamera.bbs.controller.api;

import android.content.Context;

import java.util.HashMap;

import jp.lorvavo.nagisa.camecamera.bbs.controller.BbsApiAccesserBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投稿削除API
 */
public class BbsApiAccessDeletePost extends BbsApiAccesserBase {
    private String postId;

    public BbsApiAccessDeletePost(Context context, long postId) {
        super(context);

        // Kept as a String because the parameter map holds only string values, e.g. 42 becomes
        // "42".
        this.postId = String.valueOf(postId);
    }

    @Override
    protected String getApiUrlDirectory() {
        return "/posts/delete.json";
    }

    @Override
    protected void putParamsMap(HashMap<String, String> paramsMap) {
        paramsMap.put("post_id", postId);
    }

    @Override
    protected void onApiResponse(JSONObject data) throws JSONException {
        if (responseListener != null) {
            // The reply body is ignored; null tells the listener only that the deletion went
            // through.
            responseListener.onResponse(null);
        }
    }
}
