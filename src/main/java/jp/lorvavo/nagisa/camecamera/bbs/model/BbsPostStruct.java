/*
 * Pairs a post's author and content, which Gson reads from the JSON objects under "User" and
 * "Post"; a missing key leaves its field null.
 */
package jp.lorvavo.nagisa.camecamera.bbs.model;

import com.google.gson.annotations.SerializedName;

/**
 * 掲示板の構造体
 * 
 */
public class BbsPostStruct {
	
	@SerializedName("User")
	private BbsUserStruct user;
	
	@SerializedName("Post")
	private BbsPostContentStruct content;

	public BbsUserStruct getUser() {
		return user;
	}

	public void setUser(BbsUserStruct user) {
		this.user = user;
	}

	public BbsPostContentStruct getContent() {
		return content;
	} 

	public void setContent(BbsPostContentStruct content) {
		this.content = content;
	}

}
