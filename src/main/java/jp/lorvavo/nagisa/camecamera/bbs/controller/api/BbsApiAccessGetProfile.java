/*
 * Loads the user's profile and writes the user name into a settings entry's summary. setPreference
 * must be called before the reply arrives, since onApiResponse writes to that preference.
 */
package jp.lorvavo.nagisa.camecamera.bbs.controller.api;

import android.content.Context;
import android.preference.EditTextPreference;

import com.google.gson.Gson;

import jp.lorvavo.nagisa.camecamera.R;
import jp.lorvavo.nagisa.camecamera.bbs.controller.BbsApiAccesserBase;
import jp.lorvavo.nagisa.camecamera.bbs.model.BbsUserStruct;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * プロフィール取得API
 */
public class BbsApiAccessGetProfile extends BbsApiAccesserBase {
    /**
     * Target whose summary shows the name; it stays null until setPreference is called.
     */
    private EditTextPreference etp;

    public BbsApiAccessGetProfile(Context context) {
        super(context);
    }

    @Override
    protected String getApiUrlDirectory() {
        return "/users/profile.json";
    }

    @Override
    protected void onApiResponse(JSONObject jsonObj) throws JSONException {
        Gson gson = new Gson();
        // The User object in the reply is parsed into BbsUserStruct; a reply without User throws
        // JSONException.
        BbsUserStruct data = gson.fromJson(jsonObj.getJSONObject("User").toString(), BbsUserStruct.class);

        // Null and empty names both fall back to the no-name text, so the summary is never left
        // blank.
        if (StringUtils.isNotEmpty(data.getUserName())) {
            this.etp.setSummary(data.getUserName());
        } else {
            this.etp.setSummary(this.context.getText(R.string.bbs_user_no_name));
        }
    }

    public void setPreference(EditTextPreference etp) {
        this.etp = etp;
    }
}
