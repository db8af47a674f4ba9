/*
 * Maps ServiceType_ bit flags to display names and shows two dialogs on the UI thread. One lists
 * the services whose flags are set and returns the chosen flag. The other lets the user edit the
 * post text and returns that text, or reports a cancel.
 */
package jp.lorvavo.nagisa.camecamera.shareMedia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.ArrayList;

/*
 * ソーシャル共有ユーティリティクラス
 */
public class ShareUtils {

	// シェアSNS種別ID
	public static final int ServiceType_None = 0x00;
	/**
	 * Each type is its own bit so types can be combined; 0x01 | 0x04 = 5 means Twitter and LINE.
	 */
	public static final int ServiceType_Twitter = 0x01;
	public static final int ServiceType_Facebook = 0x02;
	public static final int ServiceType_Line = 0x04;
	public static final int ServiceType_Error = -1;

	/*
	 * シェアSNS種別ID(ServiceType_)に対応するサービス名を取得
	 */
	public static String getServiceName(int serviceType) {
		String name;
		switch (serviceType) {
		case ServiceType_Twitter:
			name = "Twitter";
			break;
		case ServiceType_Facebook:
			name = "Facebook";
			break;
		case ServiceType_Line:
			name = "LINE";
			break;
		// None, Error and combined values such as 3 all give "Unknown".
		default:
			name = "Unknown";
			break;
		}
		return name;
	}

	/*
	 * シェアするサービス選択ダイアログ表示
	 */
	public static void showSelectServiceTypeDialog(final Activity activity, final int serviceType,
			final SelectServiceTypeCallback callback) {
		activity.runOnUiThread(new Runnable() {
			public void run() {

				// 利用できるサービスのみダイアログに出す（サービス名リストに追加）
				final ArrayList<String> serviceNames = new ArrayList<String>();
				if (isServiceType(serviceType, ServiceType_Twitter))
					serviceNames.add(getServiceName(ServiceType_Twitter));
				if (isServiceType(serviceType, ServiceType_Facebook))
					serviceNames.add(getServiceName(ServiceType_Facebook));
				if (isServiceType(serviceType, ServiceType_Line))
					serviceNames.add(getServiceName(ServiceType_Line));

				// The items keep the same order as serviceNames, so the clicked index picks the
				// same name back.
				String[] items = serviceNames.toArray(new String[0]);

				AlertDialog.Builder adb = new AlertDialog.Builder(activity);
				adb.setTitle("シェアするサービスを選んでください");
				adb.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String selected = serviceNames.get(which);
						// The name is compared by reference with getServiceName's result; both
						// come from the same string literal, and Java interns literals, so equal
						// names match.
						if (selected == getServiceName(ServiceType_Twitter)) {
							callback.select(ServiceType_Twitter);
						} else if (selected == getServiceName(ServiceType_Facebook)) {
							callback.select(ServiceType_Facebook);
						} else if (selected == getServiceName(ServiceType_Line)) {
							callback.select(ServiceType_Line);
						}
					}
				});
				adb.show();
			}
		});
	}

	/*
	 * 投稿ダイアログ表示
	 */
	public static void showPostDialog(final Activity activity, final String title, final String defaultEditText,
			final PostCallback postCallback) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				final EditText editText = new EditText(activity);
				editText.setText(defaultEditText);
				AlertDialog.Builder adb = new AlertDialog.Builder(activity);
				adb.setTitle(title);
				adb.setView(editText);
				adb.setPositiveButton("シェア", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The text as edited, possibly empty, is passed to post.
						postCallback.post(editText.getText().toString());
					}
				});
				// Only this button calls cancel; closing the dialog any other way calls neither
				// callback.
				adb.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						postCallback.cancel();
					}
				});
				adb.show();
			}
		});
	}

	/*
	 * ビットフラグがすべて立っているかを取得
	 */
	public static boolean isServiceType(int serviceType, int flag) {
		// True when every bit of flag is set: for 5 and 0x02, 5 & 2 = 0, so the result is false; a
		// flag of 0 always gives true.
		return (((serviceType) & (flag)) == (flag));
	}

	private ShareUtils() {}
}
