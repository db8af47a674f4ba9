package jp.lorvavo.nagisa.camecamera.bbs.view.impl;

import android.app.Activity;

import jp.lorvavo.nagisa.camecamera.bbs.controller.BbsApiAccesserBase;
import jp.lorvavo.nagisa.camecamera.bbs.controller.api.BbsApiAccessGetNewPost;
import jp.lorvavo.nagisa.camecamera.bbs.view.AbsBbsTopPagerFragment;

public class BbsTopThreadFragmentNewPost extends AbsBbsTopPagerFragment {

    @Override
    protected BbsApiAccesserBase getApiAccesser(Activity activity) {
        return new BbsApiAccessGetNewPost(activity);
    }

    @Override
    protected BbsApiAccesserBase getApiAccesser(Activity activity, int listIdx) {
        BbsApiAccessGetNewPost api = new BbsApiAccessGetNewPost(activity);
        api.setPostIdx(listIdx);
        return api;
    }
}
