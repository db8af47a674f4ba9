/*
 * Keeps purchased stickers as one preference string of "slug#id," entries. putPurchaseSticker
 * appends an entry, and the getters split the string on "," and then on "#". For example, adding
 * ("a", 3) and then ("b", 7) stores "a#3,b#7,". Splitting that gives ["a#3", "b#7"], since split
 * drops the trailing empty piece.
 */
package jp.lorvavo.nagisa.camecamera.stickerShop;

import android.content.Context;
import android.content.SharedPreferences;

// #が区切り文字 
// ,が区切り文字
public class PurchaseInfoManager {
	Context mContext;
	SharedPreferences mPreference;
	public PurchaseInfoManager(Context context){
		mContext = context;
		mPreference = context.getSharedPreferences("jp.lorvavo.nagisa.android.kamecamera.pref.default", Context.MODE_PRIVATE);
	}
	
	public void putPurchaseSticker(String slug, int id){
		String now_list = mPreference.getString("pref_perchase_list", "");
		String new_list;
		if(now_list.equals("")){
			new_list = slug + "#" + id + ",";
		}else{
			new_list = now_list + slug + "#" + id + ",";
		}
		mPreference.edit().putString("pref_perchase_list", new_list).commit();
	}
	
	public String[] getPurchaseInfos(){
		String infos = mPreference.getString("pref_perchase_list", "");
		// Returns null when nothing is stored; each getter reads and splits the string again.
		return (infos.equals("")) ? null : infos.split(",");
	}
	
	public int getPurchaseInfoLength(){
		String[] infos = this.getPurchaseInfos();
		return (infos != null) ? infos.length : 0;
	}
	
	public String getPurchaseInfo(int position){
		String[] infos = this.getPurchaseInfos();
		// Returns "#" when nothing is stored; a position past the last entry throws
		// ArrayIndexOutOfBoundsException.
		return (infos != null) ? infos[position] : "#";
	}
	
	public String getPurchaseSlug(int position){
		return this.getPurchaseInfo(position).split("#")[0];
	}
	
	public int getPurchaseId(int position){
		return Integer.valueOf(this.getPurchaseInfo(position).split("#")[1]);
	}
}
