/*
 * Runs one HTTP GET or POST on an AsyncTask background thread using the Apache HttpClient, and
 * passes the response body to an optional Callback on the UI thread. Callers build the request
 * with the constructor and addParameter, may change the method, charset, user agent or callback,
 * and then call executeAsync once. doInBackground chooses executeRequestGet or executeRequestPost
 * from mRequestType. Both of these go through executeRequest, which records the status code and
 * returns the body, or null on failure.
 */
package jp.lorvavo.nagisa.camecamera.common;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpRequestAsync extends AsyncTask<Void, Void, String> {
	public static final String TAG = "HttpRequestAsync";

	private RequestType mRequestType;
	private String mUrl;
	private ArrayList<NameValuePair> mParameters;
	private String mCharset;
	private String mUserAgent;
	private int mStatusCode;

	private Callback mCallback;

	public HttpRequestAsync(RequestType requestType, String url) {
		mRequestType = requestType;
		// UTF-8 is the default both for encoding the parameters and, for https, as the content
		// charset.
		mCharset = "UTF-8";
		mUrl = url;
		mUserAgent = "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE
				+ "; ja-jp; " + Build.MODEL + " Build/A30";
		mParameters = new ArrayList<NameValuePair>();
		// Stays 0 until a response arrives, so 0 after completion means no status line was
		// received.
		mStatusCode = 0;
		mCallback = null;
	}

	public void executeAsync() {
		super.execute();
	}

	public void executeAsync(Callback callback) {
		mCallback = callback;
		super.execute();
	}

	public void addParameter(String key, Integer value) {
		// A null Integer throws NullPointerException here.
		addParameter(key, value.toString());
	}

	public void addParameter(String key, String value) {
		Log.d(TAG, "addParam " + key + "=" + value);
		mParameters.add(new BasicNameValuePair(key, value));
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public void setRequestType(RequestType requestType) {
		mRequestType = requestType;
	}

	public void setCharset(String charset) {
		mCharset = charset;
	}

	public void setUserAgent(String useragent) {
		mUserAgent = useragent;
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	private String executeRequestGet() {
		Log.d(TAG, "methode=get");
		// Parameters become URL-encoded key=value pairs joined by &. For example, q=cat and page=2
		// give ?q=cat&page=2 appended to mUrl.
		String param = URLEncodedUtils.format(mParameters, mCharset);
		String url = mUrl;
		// With no parameters, format returns an empty string and the URL is used unchanged.
		if (!"".equals(param))
			url += "?" + param;
		Log.d(TAG, "url=" + url);
		HttpGet request = new HttpGet(url);
		return executeRequest(request);
	}

	private String executeRequestPost() {
		Log.d(TAG, "methode=post");
		Log.d(TAG, "url=" + mUrl);
		String response = null;
		try {
			HttpPost request = new HttpPost(mUrl);
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(mParameters,
					mCharset);
			request.setEntity(entity);

			response = executeRequest(request);

		} catch (UnsupportedEncodingException e) {
		}
		// If the charset is unsupported, the request is never sent and null is returned.
		return response;
	}

	private String executeRequest(HttpRequestBase request) {
		String response = "";
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			// Only the URL prefix chooses the client: https URLs get the registry-built client
			// from getHttpsClient, and all others get the default one.
			if (mUrl.startsWith("https")) {
				Log.d(TAG, "https");
				client = getHttpsClient();
			}
			client.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
					mUserAgent);
			Log.d(TAG, "useragent=" + mUserAgent);

			HttpResponse httpResponse = client.execute(request);
			// The status is recorded before the body is read, so getStatusCode is set even if
			// reading the body then fails.
			mStatusCode = httpResponse.getStatusLine().getStatusCode();

			Log.d(TAG, "statusCode=" + mStatusCode);

			HttpEntity entity = httpResponse.getEntity();
			// The body is returned for every status code, errors included, so a non-null result
			// does not by itself mean success.
			response = EntityUtils.toString(entity);
			entity.consumeContent();

			client.getConnectionManager().shutdown();

			Log.d(TAG, "response=" + response);

		} catch (ClientProtocolException e) {
			Log.e(TAG, "ClientProtocolException=" + e.getMessage());
			// Protocol and network failures reach the callback as null.
			response = null;
		} catch (UnknownHostException e) {
			Log.e(TAG, "UnknownHostException=" + e.getMessage());
			response = null;
		} catch (IOException e) {
			Log.e(TAG, "IOException=" + e.getMessage());
			response = null;
		} catch (Exception e) {
			// Any other failure also reaches the callback as null.
			Log.e(TAG, "Exception=" + e.getMessage());
			response = null;
		}

		return response;
	}

	private DefaultHttpClient getHttpsClient() {
		SchemeRegistry sr = new SchemeRegistry();
		// Supported http scheme
		sr.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),
				80));
		// Supported https(SSL) scheme
		SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
		// https uses port 443 and the library's default SSL socket factory; plain http uses port
		// 80.
		sr.register(new Scheme("https", sslSocketFactory, 443));

		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, mCharset);

		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,
				sr);
		DefaultHttpClient httpsClient = new DefaultHttpClient(ccm, params);

		return httpsClient;
	}

	@Override
	protected String doInBackground(Void... params) {
		String response = "";

		// RequestType.None matches no case, so no request is sent and the empty string is
		// returned.
		switch (mRequestType) {
		case Get:
			response = executeRequestGet();
			break;

		case Post:
			response = executeRequestPost();
			break;
		}

		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread. Without a callback, the result is dropped.
		if (mCallback != null) {
			mCallback.executed(result);
		}
	}

	public enum RequestType {
		None, Post, Get
	}

	public interface Callback {
		void executed(String result);
	}
}
