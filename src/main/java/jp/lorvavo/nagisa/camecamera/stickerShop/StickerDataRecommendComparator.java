/*
 * Orders StickerData by recommendSortNo, ascending or descending as chosen at construction. Equal
 * numbers compare as 0, so a stable sort keeps their existing order.
 */
package jp.lorvavo.nagisa.camecamera.stickerShop;

import java.util.Comparator;

public class StickerDataRecommendComparator implements Comparator<StickerData> {
	
	private boolean mIsAscending;
	
	public StickerDataRecommendComparator(boolean isAsc) {
		this.mIsAscending = isAsc;
	}
	
	@Override
	public int compare(StickerData lhs, StickerData rhs) {
		int lhs_no = lhs.recommendSortNo;
		int rhs_no = rhs.recommendSortNo;
		
		// With ascending, 2 and 5 give -1 and the 2 comes first; descending reverses this, and an
		// unset -1 then sorts last.
		if ( this.mIsAscending == true ) {
			// ASC
			if ( lhs_no > rhs_no ) {
				return 1;
			} else if ( lhs_no < rhs_no ) {
				return -1;
			} else {
				return 0;
			}
		} else {
			// DESC
			if ( lhs_no < rhs_no ) {
				return 1;
			} else if ( lhs_no > rhs_no ) {
				return -1;
			} else {
				return 0;
			}
		}
	}
}
