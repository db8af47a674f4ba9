package jp.lorvavo.nagisa.camecamera.bbs.view.impl;

import android.app.Activity;
import android.os.Bundle;

import jp.lorvavo.nagisa.camecamera.bbs.controller.BbsApiAccesserBase;
import jp.lorvavo.nagisa.camecamera.bbs.controller.api.BbsApiAccessGetPersonalPost;
import jp.lorvavo.nagisa.camecamera.bbs.view.AbsBbsTopPagerFragment;

/**
 * 引数 user_id があればそのユーザーの、無ければ自分の投稿一覧
 */
public class BbsTopThreadFragmentPresonalPost extends AbsBbsTopPagerFragment {

    @Override
    protected BbsApiAccesserBase getApiAccesser(Activity activity) {
        return getApiAccesser(activity, 1);
    }

    @Override
    protected BbsApiAccesserBase getApiAccesser(Activity activity, int listIdx) {
        BbsApiAccessGetPersonalPost api = new BbsApiAccessGetPersonalPost(activity);
        Bundle args = getArguments();
        if (args != null && args.getString("user_id") != null) {
            api.setUserId(args.getString("user_id"));
        }
        api.setPageIdx(listIdx);
        return api;
    }
}
