/*
 * Configures the TutorialBase hint for the sticker shop, binding its stub and image view ids and
 * giving it fixed show and hide animation settings. Showing translates from the top over a length
 * of 200, while hiding turns off translate, rotate and scale with a length of 0. The first-launch
 * check, launch and reset all pass the same TAG key to the base class.
 */
package jp.lorvavo.nagisa.camecamera.stickerShop;

import android.content.Context;
import android.view.View;

import jp.lorvavo.nagisa.camecamera.R;
import jp.lorvavo.nagisa.camecamera.common.TutorialBase;
import jp.lorvavo.nagisa.camecamera.common.view.AnimationUtils;

public class StickerShopTutorial extends TutorialBase {
	/**
	 * isFirstLaunched, launch and reset all use this value as their key, so changing it changes
	 * which record they act on.
	 */
	public static final String TAG = "StickerShopTutorial";
    
    private static final boolean SHOW_IS_TRANS = true;
    private static final boolean SHOW_IS_ROTATE = false;
    private static final boolean SHOW_IS_SCALE = false;
    private static final AnimationUtils.Direction SHOW_DIRECTION = AnimationUtils.Direction.Top;
    private static final float SHOW_LENGTH = 200;
    
    private static final boolean HIDE_IS_TRANS = false;
    private static final boolean HIDE_IS_ROTATE = false;
    private static final boolean HIDE_IS_SCALE = false;
    private static final AnimationUtils.Direction HIDE_DIRECTION = AnimationUtils.Direction.Top;
    private static final float HIDE_LENGTH = 0;
	
	public StickerShopTutorial(Context context, View parent) {
        super(context, parent, R.id.tutorial_stickershop_get_stub, R.id.tutorial_stickershop_get_image);
    }
    
	/**
	 * The caller supplies only the duration; direction, distance and effect flags come from the
	 * SHOW constants.
	 */
	public void show(long duration) {
        super.show(duration, SHOW_IS_TRANS, SHOW_IS_ROTATE, SHOW_IS_SCALE, SHOW_DIRECTION, SHOW_LENGTH);
    }
	
    /**
     * Only the duration varies; with every HIDE flag false and a length of 0, the movement
     * settings are fixed.
     */
    public void hide(long duration) {
    	super.hide(duration, HIDE_IS_TRANS, HIDE_IS_ROTATE, HIDE_IS_SCALE, HIDE_DIRECTION, HIDE_LENGTH);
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
