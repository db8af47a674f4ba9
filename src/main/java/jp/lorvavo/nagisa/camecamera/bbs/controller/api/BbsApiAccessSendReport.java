/*
 * Reports a post: the post id and report type given at construction are sent as string parameters
 * to the report path. The reply is only logged, and no listener is called.
 */
package jp.lorvavo.nagisa.camecamera.bbs.controller.api;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import jp.lorvavo.nagisa.camecamera.bbs.controller.BbsApiAccesserBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通報API
 */
public class BbsApiAccessSendReport extends BbsApiAccesserBase {
    private String postId;
    private String type;

    public BbsApiAccessSendReport(Context context, long postId, int type) {
        super(context);

        this.postId = String.valueOf(postId);
        // The type number is sent as its decimal text, e.g. 2 becomes "2".
        this.type = String.valueOf(type);
    }

    @Override
    protected String getApiUrlDirectory() {
        return "/reports/send.json";
    }

    @Override
    protected void putParamsMap(HashMap<String, String> paramsMap) {
        paramsMap.put("post_id", this.postId);
        paramsMap.put("type", this.type);
    }

    @Override
    protected void onApiResponse(JSONObject data) throws JSONException {
        // The try keeps a reply without a status field from throwing out of this method; the stack
        // trace is printed instead.
        try {
            Log.d("BBSAPI", "status = " + data.getInt("status"));
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
