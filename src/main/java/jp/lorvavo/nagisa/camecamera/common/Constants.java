package jp.lorvavo.nagisa.camecamera.common;

/**
 * サーバーのURL
 */
public class Constants {
    // ポイントサーバー
    public static final String POINT_GET_URL = "http://point.kamecamera.example/point/get";
    public static final String POINT_ADD_URL = "http://point.kamecamera.example/point/add";
    public static final String POINT_USE_URL = "http://point.kamecamera.example/point/use";

    // 掲示板API
    public static final String BBS_API_URL = "http://bbs.kamecamera.example";

    // 壁紙広告の一覧
    public static final String WP_AD_LIST_URL = "http://ad.kamecamera.example/wp/list.json";
}
