/*
 * Sets up the tutorial overlay for the photo editor's pinch-to-scale gesture on top of
 * TutorialBase. It binds the base to this screen's stub and image ids. show and hide call the base
 * versions with fixed animation settings in which rotation, scaling and translation are all off
 * and the length is 0. The first-launch query, launch and reset each pass TAG to the matching
 * inner helper of the base.
 */
package jp.lorvavo.nagisa.camecamera.photoEditor;

import android.content.Context;
import android.view.View;

import jp.lorvavo.nagisa.camecamera.R;
import jp.lorvavo.nagisa.camecamera.common.TutorialBase;
import jp.lorvavo.nagisa.camecamera.common.view.AnimationUtils;

public class EditPhotoScaleTutorial extends TutorialBase {

    /**
     * Key passed to the base first-launch, launch and reset helpers.
     */
    public static final String TAG = "EditPhotoScaleTutorial";

    /**
     * Only the duration reaches the base per call; every other animation argument comes from these
     * constants.
     */
    private static final AnimationUtils.Direction SHOW_DIRECTION = AnimationUtils.Direction.Top;
    private static final boolean SHOW_IS_ROTATE = false;
    private static final boolean SHOW_IS_SCALE = false;
    private static final boolean SHOW_IS_TRANS = false;
    private static final float SHOW_LENGTH = 0.0f;

    private static final AnimationUtils.Direction HIDE_DIRECTION = AnimationUtils.Direction.Top;
    private static final boolean HIDE_IS_ROTATE = false;
    private static final boolean HIDE_IS_SCALE = false;
    private static final boolean HIDE_IS_TRANS = false;

    private static final float HIDE_LENGTH = 0.0f;

    public EditPhotoScaleTutorial(Context context, View parent) {
        super(context, parent, R.id.tutorial_editphoto_scale_stub, R.id.tutorial_editphoto_scale_image);
    }

    public void show(long duration) {
        super.show(duration, SHOW_IS_ROTATE, SHOW_IS_SCALE, SHOW_IS_TRANS, SHOW_DIRECTION, SHOW_LENGTH);
    }

    public void hide(long duration) {
        super.hide(duration, HIDE_IS_ROTATE, HIDE_IS_SCALE, HIDE_IS_TRANS, HIDE_DIRECTION, HIDE_LENGTH);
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
