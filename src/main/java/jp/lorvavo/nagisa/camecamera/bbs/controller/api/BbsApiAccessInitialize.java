/*
 * Registers this install with the board: building the object stores a fresh random UUID in
 * preferences, and a successful start-up reply stores the user id the server returns. The listener
 * then gets null as a signal that setup is done.
 */
package jp.lorvavo.nagisa.camecamera.bbs.controller.api;

import android.content.Context;

import java.util.UUID;

import jp.lorvavo.nagisa.camecamera.bbs.controller.BbsApiAccesserBase;
import jp.lorvavo.nagisa.camecamera.common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初期化API
 */
public class BbsApiAccessInitialize extends BbsApiAccesserBase {
    public BbsApiAccessInitialize(Context context) {
        super(context);

        // Runs on every construction, so each new instance replaces any UUID stored before.
        Utils.saveBbsUuidToPreference(context, UUID.randomUUID().toString());
    }

    @Override
    protected String getApiUrlDirectory() {
        return "/users/start_up.json";
    }

    @Override
    protected void onApiResponse(JSONObject data) throws JSONException {
        // Saved before the listener fires, so listeners can read the id from preferences; a
        // missing user_id throws JSONException and skips the listener.
        Utils.saveBbsUserIdToPreference(context, data.getString("user_id"));
        if (responseListener != null) {
            responseListener.onResponse(null);
        }
    }
}
