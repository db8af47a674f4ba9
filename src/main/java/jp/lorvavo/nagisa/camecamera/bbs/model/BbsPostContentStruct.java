/*
 * Holds one bulletin-board post's content for Gson to fill from JSON: the post id, rating sum,
 * creation time as text and image URL are read from the keys named in their annotations. Plain
 * getters and setters give access, and nothing is checked or derived.
 */
package jp.lorvavo.nagisa.camecamera.bbs.model;

import com.google.gson.annotations.SerializedName;

/**
 * 掲示板のコンテンツデータ
 * 
 */
public class BbsPostContentStruct {

	// 投稿ID
	@SerializedName("id")
	private long postId;

	// 評価値合計
	@SerializedName("rating_value_sum")
	private int ratingValSum;

	// 評価値
	private int ratingVal;


	// 投稿日時
	@SerializedName("created")
	private String created;

	// 写真のURL
	@SerializedName("image_url")
	private String imageUrl;

	public long getPostId() {
		return postId;
	}

	public void setPostId(long postId) {
		this.postId = postId;
	}

	public int getRatingValSum() {
		return ratingValSum;
	}

	public void setRatingValSum(int ratingValSum) {
		this.ratingValSum = ratingValSum;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getRatingVal() {
		return ratingVal;
	}

	public void setRatingVal(int ratingVal) {
		this.ratingVal = ratingVal;
	}

}
