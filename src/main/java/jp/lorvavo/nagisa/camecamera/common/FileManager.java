/*
 * Stores and reloads PNG bitmaps in the app's private file area under names built from a type tag,
 * a category code and, for thumbnails and pictures, the last segment of a download path. One
 * instance is created lazily and shared through getInstance. The Context passed on the first call
 * is the one kept; later arguments are ignored. saveData and loadData both derive the name through
 * getFilename, so a bitmap saved with a given type, code and path is found again with the same
 * three values. Both methods are synchronized on the instance because they share the fis and fos
 * fields.
 */
package jp.lorvavo.nagisa.camecamera.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

// ---------------------------------------------------------------------
// ファイルの一連の処理を行うクラスです.
// ---------------------------------------------------------------------
public class FileManager {

    // FileManagerインスタンス
    private static FileManager mManager;
    // コンテキスト
    private Context context;
    // ファイルI/O
    FileInputStream fis;
    FileOutputStream fos;

    // コンストラクタ
    private FileManager(Context context) {
        this.context = context;
    }

    // インスタンス取得(シングルトン)
    public static FileManager getInstance(Context context) {
        // Only the first call stores its context; every later call returns the same instance
        // whatever context it passes.
        if (mManager == null) {
            mManager = new FileManager(context);
        }
        return mManager;
    }

    /**
     * データを保存します.
     *
     * @param type     : タイプ
     * @param code     : カテゴリコード
     * @param filepath : ファイルパス
     * @param bmp      : 保存する画像
     * @return true: 処理が実行された場合  false: 処理が実行されなかった場合
     */
    public synchronized boolean saveData(String type, String code, String filepath, Bitmap bmp) {

        boolean isSave = false;

        // データ保存パス作成
        String path = getFilename(type, code, filepath);

        // 現在保存されているかチェック
        File file = context.getFileStreamPath(path);

        // An existing file is never overwritten: saving the same type, code and path a second time
        // returns false and keeps the first image.
        if (!file.exists()) {
            try {
                // 保存
                fos = context.openFileOutput(path, Context.MODE_PRIVATE);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The whole PNG is encoded into memory first and then written in one call; PNG is
                // lossless, so the quality value of 100 has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                fos.write(baos.toByteArray());
                fos.close();
                // Set only after the write and close succeed, so any I/O failure returns false.
                isSave = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isSave;
    }

    /**
     * データを読み込みます.
     *
     * @param type     : タイプ
     * @param code     : カテゴリコード
     * @param filepath : ファイルパス
     * @return ロードした画像データ   null: 処理が実行されなかった場合
     */
    public synchronized Bitmap loadData(String type, String code, String filepath) {

        Bitmap bmp = null;
        // データ保存パス作成
        String path = getFilename(type, code, filepath);

        // 現在保存されているかチェック
        File file = context.getFileStreamPath(path);

        // A missing file returns null without opening a stream.
        if (!file.exists()) {
            return bmp;

        } else {
            try {
                // 読み込み
                fis = context.openFileInput(path);
                // decodeStream returns null for data it cannot decode, so a null result can mean
                // either a missing file or an undecodable one.
                bmp = BitmapFactory.decodeStream(fis);
                fis.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bmp;
    }

    /**
     * ファイル名生成.
     *
     * @param type     : タイプ
     *                 (例)
     *                 ICON           : ICON___20001.png
     *                 PICTURE        : PICT___20001___wallpaper0032.png
     *                 EXAMPLE        : EXMP___20001.png
     *                 THUMBNAIL      : THMB___20001___wallpaper0032.png
     * @param code     : カテゴリコード (例)20001
     * @param filepath : ダウンロードファイルパス
     * @return ファイル名
     */
    private String getFilename(String type, String code, String filepath) {
        StringBuilder sb = new StringBuilder();

        // Only THMB and PICT keep part of filepath. For example, type PICT, code 20001 and path
        // a/b/wallpaper0032.png give PICT___20001___wallpaper0032.png, keeping the path's own
        // extension. ICON and EXMP ignore filepath and end in .png.
        if ("THMB".equals(type)) {
            String name = filepath.split("/")[filepath.split("/").length - 1];
            sb.append("THMB")
                    .append("___").append(code)
                    .append("___").append(name);

        } else if ("ICON".equals(type)) {
            sb.append("ICON")
                    .append("___").append(code)
                    .append(".png");

        } else if ("PICT".equals(type)) {
            String name = filepath.split("/")[filepath.split("/").length - 1];
            sb.append("PICT")
                    .append("___").append(code)
                    .append("___").append(name);

        } else if ("EXMP".equals(type)) {
            sb.append("EXMP")
                    .append("___").append(code)
                    .append(".png");

        } else {
            // Any other type string, null included, throws IllegalArgumentException, which neither
            // saveData nor loadData catches.
            throw new IllegalArgumentException();
        }
        return sb.toString();
    }

}
