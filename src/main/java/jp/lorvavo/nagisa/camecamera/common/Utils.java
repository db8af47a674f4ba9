package jp.lorvavo.nagisa.camecamera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 共通ユーティリティ
 */
public class Utils {
    private static final String TAG = "Utils";
    private static final String PREFERENCE_NAME = "KameCamera";
    private static final String KEY_BBS_UUID = "bbs_uuid";
    private static final String KEY_BBS_USER_ID = "bbs_user_id";
    private static final String KEY_AGREEMENT_PERMITTED = "bbs_agreement_permitted";

    private Utils() {}

    /**
     * OKボタンだけのダイアログを表示する
     */
    public static void showAlertDialog(Context context, int messageResId) {
        new AlertDialog.Builder(context)
                .setMessage(messageResId)
                .setPositiveButton("OK", null)
                .show();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static String getBbsUuidFromPref(Context context) {
        return getPreferences(context).getString(KEY_BBS_UUID, "");
    }

    public static void saveBbsUuidToPreference(Context context, String uuid) {
        getPreferences(context).edit().putString(KEY_BBS_UUID, uuid).commit();
    }

    public static String getBbsUserIdFromPref(Context context) {
        return getPreferences(context).getString(KEY_BBS_USER_ID, "");
    }

    public static void saveBbsUserIdToPreference(Context context, String userId) {
        getPreferences(context).edit().putString(KEY_BBS_USER_ID, userId).commit();
    }

    /**
     * 掲示板の利用規約に同意済みか
     */
    public static boolean isAgreementPermitted(Context context) {
        return getPreferences(context).getBoolean(KEY_AGREEMENT_PERMITTED, false);
    }

    public static void setPermitted(Context context) {
        getPreferences(context).edit().putBoolean(KEY_AGREEMENT_PERMITTED, true).commit();
    }

    /**
     * 画像を一時ファイルに書き出して、共有先を選ぶ画面を開く
     */
    public static void shareMedia(Activity activity, Bitmap bitmap) {
        File file = new File(activity.getExternalCacheDir(), "share.jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "share image not written", e);
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasGingerbreadMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
