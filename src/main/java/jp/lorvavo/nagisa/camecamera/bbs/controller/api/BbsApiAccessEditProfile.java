/*
 * Sends a new display name to the profile edit path and, on success, shows an alert with the saved
 * message. The name is fixed at construction and no listener is notified.
 */
package jp.lorvavo.nagisa.camecamera.bbs.controller.api;

import android.content.Context;

import java.util.HashMap;

import jp.lorvavo.nagisa.camecamera.R;
import jp.lorvavo.nagisa.camecamera.bbs.controller.BbsApiAccesserBase;
import jp.lorvavo.nagisa.camecamera.common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class BbsApiAccessEditProfile extends BbsApiAccesserBase {
    private String name;

    public BbsApiAccessEditProfile(Context context, String name) {
        super(context);
        this.name = name;
    }

    @Override
    protected String getApiUrlDirectory() {
        return "/users/edit_profile.json";
    }

    @Override
    protected void putParamsMap(HashMap<String, String> paramsMap) {
        // The name goes in unchanged, so a null or empty name is sent as given.
        paramsMap.put("name", name);
    }

    @Override
    protected void onApiResponse(JSONObject jsonObj) throws JSONException {
        // The reply body is not read; any success reply shows the same saved alert.
        Utils.showAlertDialog(this.context, R.string.saved);
    }
}
