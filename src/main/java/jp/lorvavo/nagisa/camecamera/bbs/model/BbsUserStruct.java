package jp.lorvavo.nagisa.camecamera.bbs.model;

import com.google.gson.annotations.SerializedName;

/**
 * 掲示板のユーザー
 */
public class BbsUserStruct {

	// ユーザーID
	@SerializedName("id")
	private String userId;

	// ユーザー名
	@SerializedName("name")
	private String userName;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
