package jp.lorvavo.nagisa.camecamera.bbs.view.impl;

import android.app.Activity;

import jp.lorvavo.nagisa.camecamera.bbs.controller.BbsApiAccesserBase;
import jp.lorvavo.nagisa.camecamera.bbs.controller.api.BbsApiAccessGetRankingPost;
import jp.lorvavo.nagisa.camecamera.bbs.view.AbsBbsTopPagerFragment;

public class BbsTopThreadFragmentRanking extends AbsBbsTopPagerFragment {

    @Override
    protected BbsApiAccesserBase getApiAccesser(Activity activity) {
        return new BbsApiAccessGetRankingPost(activity);
    }

    @Override
    protected BbsApiAccesserBase getApiAccesser(Activity activity, int listIdx) {
        BbsApiAccessGetRankingPost api = new BbsApiAccessGetRankingPost(activity);
        api.setPostIdx(listIdx);
        return api;
    }
}
