/*
 * Sends a rating for one post. setPostId and setRating must be called before the request, since
 * putParamsMap reads both fields. The reply is ignored.
 */
package jp.lorvavo.nagisa.camecamera.bbs.controller.api;

import android.content.Context;

import java.util.HashMap;

import jp.lorvavo.nagisa.camecamera.bbs.controller.BbsApiAccesserBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 評価API
 */
public class BbsApiAccessRating extends BbsApiAccesserBase {
    /**
     * Null until setPostId is called; stored as text for the parameter map.
     */
    private String postId;
    private float rating;

    public BbsApiAccessRating(Context context) {
        super(context);
    }

    @Override
    protected String getApiUrlDirectory() {
        return "/ratings/send.json";
    }

    @Override
    protected void putParamsMap(HashMap<String, String> paramsMap) {
        paramsMap.put("post_id", this.postId);
        // The cast drops the fraction toward zero, so 3.7 is sent as "3".
        paramsMap.put("value", String.valueOf((int)this.rating));
    }

    @Override
    protected void onApiResponse(JSONObject data) throws JSONException {
        // json未定義
        // 何もしない
    }

    public void setPostId(long postId) {
        this.postId = String.valueOf(postId);
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

}
