package jp.lorvavo.nagisa.camecamera.bbs.view.impl;

import android.app.Activity;

import jp.lorvavo.nagisa.camecamera.bbs.controller.BbsApiAccesserBase;
import jp.lorvavo.nagisa.camecamera.bbs.controller.api.BbsApiAccessGetLegendPost;
import jp.lorvavo.nagisa.camecamera.bbs.view.AbsBbsTopPagerFragment;

public class BbsTopThreadFragmentLegend extends AbsBbsTopPagerFragment {

    @Override
    protected BbsApiAccesserBase getApiAccesser(Activity activity) {
        return new BbsApiAccessGetLegendPost(activity);
    }

    @Override
    protected BbsApiAccesserBase getApiAccesser(Activity activity, int listIdx) {
        BbsApiAccessGetLegendPost api = new BbsApiAccessGetLegendPost(activity);
        api.setPostIdx(listIdx);
        return api;
    }
}
