/*
 * Sets up the edit screen's add-sticker tutorial on top of TutorialBase. It fixes the show
 * animation (translation only, from the right, length 100) and the hide animation (no transform
 * flags). All first-launch checks, launch and reset use the TAG key, so changing TAG changes which
 * stored state is read.
 */
package jp.lorvavo.nagisa.camecamera.photoEditor;

import android.content.Context;
import android.view.View;

import jp.lorvavo.nagisa.camecamera.R;
import jp.lorvavo.nagisa.camecamera.common.TutorialBase;
import jp.lorvavo.nagisa.camecamera.common.view.AnimationUtils;

public class EditPhotoAddTutorial extends TutorialBase {
	private static final boolean SHOW_IS_TRANS = true;
	private static final boolean SHOW_IS_SCALE = false;
	private static final boolean SHOW_IS_ROTATE = false;
	private static final AnimationUtils.Direction SHOW_DIRECTION = AnimationUtils.Direction.Right;
	private static final float SHOW_LENGTH = 100;
	
	private static final boolean HIDE_IS_TRANS = false;
	private static final boolean HIDE_IS_SCALE = false;
	private static final boolean HIDE_IS_ROTATE = false;
	private static final AnimationUtils.Direction HIDE_DIRECTION = AnimationUtils.Direction.Top;
	private static final float HIDE_LENGTH = 0;
	
	public static final String TAG = "EditPhotoAddTutorial";
	
	/**
	 * Binds the tutorial's stub and image view IDs inside parentView.
	 */
	public EditPhotoAddTutorial(Context context, View parentView) {
		super(context, parentView, R.id.tutorial_editphoto_add_stub,
				R.id.tutorial_editphoto_add_image);
	}

	public void show(long duration) {
		super.show(duration, SHOW_IS_TRANS, SHOW_IS_SCALE, SHOW_IS_ROTATE, SHOW_DIRECTION, SHOW_LENGTH);
	}

	public void hide(long duration) {
		super.hide(duration, HIDE_IS_TRANS, HIDE_IS_SCALE, HIDE_IS_ROTATE, HIDE_DIRECTION, HIDE_LENGTH);
	}
	
	@Override
	public boolean isFirstLaunched(){
		return innerIsFirstLaunched(TAG);
	}

	@Override
	public void launch() {
		innerLaunch(TAG);
	}
	
	@Override
	public void reset(){
		innerReset(TAG);
	}
}
