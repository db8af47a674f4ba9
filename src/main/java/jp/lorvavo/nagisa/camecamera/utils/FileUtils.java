package jp.lorvavo.nagisa.camecamera.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * AssetManager を取得する。
     * @param context Context オブジェクト
     * @return AssetManager オブジェクト
     */
    public static AssetManager getAssetManager(final Context context) {
        return context.getResources().getAssets();
    }

    /**
     * InputStream からファイルを作成する。
     * @param in InputStream オブジェクト
     * @param savePath 保存するファイルのファイルパス
     * @throws IOException
     */
    public static void createFileFromInputStream(final InputStream in, final File savePath) throws IOException {
        byte[] buf = new byte[2048];
        int len;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(savePath);
            // Copies until read returns -1, and a zero-length read writes nothing. The input
            // stream stays open here, so the caller owns it.
            while ((len = in.read(buf)) >= 0) {
                out.write(buf, 0, len);
            }
            // 正常終了時のクローズ失敗は呼び出し元へ伝える
            out.close();
            // Clearing out after a successful close keeps finally from closing it again. Only a
            // close after a failed copy has its error swallowed.
            out = null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) { }
            }
        }
    }

    /**
     * アセットフォルダ内のファイルからファイルを作成する。
     * @param context Context オブジェクト
     * @param assetPath アセットファイルのファイルパス
     * @param savePath 保存するファイルのファイルパス
     */
    public static void createFileFromAssets(final Context context, final String assetPath, final File savePath) {
        // Errors are printed, not thrown, so callers cannot tell whether savePath was written. An
        // asset that cannot be opened writes nothing.
        AssetManager assetManager = getAssetManager(context);
        InputStream in = null;
        try {
            in = assetManager.open(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            createFileFromInputStream(in, savePath);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * アセットフォルダ内のファイルから Bitmap オブジェクトを作成する。
     * @param context Context オブジェクト
     * @param filepath アセットファイルのファイルパス
     */
    public static Bitmap createBitmapFromAssets(final Context context, final String filepath) {
        // Returns null when the asset cannot be opened or decodeStream cannot decode it.
        Bitmap bitmap = null;
        try {
            InputStream in = getAssetManager(context).open(filepath);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static boolean isExternalStorageEnable() {
        // Any state other than MEDIA_REMOVED counts as enabled, including unmounted or read-only.
        return !Environment.MEDIA_REMOVED.equals(Environment.getExternalStorageState());
    }

}
