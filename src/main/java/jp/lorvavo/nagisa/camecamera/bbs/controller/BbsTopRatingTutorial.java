package jp.lorvavo.nagisa.camecamera.bbs.controller;

import android.content.Context;
import android.view.View;

import jp.lorvavo.nagisa.camecamera.R;
import jp.lorvavo.nagisa.camecamera.common.TutorialBase;
import jp.lorvavo.nagisa.camecamera.common.view.AnimationUtils;

/**
 * Tutorial for the rating bar of the first list row, built on the tutorial_bbs_rating_stub and
 * tutorial_bbs_rating_image views of thread_list_item. TAG is its key for first-launch state.
 */
public class BbsTopRatingTutorial extends TutorialBase {
    public static final String TAG = "BbsTopRatingTutorial";

    private static final AnimationUtils.Direction SHOW_DIRECTION = AnimationUtils.Direction.Bottom;
    private static final float SHOW_LENGTH = 100.0f;
    private static final boolean SHOW_IS_TRANS = true;
    private static final boolean SHOW_IS_SCALE = false;
    private static final boolean SHOW_IS_ROTATE = false;
    private static final AnimationUtils.Direction HIDE_DIRECTION = AnimationUtils.Direction.Top;
    private static final float HIDE_LENGTH = 0.0f;
    private static final boolean HIDE_IS_TRANS = false;
    private static final boolean HIDE_IS_SCALE = false;
    private static final boolean HIDE_IS_ROTATE = false;

    public BbsTopRatingTutorial(Context context, View parent) {
        super(context, parent, R.id.tutorial_bbs_rating_stub, R.id.tutorial_bbs_rating_image);
    }

    public void show(long duration) {
        super.show(duration, SHOW_IS_SCALE, SHOW_IS_ROTATE, SHOW_IS_TRANS, SHOW_DIRECTION, SHOW_LENGTH);
    }

    public void hide(long duration) {
        super.hide(duration, HIDE_IS_SCALE, HIDE_IS_ROTATE, HIDE_IS_TRANS, HIDE_DIRECTION, HIDE_LENGTH);
    }

    @Override
    public boolean isFirstLaunched() {
        return innerIsFirstLaunched(TAG);
    }

    @Override
    public void launch() {
        innerLaunch(TAG);
    }

    @Override
    public void reset() {
        innerReset(TAG);
    }
}
