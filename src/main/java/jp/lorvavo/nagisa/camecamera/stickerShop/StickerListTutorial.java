/*
 * Configures the sticker-list tutorial on top of TutorialBase. Showing slides the tutorial image
 * in from the left with a translation of 100 and no rotation or scaling. Hiding passes no
 * animation flags. The first-launch state is stored under this class's simple name.
 */
package jp.lorvavo.nagisa.camecamera.stickerShop;

import android.content.Context;
import android.view.View;

import jp.lorvavo.nagisa.camecamera.R;
import jp.lorvavo.nagisa.camecamera.common.TutorialBase;
import jp.lorvavo.nagisa.camecamera.common.view.AnimationUtils;

public class StickerListTutorial extends TutorialBase {
	public static final String TAG = StickerListTutorial.class.getSimpleName();
	
	private static final boolean SHOW_IS_TRANS = true;
	private static final boolean SHOW_IS_ROTATE = false;
	private static final boolean SHOW_IS_SCALE = false;
	private static final AnimationUtils.Direction SHOW_DIRECTION = AnimationUtils.Direction.Left;
	private static final float SHOW_LENGTH = 100f;

	private static final boolean HIDE_IS_TRANS = false;
	private static final boolean HIDE_IS_ROTATE = false;
	private static final boolean HIDE_IS_SCALE = false;
	private static final AnimationUtils.Direction HIDE_DIRECTION = AnimationUtils.Direction.Top;
	private static final float HIDE_LENGTH = 0f;
	
	public StickerListTutorial(Context context, View contentView) {
		super(context, contentView, R.id.tutorial_stickerlist_get_stub, R.id.tutorial_stickerlist_get_image);
	}

	public void show(long duration) {
		// TutorialBase takes the flags in the order rotate, scale, translate, which is not the
		// order in which the constants are declared.
		super.show(duration,
		    SHOW_IS_ROTATE,
		    SHOW_IS_SCALE,
		    SHOW_IS_TRANS,
		    SHOW_DIRECTION,
		    SHOW_LENGTH);
	}
	public void hide(long duration) {
		super.hide(duration,
		    HIDE_IS_ROTATE,
		    HIDE_IS_SCALE,
		    HIDE_IS_TRANS,
		    HIDE_DIRECTION,
		    HIDE_LENGTH);
	}
	@Override
	public boolean isFirstLaunched() {
		// TAG is the class's simple name, so renaming the class changes the key and the tutorial
		// would count as unseen again.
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
