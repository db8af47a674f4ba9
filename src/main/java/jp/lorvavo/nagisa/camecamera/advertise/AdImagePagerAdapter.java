package jp.lorvavo.nagisa.camecamera.advertise;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 壁紙広告カルーセルのページ
 */
public class AdImagePagerAdapter extends PagerAdapter {
    private final Context mContext;
    private final List<Bitmap> mImages = new ArrayList<Bitmap>();

    public AdImagePagerAdapter(Context context) {
        mContext = context;
    }

    public void addImage(Bitmap bitmap) {
        mImages.add(bitmap);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(mImages.get(position));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
