/*
 * Shows and hides a tutorial image over a parent layout using appear and disappear animations, and
 * acts only while the subclass's isFirstLaunched returns true. show inflates the layout held in a
 * ViewStub and animates the ImageView found by id. hide animates the same ImageView away, calls
 * launch as the animation starts and sets the view to GONE when it ends. fadein and fadeout are
 * the variants with scale, rotation and translation all off. Subclasses supply launch, reset and
 * isFirstLaunched.
 */
package jp.lorvavo.nagisa.camecamera.common;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import jp.lorvavo.nagisa.camecamera.common.view.AnimationUtils;
import jp.lorvavo.nagisa.camecamera.common.view.AnimationUtils.Direction;

public abstract class TutorialBase extends CheckLaunchBase {
	public static final boolean IS_ALREADY_SHOW_TUTORIAL = false;

	public static final String TAG = "TutorialBase";
	private View mParent;
	private int mViewStubResourceId;
	private int mInflateImageViewId;

	public TutorialBase(Context context, View layout, int viewStubId,
			int inflateImageViewId) {
		super(context);
		mParent = layout;
		mViewStubResourceId = viewStubId;
		mInflateImageViewId = inflateImageViewId;
	}

	public void fadein(long millis) {
		show(millis, false, false, false, Direction.Top, 0);
	}

	public void show(long millis, boolean isScale, boolean isRotate,
			boolean isTrans, Direction direction, float length) {
		if (isFirstLaunched()) {
			ViewStub vs = (ViewStub) mParent
					.findViewById(mViewStubResourceId);
			// Once inflated, a ViewStub removes itself from the hierarchy, so later calls find
			// null here and reuse the view that is already inflated.
			if (vs != null) {
				vs.setVisibility(View.VISIBLE); // ViewStubのレイアウトを展開
			}

			// 展開したレイアウトのIDから、レイアウトをViewとして読み込み
			final ImageView iv = (ImageView) mParent.findViewById(mInflateImageViewId);
			iv.bringToFront();
			// The image is raised above its siblings and hidden before the appear animation is
			// started.
			iv.setVisibility(View.INVISIBLE);
			AnimationSet anim = AnimationUtils.createAppearAnimation(isScale, isRotate,
					isTrans, direction, length);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			AnimationUtils.startOnce(iv, anim, millis);
		}
	}

	public void fadeout(long millis) {
		hide(millis, false, false, false, Direction.Top, 0);
	}

	public void hide(long millis, boolean isScale, boolean isRotate,
			boolean isTrans, Direction direction, float length) {
		if (isFirstLaunched()) {
			AnimationSet anim = AnimationUtils.createDisappearAnimation(isScale, isRotate,
					isTrans, direction, length);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// launch runs when the hide animation starts, not after it ends.
					launch();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ImageView imageView = (ImageView) mParent.findViewById(mInflateImageViewId);
					// The view is looked up again by id at the end of the animation and set to
					// GONE, so it no longer takes up layout space.
					imageView.setVisibility(View.GONE);
				}
			});
            final ImageView iv = (ImageView) mParent.findViewById(mInflateImageViewId);
			AnimationUtils.startOnce(iv, anim, millis);
		}
	}

	@Override
	protected boolean innerIsFirstLaunched(String tutorialName) {
		// Delegates unchanged to CheckLaunchBase.
		return super.innerIsFirstLaunched(tutorialName);
	}

	@Override
	public abstract void launch();

	@Override
	public abstract void reset();

	@Override
	public abstract boolean isFirstLaunched();
}
