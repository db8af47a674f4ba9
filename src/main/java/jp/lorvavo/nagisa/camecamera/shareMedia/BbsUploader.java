/*
 * Uploads an image file to the BBS behind two dialogs: a policy-consent prompt, skipped once Utils
 * reports agreement, and a preview of the image to confirm. After confirmation it first registers
 * a BBS user if no user id is stored, then sends the file. It then either asks whether to open the
 * BBS screen or reports success directly. Results go to the optional OnUploadedListener as 0 on
 * success or -1 when the file cannot be opened, while cancelling a dialog reports nothing. upload
 * stores the path that every later step reads, so each flow starts there.
 */
package jp.lorvavo.nagisa.camecamera.shareMedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.android.volley.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.lorvavo.nagisa.camecamera.R;
import jp.lorvavo.nagisa.camecamera.bbs.controller.BbsApiAccessSendNewPost;
import jp.lorvavo.nagisa.camecamera.bbs.controller.api.BbsApiAccessInitialize;
import jp.lorvavo.nagisa.camecamera.bbs.model.BbsPostStruct;
import jp.lorvavo.nagisa.camecamera.bbs.view.BbsAgreementActivity;
import jp.lorvavo.nagisa.camecamera.bbs.view.BbsTopActivity;
import jp.lorvavo.nagisa.camecamera.common.Utils;

import org.apache.commons.lang3.StringUtils;

public class BbsUploader {
	public static final String TAG = "BbsUploder";
	private Activity mActivity;
	/**
	 * Optional; when null, results are dropped, and every call site checks for null first.
	 */
	private OnUploadedListener mUploadedListener;
	/**
	 * Later steps read this field rather than an argument, so they use the path from the most
	 * recent upload call.
	 */
	private String mUploadFilePath;
	/**
	 * When true, success is reported only after the user answers the dialog in askGotoBbs.
	 */
	private boolean mShowGotoBbsDialogFlag;
	
	
	public interface OnUploadedListener {
		void onUploaded(int status);
	}
	
	public BbsUploader(Activity activity) {
		// Defaults to asking whether to open the BBS once the upload succeeds.
		this(activity, true);
	}
	
	public BbsUploader(Activity activity, boolean showGotoBbsDialog) {
		mActivity = activity;
		mUploadFilePath = null;
		mShowGotoBbsDialogFlag = showGotoBbsDialog;
		mUploadedListener = null;
	}
	
	/**
	 * 画像を掲示板にアップロードする。
	 * (ユーザーに利用規約への同意を求め、同意を得た場合のみアップロードを実行)
	 */
	public void upload(String filePath) {
		mUploadFilePath = filePath;
		if (!Utils.isAgreementPermitted(mActivity)) {
			// ユーザーにポリシーへの同意を得ていないので同意を求めるダイアログを表示
			checkUserPolicy();
		} else {
			// ユーザーから利用規約への同意を得ているので、アップロード用画像を確認
			checkUploadImage();
		}
	}
	
	/**
	 * 利用規約の同意についてダイアログで問い合せる
	 */
	private void checkUserPolicy() {
		// ユーザーからポリシーへの同意を得ていないので、同意を求めるダイアログを表示
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
		alertDialogBuilder.setMessage(R.string.bbsuploader_ask_user_policy_message);
		alertDialogBuilder.setPositiveButton(R.string.bbsuploader_ask_user_policy_agree,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ポリシーを読まずに同意をユーザーが選択したので投稿許可を与えて画像を確認
						Utils.setPermitted(mActivity);
						// Agreeing stores the permission through Utils and continues straight to
						// the image check.
						checkUploadImage();
					}
				});
		alertDialogBuilder.setNeutralButton(R.string.bbsuploader_ask_user_policy_read,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ポリシーを読む
						showUserPolicy();
					}
				});
		alertDialogBuilder.setNegativeButton(R.string.bbsuploader_ask_user_policy_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 同意せずアップロードをキャンセルしたので何もしない
					}
				});
		
    	AlertDialog dialog = alertDialogBuilder.create();
		dialog.show();
	}
	
	/**
	 * BBSの利用規約画面を表示する
	 */
	private void showUserPolicy() {
		// Opening the policy screen ends this flow, and the upload is not resumed afterward, so
		// the caller has to call upload again.
		Intent intent = new Intent(mActivity, BbsAgreementActivity.class);
		mActivity.startActivity(intent);
	}
	
	/**
	 * BBSにアップロードする画像をユーザーに確認させる。
	 */
	private void checkUploadImage() {
		try {
			// The file is decoded here only for the preview dialog; uploadToBbs opens it again for
			// sending.
			File imageFile = new File(mUploadFilePath);  
			InputStream is = new FileInputStream(imageFile); 
			
			// decodeStream returns null for data it cannot decode, and the dialog is still shown
			// with an empty view.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			
			ImageView imageView = new ImageView(mActivity);
			// FIT_XY together with adjustViewBounds makes the preview fill the dialog's view area.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setAdjustViewBounds(true);
			imageView.setImageBitmap(bitmap);
			
	    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
	    	alertDialogBuilder.setTitle(R.string.bbsuploader_ask_upload_image_title);
	    	alertDialogBuilder.setView(imageView);
	    	alertDialogBuilder.setPositiveButton(R.string.bbsuploader_ask_upload_image_ok,
			new DialogInterface.OnClickListener() {
		    	@Override
				public void onClick(DialogInterface dialog, int which) {
		    		uploadToBbs();
				}
			});
	    	alertDialogBuilder.setNegativeButton(R.string.bbsuploader_ask_upload_image_cancel,
			new DialogInterface.OnClickListener() {
		    	@Override
				public void onClick(DialogInterface dialog, int which) {
					// アップロードをキャンセル
				}
			});
	    	
	    	AlertDialog dialog = alertDialogBuilder.create();
			dialog.show();
		} catch (IOException e) {
			e.printStackTrace();
			// A missing file throws FileNotFoundException, which is an IOException, so it lands
			// here before any dialog appears.
			if (mUploadedListener != null) {
        		mUploadedListener.onUploaded(-1);
        	}
		}
	}
	
	/**
	 * 画像をBBSにアップロードする。
	 */
	private void uploadToBbs() {
		// 掲示板のユーザー登録がまだなら、登録が済んでからアップロード
		if (StringUtils.isEmpty(Utils.getBbsUserIdFromPref(mActivity))) {
			// StringUtils.isEmpty treats null and "" alike. The response re-enters uploadToBbs so
			// the id check runs again, and if the id is still empty, registration repeats.
			BbsApiAccessInitialize api = new BbsApiAccessInitialize(mActivity.getApplicationContext());
			api.setResponseListener(new Response.Listener<ArrayList<BbsPostStruct>>() {
				@Override
				public void onResponse(ArrayList<BbsPostStruct> response) {
					uploadToBbs();
				}
			});
			api.execute();
			return;
		}
		try {
			File imageFile = new File(mUploadFilePath);
			InputStream is = new FileInputStream(imageFile);
			
			// アップロードを起動
			BbsApiAccessSendNewPost api = new BbsApiAccessSendNewPost(mActivity);
	        // The open stream is handed to the API, which reads the image data from it.
	        api.setFileInputStream(is);
	        api.setResponseListener(new Response.Listener<ArrayList<BbsPostStruct>>() {
	            @Override
	            public void onResponse(ArrayList<BbsPostStruct> bbsPostList) {
	            	// The flag chooses between asking the user first and reporting 0 at once.
	            	if (mShowGotoBbsDialogFlag) {
	            		askGotoBbs();
	            	} else {
	                	if (mUploadedListener != null) {
	                		mUploadedListener.onUploaded(0);
	                	}
	            	}
	            }
	        });
	        api.execute();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			
			// A file that cannot be opened reports -1, here and before the preview.
			if (mUploadedListener != null) {
        		mUploadedListener.onUploaded(-1);
        	}
		}
	}
	
	/**
	 * BBSへ移動するかどうかの質問ダイアログを表示する 
	 */
	private void askGotoBbs() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
		alertDialogBuilder.setMessage(R.string.bbsuploader_complete_message);
		alertDialogBuilder.setPositiveButton(R.string.bbsuploader_complete_goto_bbs,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Navigation starts before the listener hears 0, and both answers in this
					// dialog report the same 0.
					gotoBbs();
					
		        	if (mUploadedListener != null) {
		        		mUploadedListener.onUploaded(0);
		        	}
				}
			});
		alertDialogBuilder.setNegativeButton(R.string.bbsuploader_complete_close,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 掲示板には移動しない
		        	if (mUploadedListener != null) {
		        		mUploadedListener.onUploaded(0);
		        	}
				}
		});
		
    	AlertDialog dialog = alertDialogBuilder.create();
		dialog.show();		
	}
	
	/**
	 * 掲示板画面に遷移する 
	 */
	private void gotoBbs() {
		Intent intent = new Intent(mActivity, BbsTopActivity.class);
		mActivity.startActivity(intent);
	}
	
	/**
	 * アップロード完了時に掲示板へ移動するか尋ねるダイアログを表示するかどうかのフラグをセットする
	 */
	public void setShowGotoBbsDialogFlag(boolean flag) {
		// Takes effect on the next response in uploadToBbs, so it can be changed after
		// construction but before the upload completes.
		mShowGotoBbsDialogFlag = flag;
	}
	
	/**
	 * アップロードが完了した時のリスナーをセットする
	 */
	public void setUploadedListener(OnUploadedListener listener) {
		// Replaces any earlier listener, and null turns result reporting off.
		mUploadedListener = listener;
	}
}
