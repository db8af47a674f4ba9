/*
 * Holds the first-launch tutorial overlay for the upload action on the board's top screen, built
 * on TutorialBase with this screen's stub and image view ids. show and hide hand the base class
 * fixed animation settings, so callers pick only the duration. The first-launch check, launch and
 * reset calls all pass TAG, so this tutorial's launched state is tracked apart from other
 * tutorials.
 */
package jp.lorvavo.nagisa.camecamera.bbs.controller;

import android.content.Context;
import android.view.View;

import jp.lorvavo.nagisa.camecamera.R;
import jp.lorvavo.nagisa.camecamera.common.TutorialBase;
import jp.lorvavo.nagisa.camecamera.common.view.AnimationUtils;

public class BbsTopUploadTutorial extends TutorialBase {
    /**
     * Key handed to the base class for this tutorial's launched state, so changing it makes the
     * tutorial count as never launched.
     */
    public static final String TAG = "BbsTopUploadTutorial";

    // view characteristic values
    private static final AnimationUtils.Direction SHOW_DIRECTION = AnimationUtils.Direction.Right;
    /**
     * Showing uses translation only, moving in the Right direction over a length of 100.
     */
    private static final float SHOW_LENGTH = 100.0f;
    private static final boolean SHOW_IS_TRANS = true;
    private static final boolean SHOW_IS_SCALE = false;
    private static final boolean SHOW_IS_ROTATE = false;
    private static final AnimationUtils.Direction HIDE_DIRECTION = AnimationUtils.Direction.Top;
    /**
     * Hiding turns every effect off, so direction Top and length 0 are passed but no movement is
     * requested.
     */
    private static final float HIDE_LENGTH = 0.0f;
    private static final boolean HIDE_IS_TRANS = false;
    private static final boolean HIDE_IS_SCALE = false;
    private static final boolean HIDE_IS_ROTATE = false;

    public BbsTopUploadTutorial(Context context, View parent) {
        super(context, parent, R.id.tutorial_bbs_upload_stub, R.id.tutorial_bbs_upload_image);
    }

    public void show(long duration) {
        super.show(duration, SHOW_IS_TRANS, SHOW_IS_SCALE, SHOW_IS_ROTATE, SHOW_DIRECTION, SHOW_LENGTH);
    }

    public void hide(long duration) {
        super.hide(duration, HIDE_IS_TRANS, HIDE_IS_SCALE, HIDE_IS_ROTATE, HIDE_DIRECTION, HIDE_LENGTH);
    }

    @Override
    public boolean isFirstLaunched() {
        // Same TAG as launch and reset, so all three work on one stored state.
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
