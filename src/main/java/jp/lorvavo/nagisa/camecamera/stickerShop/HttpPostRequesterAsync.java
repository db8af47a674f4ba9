/*
 * Sends one form-encoded POST in the background and hands the outcome to a callback on the main
 * thread. Callers add key/value pairs with addString or addInteger and then call post.
 * doInBackground sends the pairs as a UTF-8 body and returns the response text only for status
 * 200. Otherwise it returns null, which onPostExecute reports as failed. Being an AsyncTask, an
 * instance can be posted only once.
 */
package jp.lorvavo.nagisa.camecamera.stickerShop;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpPostRequesterAsync extends AsyncTask<String, Integer, String> {
	 
	private HttpPostRequesterAsyncCallback mCallback;
	/**
	 * Read by doInBackground, so every pair must be added before post is called.
	 */
	private List<NameValuePair> mObjectValuePairs;
	
	public HttpPostRequesterAsync() {
		this(null);
	}
	
	/** 
	 * コンストラクタ(necessity) 
	 */ 
	public HttpPostRequesterAsync(HttpPostRequesterAsyncCallback callback) { 
		this.mCallback = callback;
		this.mObjectValuePairs = new ArrayList<NameValuePair>();
	} 
	
	/**
	 * addString(必要なだけ) 
	 */
	public void addString(String key, String value) {
		this.mObjectValuePairs.add(new BasicNameValuePair(key, value));
	}
	
	/**
	 * addInteger(必要なだけ)
	 */
	public void addInteger(String key, Integer value) {
		// The value is sent as decimal text, for example 150 becomes "150"; a null value throws
		// NullPointerException.
		this.mObjectValuePairs.add(new BasicNameValuePair(key, value.toString()));
	}
	
	/** 
	 * post(パラメータセットしたら) 
	 */
	public void post(String urlname) {
		super.execute(new String[] {urlname});
	}
	
	/**
	 * doInBackground 
	 */
	@Override
	protected String doInBackground(String... params) { 
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost request = new HttpPost(params[0]);
		
		HttpResponse httpResponse;
		
		try{
			// POSTデータのエンコーディングを指定してパラメータを設定
			request.setEntity(new UrlEncodedFormEntity(this.mObjectValuePairs, "UTF-8"));
			
			// Any exception while encoding or sending returns null, which the callback sees as
			// failed.
			httpResponse = httpClient.execute(request);
		}catch(Exception e){
			Log.d("HttpPostRequesterAsync", "Error Send Execute");
			return null;
		}
		
		// Any status other than 200 is logged, for example "Status404", and reported as failed.
		if ( HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode() ) {
			HttpEntity httpEntity = httpResponse.getEntity();
			String responseString = null;
			
			try {
				// If reading the body fails, responseString stays null and the callback gets
				// failed.
				responseString = EntityUtils.toString(httpEntity);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return responseString;
		}else{
			Log.d("HttpPostRequesterAsync", "Status" + httpResponse.getStatusLine().getStatusCode());
			return null;
		}
	} 
	
	/**
	 * onPostExecute 
	 */
	@Override
	protected void onPostExecute(String result) { 
		// Without a callback the result is dropped.
		if ( this.mCallback != null ) {
			if ( result != null ) {
				this.mCallback.succeed(result);
			} else {
				this.mCallback.failed();
			}
		}
	}
}
