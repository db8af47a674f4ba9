/*
 * Holds one sticker's shop listing in public mutable fields: id, name, slug, image URLs, price in
 * points, and the two order numbers that the ranking and recommend comparators sort by.
 */
package jp.lorvavo.nagisa.camecamera.stickerShop;

import java.util.ArrayList;

public class StickerData {
	public int id, point, rankingSortNo, recommendSortNo;
	public String name, slug, iconUrl, sampleUrl;
	public ArrayList<String> fileUrls;
	
	public StickerData(int id, String name, String slug, String iconUrl, int point, String sampleImage, ArrayList<String> fileUrls){
		this.id = id;
		this.name = name;
		this.slug = slug;
		this.iconUrl = iconUrl;
		this.point = point;
		this.sampleUrl = sampleImage;
		this.fileUrls = fileUrls;
		// -1 marks an unset order number; in ascending order it sorts before any non-negative one.
		this.rankingSortNo = -1;
		this.recommendSortNo = -1;
	}
	
	public StickerData(int id, String name, String slug, String iconUrl, int point, String sampleImage, ArrayList<String> fileUrls, int rankingSortNo, int recommendSortNo){
		this.id = id;
		this.name = name;
		this.slug = slug;
		this.iconUrl = iconUrl;
		this.point = point;
		this.sampleUrl = sampleImage;
		this.fileUrls = fileUrls;
		this.rankingSortNo = rankingSortNo;
		this.recommendSortNo = recommendSortNo;
	}
	
	/**
	 * Gives id -1, zero points, empty strings and an empty list, so no field starts out null.
	 */
	public StickerData(){
		this.id = -1;
		this.name = new String();
		this.slug = new String();
		this.iconUrl = new String();
		this.point = 0;
		this.sampleUrl = new String();
		this.fileUrls = new ArrayList<String>();
		this.rankingSortNo = -1;
		this.recommendSortNo = -1;
	}
}
