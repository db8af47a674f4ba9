package jp.lorvavo.nagisa.camecamera.bbs.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.lorvavo.nagisa.camecamera.bbs.model.BbsPostContentStruct;

/**
 * 掲示板の投稿ごとに自分の評価値を端末に保存する
 */
public class BbsDbManager {
    private static final String DB_NAME = "bbs.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_POST = "bbs_post";
    private static final String COLUMN_POST_ID = "post_id";
    private static final String COLUMN_RATING = "rating_value";

    private static SQLiteDatabase sDatabase;

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_POST + " (" + COLUMN_POST_ID + " INTEGER PRIMARY KEY, "
                    + COLUMN_RATING + " INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private BbsDbManager() {}

    public static void setUp(Context context) {
        if (sDatabase == null) {
            sDatabase = new DbHelper(context.getApplicationContext()).getWritableDatabase();
        }
    }

    public static boolean isCachedBbsPost(BbsPostContentStruct post) {
        Cursor c = sDatabase.query(TABLE_POST, new String[] {COLUMN_POST_ID}, COLUMN_POST_ID + " = ?",
                new String[] {String.valueOf(post.getPostId())}, null, null, null);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * 投稿の評価値を保存する。既にあれば更新する。
     */
    public static void savePost(BbsPostContentStruct post) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_POST_ID, post.getPostId());
        values.put(COLUMN_RATING, post.getRatingVal());
        sDatabase.insertWithOnConflict(TABLE_POST, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 保存してある評価値を投稿データに入れる
     */
    public static void getBbsPostParameter(BbsPostContentStruct post) {
        Cursor c = sDatabase.query(TABLE_POST, new String[] {COLUMN_RATING}, COLUMN_POST_ID + " = ?",
                new String[] {String.valueOf(post.getPostId())}, null, null, null);
        try {
            if (c.moveToFirst()) {
                post.setRatingVal(c.getInt(0));
            }
        } finally {
            c.close();
        }
    }
}
