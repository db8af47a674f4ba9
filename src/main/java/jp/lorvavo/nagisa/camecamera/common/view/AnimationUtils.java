package jp.lorvavo.nagisa.camecamera.common.view;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * アニメーションの設定を簡単に行えるクラス
 *
 */
public class AnimationUtils {
	/**
	 * アニメーションの移動方向
	 * AnimationUtils.createTranslateFrom / createTranslateToを呼ぶ時に使う
	 */
	public enum Direction {
		Left,
		Right,
		Top,
		Bottom
	}
	
	/**
	 * Holds only static helpers, so it cannot be instantiated.
	 */
	private AnimationUtils() {
		
	}
	
	/**
	 * アニメーション情報を指定して、アニメーションを返す
	 * @param isAlpha true:ALPHA_MODEをON
	 * @param fromAlpha ALPHA_MODEが有効時開始アルファ
	 * @param toAlpha ALPHA_MODEが有効時終了アルファ
	 * @param isScale true:SCALE_MODEをON
	 * @param fromScale SCALE_MODEが有効時開始スケール（初期状態1.0）
	 * @param toScale SCALE_MODEが有効時終了スケール（初期状態1.0）
	 * @param isRotate true:ROTATE_MODEをON
	 * @param fromRotate ROTATE_MODEが有効時開始角度（0.0～360.0）
	 * @param toRotate ROTATE_MODEが有効時終了角度（0.0～360.0）
	 * @param isTrans true:TRANS_MODEをON
	 * @param direction TRANS_MODEが有効時移動方向 Left, Right, Top, Bottom
	 * @param length TRANS_MODEが有効時移動距離（100pxなど）
	 * @param isTransFrom TRANS_MODEが有効時移動モード。 true:開始時に移動, false:終了時に移動
	 * @return 指定されたアニメーション
	 */
	static public AnimationSet createAnimation(	boolean isAlpha,
	                                            float fromAlpha,
	                                            float toAlpha,
	                                            boolean isScale,
	                                            float fromScale,
	                                            float toScale,
	                                            boolean isRotate,
	                                            float fromRotate,
	                                            float toRotate,
	                                            boolean isTrans,
	                                            Direction direction,
	                                            float length,
	                                            boolean isTransFrom) {
		// true makes every child share the set's interpolator.
		AnimationSet set =  new AnimationSet(true);
		
		// Each part is optional. With every flag false the set is empty and nothing visibly
		// animates.
		if(isAlpha) {
			AlphaAnimation alpha = createAlpha(fromAlpha, toAlpha); 	// ALPHA_MODE
			set.addAnimation(alpha);
		}
		if(isScale) {
			ScaleAnimation scale = createScale(fromScale, toScale); 	// SCALE_MODE
			set.addAnimation(scale);
		}
		if(isRotate) {
			RotateAnimation rotate = createRotate(fromRotate, toRotate);// ROTATE_MODE
			set.addAnimation(rotate);
		}
		if(isTrans) {
			// isTransFrom true slides in from the offset to the original position. false slides
			// out from the original position to the offset.
			TranslateAnimation trans = (isTransFrom ?
					createTranslateFrom(direction, length) : createTranslateTo(direction, length))	; 	// TRANS_MODE
			set.addAnimation(trans);
		}
		
		return set;
	}
	
	/**
	 * 出現するアニメーションを指定して、アニメーションを返す
	 * Alpha0→1
	 * @param isScale true:Scale0→1
	 * @param isRotate true:Rotate0→360
	 * @param isTrans true:isTransFrom = true
	 * @param direction TRANS_MODEが有効時移動方向 Left, Right, Top, Bottom
	 * @param length TRANS_MODEが有効時移動距離（100pxなど）
	 * @return 指定されたアニメーション
	 */
	public static AnimationSet createAppearAnimation(boolean isScale, boolean isRotate, boolean isTrans, Direction direction, float length) {
		// Mirror of the disappear animation: alpha 0→1, scale 0→1, rotation 0→360, and translation
		// coming in from the offset.
		return AnimationUtils.createAnimation(	true, 0.0f, 1.0f,
		                                        isScale, 0.0f, 1.0f,
		                                        isRotate, 0.0f, 360.0f,
		                                        isTrans, direction, length, true);
	}
	
	/**
	 * 消えるアニメーションを指定して、アニメーションを返す
	 * Alpha1→0
	 * @param isScale true:Scale1→0
	 * @param isRotate true:Rotate360→0
	 * @param isTrans true:isTransFrom = false
	 * @param direction TRANS_MODEが有効時移動方向 Left, Right, Top, Bottom
	 * @param length TRANS_MODEが有効時移動距離（100pxなど）
	 * @return 指定されたアニメーション
	 */
	public static AnimationSet createDisappearAnimation(boolean isScale, boolean isRotate, boolean isTrans, Direction direction, float length) {
		// Alpha 1→0, scale 1→0, rotation 360→0, and translation going out toward the offset.
		return AnimationUtils.createAnimation(	true, 1.0f, 0.0f,
		                                        isScale, 1.0f, 0.0f,
		                                        isRotate, 360.0f, 0.0f,
		                                        isTrans, direction, length, false);
	}
	
	/**
	 * 指定されたアニメーションを指定した時間だけアニメートさせる
	 *
	 * @param v アニメートさせるビュー
	 * @param anim アニメーション設定
	 * @param duration アニメーション秒数（1/1000秒単位、1:(0.001秒)～)
	 */
	static public void startOnce(View v, Animation anim, long duration) {
	    //アニメーション開始前は開始点を適用しない
	    anim.setFillEnabled(true);
	    // The start values are not applied before the animation begins. fillAfter keeps the end
	    // state drawn, so after a disappear animation the view stays drawn at alpha 0 while its
	    // real visibility and layout are unchanged. A repeat count of 0 plays it once, and
	    // duration is in milliseconds.
	    anim.setFillBefore(false);
	    //アニメーションの終了点を保持する
	    anim.setFillAfter(true);

	    //アニメーションの反復回数を設定する
	    anim.setRepeatCount(0);
	    //アニメーションの秒数を設定する
	    anim.setDuration(duration);
	    //アニメーション開始
	    v.startAnimation(anim);
	}
	
	/**
	 * アルファアニメーション作成
	 * @param from fromAlpha
	 * @param to toAlpha
	 * @return アルファアニメーション
	 */
	static public AlphaAnimation createAlpha(float from, float to) {
		return new AlphaAnimation(from, to);
	}
	
	/**
	 * スケールアニメーション作成
	 * @param from fromScale
	 * @param to toScale
	 * @return スケールアニメーション
	 */
	static public ScaleAnimation createScale(float from, float to) {
		// Scales x and y equally about the view's centre (0.5 of its own size).
		return new ScaleAnimation(from, to, from, to, 
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	}
	
	/**
	 * ロテーション作成
	 * @param from fromRotate
	 * @param to toRotate
	 * @return ロテーション
	 */
	static public RotateAnimation createRotate(float from, float to) {
		// Angles are in degrees, and the rotation is about the view's centre.
		return new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	}
	
	/**
	 * Translateアニメーション作成
	 * @param direction TRANS_MODEが有効時移動方向 Left, Right, Top, Bottom
	 * @param length TRANS_MODEが有効時移動距離（100pxなど）
	 * @return Translateアニメーション
	 */
	static public TranslateAnimation createTranslateFrom(Direction direction, float length) {
		float fromX = 0.0f;
		float toX = 0.0f;
		float fromY = 0.0f;
		float toY = 0.0f;
		
		// Offsets are absolute pixels relative to the view's position. Left with length 100 starts
		// at x=-100 and ends at 0. Bottom starts at y=+100.
		switch(direction) {
		case Left :
			fromX = -length;
			toX = 0.0f;
			break;
		case Right :
			fromX = length;
			toX = 0.0f;
			break;
		case Top :
			fromY = -length;
			toY = 0.0f;
			break;
		case Bottom :
			fromY = length;
			toY = 0.0f;
			break;
		}
		
		return new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, fromX, TranslateAnimation.ABSOLUTE, toX ,
				TranslateAnimation.ABSOLUTE, fromY, TranslateAnimation.ABSOLUTE, toY);
	}
	
	/**
	 * Translateアニメーション作成
	 * @param direction TRANS_MODEが有効時移動方向 Left, Right, Top, Bottom
	 * @param length TRANS_MODEが有効時移動距離（100pxなど）
	 * @return Translateアニメーション
	 */
	static public TranslateAnimation createTranslateTo(Direction direction, float length) {
		float fromX = 0.0f;
		float toX = 0.0f;
		float fromY = 0.0f;
		float toY = 0.0f;
		
		// Starts at the view's position and ends at the offset: Right with length 100 moves x from
		// 0 to +100.
		switch(direction) {
		case Left :
			toX = -length;
			fromX = 0.0f;
			break;
		case Right :
			toX = length;
			fromX = 0.0f;
			break;
		case Top :
			toY = -length;
			fromY = 0.0f;
			break;
		case Bottom :
			toY = length;
			fromY = 0.0f;
			break;
		}
		
		return new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, fromX, TranslateAnimation.ABSOLUTE, toX , 
				TranslateAnimation.ABSOLUTE, fromY, TranslateAnimation.ABSOLUTE, toY);
	}
}
