package jp.lorvavo.nagisa.camecamera.bbs.controller;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新規投稿API。画像をマルチパートで送る。
 */
public class BbsApiAccessSendNewPost extends BbsApiAccesserBase {
    private InputStream fileInputStream;

    public BbsApiAccessSendNewPost(Context context) {
        super(context);
    }

    public void setFileInputStream(InputStream fileInputStream) {
        this.fileInputStream = fileInputStream;
    }

    @Override
    protected String getApiUrlDirectory() {
        return "/posts/add.json";
    }

    @Override
    protected Request<String> createRequest(String url, Map<String, String> params,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        final String boundary = UUID.randomUUID().toString();
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                        + param.getKey() + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
            }
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"image.jpg\""
                    + "\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            IOUtils.copy(fileInputStream, body);
            body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException("image not readable", e);
        } finally {
            IOUtils.closeQuietly(fileInputStream);
        }
        return new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            public String getBodyContentType() {
                return "multipart/form-data; boundary=" + boundary;
            }

            @Override
            public byte[] getBody() {
                return body.toByteArray();
            }
        };
    }

    @Override
    protected void onApiResponse(JSONObject data) throws JSONException {
        if (responseListener != null) {
            responseListener.onResponse(null);
        }
    }
}
