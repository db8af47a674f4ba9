/*
 * Keeps exactly one RadioButton checked among descendants at any depth, not only among direct
 * children. Each view is searched when it is added, and every RadioButton inside it gets the
 * shared mChildListener. That listener records the newly checked button, unchecks the previous one
 * and notifies the group's listener. Only buttons inside a view at the moment it is added get
 * bound.
 */
package jp.lorvavo.nagisa.camecamera.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 子孫のどの深さにある RadioButton でも、ひとつだけチェックされるようにするグループ
 */
public class DeepRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(DeepRadioGroup group, int checkedId);
    }

    private OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * The one checked button; null until a button is checked, and again after removeAllViews.
     */
    private RadioButton mChecked;

    private final CompoundButton.OnCheckedChangeListener mChildListener =
            new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking the previous button calls back here with false and returns, so it causes
            // no second notification.
            if (!isChecked) {
                return;
            }
            RadioButton previous = mChecked;
            mChecked = (RadioButton) buttonView;
            if (previous != null && previous != buttonView) {
                previous.setChecked(false);
            }
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(DeepRadioGroup.this, buttonView.getId());
            }
        }
    };

    public DeepRadioGroup(Context context) {
        super(context);
    }

    public DeepRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public void check(int id) {
        // Searches all descendants; an id that is missing or does not belong to a RadioButton
        // changes nothing.
        View view = findViewById(id);
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // All of ViewGroup's addView overloads lead here, so inflated children are bound too.
        super.addView(child, index, params);
        bindRadioButtons(child);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Forgets the old button so it is not unchecked by a later check.
        mChecked = null;
    }

    private void bindRadioButtons(View view) {
        // Replaces any listener the button had, since a CompoundButton holds only one.
        if (view instanceof RadioButton) {
            ((RadioButton) view).setOnCheckedChangeListener(mChildListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindRadioButtons(group.getChildAt(i));
            }
        }
    }
}
