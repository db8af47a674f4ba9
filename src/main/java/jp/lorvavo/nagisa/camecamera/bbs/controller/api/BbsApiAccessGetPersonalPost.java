/*
 * Fetches one page of posts made by one user. The user id starts as the one saved in preferences
 * and can be replaced with setUserId; together with the page number it forms the path. Found posts
 * reach the listener as a list, a missing page gives no callback, and an error reply with status
 * -10 gives the listener null.
 */
package jp.lorvavo.nagisa.camecamera.bbs.controller.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.lorvavo.nagisa.camecamera.bbs.controller.BbsApiAccesserBase;
import jp.lorvavo.nagisa.camecamera.bbs.model.BbsPostStruct;
import jp.lorvavo.nagisa.camecamera.common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 個人投稿一覧取得API
 */
public class BbsApiAccessGetPersonalPost extends BbsApiAccesserBase {
    private String userId;
    private int pageIdx = 1;

    public BbsApiAccessGetPersonalPost(Context context) {
        super(context);
        // Read at construction, so the constructor must run after the id has been saved, or
        // setUserId must be called.
        this.userId = Utils.getBbsUserIdFromPref(context);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPageIdx(int pageIdx) {
        this.pageIdx = pageIdx;
    }

    @Override
    protected String getApiUrlDirectory() {
        // For pageIdx 2 and userId "15" this gives "/posts/index/page:2/user_id:15.json".
        return "/posts/index/page:" + this.pageIdx + "/user_id:" + this.userId + ".json";
     }

    @Override
    protected void onApiResponse(JSONObject data) throws JSONException {
        // 該当ページがない場合は終了する
        if (data.has("name") && data.getString("name").equals("Not Found")) {
            // A page past the end stops here without calling the listener.
            return;
        }

        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<BbsPostStruct>>(){}.getType();
        ArrayList<BbsPostStruct> postList = gson.fromJson(data.getJSONArray("Posts").toString(), type);

        if (responseListener != null) {
            responseListener.onResponse(postList);
        }
    }

    @Override
    protected void onApiErrorResponse(JSONObject data) throws JSONException {
        // Only this status gets a callback, with null as the result; other error statuses produce
        // nothing here.
        final int statusBadParam = -10;
        // getInt throws JSONException when the reply has no status field.
        if (data.getInt("status") == statusBadParam) {
            responseListener.onResponse(null);
        }
    }
}
