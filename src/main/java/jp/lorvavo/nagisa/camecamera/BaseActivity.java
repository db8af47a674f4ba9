package jp.lorvavo.nagisa.camecamera;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import jp.lorvavo.nagisa.camecamera.utils.ActivityUtils;

/**
 * 各画面の共通基底クラス
 */
public class BaseActivity extends SherlockFragmentActivity {

    /**
     * 押下中の画像ボタンを暗くする。クリックはそのままボタンへ渡す。
     */
    private final View.OnTouchListener mTouchButtonMaskListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v instanceof ImageButton) {
                ImageButton button = (ImageButton) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        button.setColorFilter(Color.argb(96, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        button.clearColorFilter();
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    };

    public void showToast(int textResId) {
        ActivityUtils.showToast(this, textResId);
    }

    public void showToast(String text) {
        ActivityUtils.showToast(this, text);
    }

    /**
     * ActionBarのアイテムに載せるボタンを生成する
     * @param textResId ボタンの文字列
     */
    protected Button getActionMenuItemButton(int textResId) {
        Button button = new Button(this);
        button.setText(textResId);
        return button;
    }

    protected View.OnTouchListener getTouchButtonMaskLister() {
        return mTouchButtonMaskListener;
    }
}
