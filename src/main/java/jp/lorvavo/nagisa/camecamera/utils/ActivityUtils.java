/*
 * Static Android helpers: both showToast overloads show a long-duration toast, one from literal
 * text and one from a string resource ID, while checkApplicationInstalled reports whether a
 * package is installed by looking it up in PackageManager.
 */
package jp.lorvavo.nagisa.camecamera.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class ActivityUtils {

    /**
     * The private constructor blocks instantiation, so callers use only the static methods.
     */
    private ActivityUtils() {}

    /**
     * Toast を表示する。
     * @param context Context オブジェクト
     * @param text 表示する文字列
     */
    public static void showToast(final Context context, String text) {
        Toast.makeText(
                context,
                text,
                Toast.LENGTH_LONG
        ).show();
    }

    /**
     * Toast を表示する。
     * @param context Context オブジェクト
     * @param textResId 表示する文字列の String リソース ID
     */
    public static void showToast(final Context context, int textResId) {
        Toast.makeText(
                context,
                textResId,
                Toast.LENGTH_LONG
        ).show();
    }

    public static boolean checkApplicationInstalled(final Context context, final String packageName) {
        boolean isInstalled = false;
        PackageManager packageManager = context.getPackageManager();
        try {
            // The returned info is discarded; only whether the lookup throws decides the result.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            // Only NameNotFoundException maps to false; any other exception propagates to the
            // caller.
            isInstalled = false;
        }
        return isInstalled;
    }

}
