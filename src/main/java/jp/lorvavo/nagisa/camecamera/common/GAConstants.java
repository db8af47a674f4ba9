/*
 * Holds fixed Japanese action, label and category strings as interface constants, so every class
 * that refers to them shares the same text.
 */
package jp.lorvavo.nagisa.camecamera.common;

public interface GAConstants {
    // アクション
    String ACTION_LAUNCH = "起動";
    String ACTION_RESOURCE = "画像リソース";
    String ACTION_SEARCH_IMAGE = "画像検索";
    String ACTION_SAVE_PHOTO = "写真保存";
    String ACTION_EDIT_DONE = "編集完了";
    String ACTION_SHARE = "共有";
    String ACTION_BBS = "掲示板";
    String ACTION_BBS_LEGEND = "殿堂入り";
    String ACTION_BBS_MINE = "自分";
    String ACTION_BBS_OTHERS = "他人";
    String ACTION_BBS_POST = "投稿";
    String ACTION_BBS_RANKING = "ランキング";
    String ACTION_BBS_NEW = "新着";
    String ACTION_SELECT_STAMP = "スタンプ選択";
    String ACTION_DL_STAMP = "スタンプDL";
    String ACTION_ADWARDS = "広告";
    String ACTION_SETTING_USERNAME = "ユーザー名変更";
    String ACTION_SETTING_INQUIRY = "問い合わせ";
    String ACTION_SHARE_REVIEW = "レビュー";
    /**
     * Has the same text as ACTION_BBS, so the two cannot be told apart by value.
     */
    String ACTION_SHARE_BBS = "掲示板";

    // ラベル
    String LABEL_RESOURCE_INTERNET = "画像検索";
    String LABEL_RESOURCE_CAMERA = "カメラ";
    String LABEL_RESOURCE_GALLERY = "ライブラリ";
    String LABEL_BBS_SHARE = "シェア";
    String LABEL_SHARE_OTHER = "その他";
    String LABEL_SHARE_FACEBOOK = "Facebook";
    String LABEL_SHARE_LINE = "LINE";
    String LABEL_SHARE_TWITTER = "Twitter";
    // カテゴリ
    String CATEGORY_CONTENTS = "コンテンツ";
}
