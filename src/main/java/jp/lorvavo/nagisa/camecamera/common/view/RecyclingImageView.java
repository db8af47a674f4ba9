/*
 * A plain ImageView subclass with both standard constructors, so it can be created in code or
 * inflated from XML.
 */
package jp.lorvavo.nagisa.camecamera.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageFetcher が画像を読み込む先の ImageView
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
