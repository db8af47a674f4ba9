package jp.lorvavo.nagisa.camecamera.bbs.controller;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.lorvavo.nagisa.camecamera.bbs.BbsContentsManager;
import jp.lorvavo.nagisa.camecamera.bbs.model.BbsPostStruct;
import jp.lorvavo.nagisa.camecamera.common.Constants;
import jp.lorvavo.nagisa.camecamera.common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 掲示板APIの共通部分。端末のUUIDとユーザーIDを付けてPOSTし、JSONの応答を渡す。
 */
public abstract class BbsApiAccesserBase {
    private static final String TAG = "BbsApiAccesserBase";

    protected Context context;
    protected Response.Listener<ArrayList<BbsPostStruct>> responseListener;

    public BbsApiAccesserBase(Context context) {
        this.context = context;
    }

    public void setResponseListener(Response.Listener<ArrayList<BbsPostStruct>> responseListener) {
        this.responseListener = responseListener;
    }

    public void execute() {
        final HashMap<String, String> params = new HashMap<String, String>();
        putParamsMap(params);
        params.put("uuid", Utils.getBbsUuidFromPref(context));
        params.put("user_id", Utils.getBbsUserIdFromPref(context));

        String url = Constants.BBS_API_URL + getApiUrlDirectory();
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // statusが負の値ならエラー
                    if (json.optInt("status", 0) < 0) {
                        onApiErrorResponse(json);
                    } else {
                        onApiResponse(json);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "invalid response: " + response, e);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "request failed: " + getApiUrlDirectory(), error);
            }
        };
        BbsContentsManager.getRequestQueue().add(createRequest(url, params, listener, errorListener));
    }

    /**
     * 送信するリクエストを作る。フォーム形式でPOSTする。
     */
    protected Request<String> createRequest(String url, final Map<String, String> params,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        return new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
    }

    protected abstract String getApiUrlDirectory();

    protected void putParamsMap(HashMap<String, String> paramsMap) {
    }

    protected abstract void onApiResponse(JSONObject data) throws JSONException;

    protected void onApiErrorResponse(JSONObject data) throws JSONException {
    }
}
