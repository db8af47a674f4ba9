package jp.lorvavo.nagisa.camecamera.common;

import jp.lorvavo.nagisa.camecamera.R;

/**
 * アプリに同梱のスタンプ。カテゴリIDは1から4。
 */
public class DefaultStickers {
    private static final int[][] RESOURCES = {
            {R.drawable.default_sticker_1_1, R.drawable.default_sticker_1_2, R.drawable.default_sticker_1_3},
            {R.drawable.default_sticker_2_1, R.drawable.default_sticker_2_2, R.drawable.default_sticker_2_3},
            {R.drawable.default_sticker_3_1, R.drawable.default_sticker_3_2, R.drawable.default_sticker_3_3},
            {R.drawable.default_sticker_4_1, R.drawable.default_sticker_4_2, R.drawable.default_sticker_4_3},
    };

    private DefaultStickers() {}

    /**
     * @param index 0から3
     * @return カテゴリID
     */
    public static int GetId(int index) {
        return index + 1;
    }

    public static boolean IsDefault(int id) {
        return 1 <= id && id <= RESOURCES.length;
    }

    public static int GetSize(int id) {
        return RESOURCES[id - 1].length;
    }

    /**
     * カテゴリのサムネイルは先頭のスタンプ
     */
    public static int GetThumbResourceId(int id) {
        return RESOURCES[id - 1][0];
    }

    public static int GetResourceId(int id, int position) {
        return RESOURCES[id - 1][position];
    }

    public static String GetFileName(int id, int position) {
        return "default_sticker_" + id + "_" + (position + 1);
    }
}
