/*
 * Fetches one page of the newest posts and passes them to the listener as a list. The page chosen
 * with setPostIdx is built into the path; the reply's Posts array is parsed with Gson into
 * BbsPostStruct objects.
 */
package jp.lorvavo.nagisa.camecamera.bbs.controller.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.lorvavo.nagisa.camecamera.bbs.controller.BbsApiAccesserBase;
import jp.lorvavo.nagisa.camecamera.bbs.model.BbsPostStruct;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投稿一覧取得API
 */
public class BbsApiAccessGetNewPost extends BbsApiAccesserBase {
    /**
     * Defaults to the first page when setPostIdx is not called.
     */
    private int postIdx = 1;

    public BbsApiAccessGetNewPost(Context context) {
        super(context);
    }

    public void setPostIdx(int postIdx) {
        this.postIdx = postIdx;
    }

    @Override
    protected String getApiUrlDirectory() {
        // For postIdx 2 this gives "/posts/index/page:2.json".
        return "/posts/index/page:" + this.postIdx + ".json";
    }

    @Override
    protected void onApiResponse(JSONObject data) throws JSONException {
        // 該当ページがない場合は終了する
        if (data.has("name") && data.getString("name").equals("Not Found")) {
            // A missing page ends the call silently; the listener receives nothing.
            return;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<BbsPostStruct>>(){}.getType();
        // Posts is re-serialized to text so Gson can parse it with the generic list type; a
        // missing Posts key throws JSONException.
        ArrayList<BbsPostStruct> postList = gson.fromJson(data.getJSONArray("Posts").toString(), type);

        if (responseListener != null) {
            responseListener.onResponse(postList);
        }
    }
}
