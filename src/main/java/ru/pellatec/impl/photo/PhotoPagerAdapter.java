/*
 * Supplies ViewPager pages whose ImageViews are built by a PhotoPagerListener, using each view
 * itself as its page key. The image list is used only for the page count. Because the list is kept
 * by reference, changes the caller makes to it show up after a data set change notification.
 */
package ru.pellatec.impl.photo;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {
    private List<Bitmap> pagesImages;
    private PhotoPagerListener photoPagerListener;

    public PhotoPagerAdapter(PhotoPagerListener photoPagerListener, List<Bitmap> pagesImages) {
        this.pagesImages = pagesImages;
        this.photoPagerListener = photoPagerListener;
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        ImageView imageView = photoPagerListener.onImageLoaded(position);
        ViewPager viewPager = ((ViewPager) collection);
        viewPager.addView(imageView, 0);
        // The view is returned as the key, so isViewFromObject can match the two by identity.
        return imageView;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ViewPager viewPager = ((ViewPager) collection);
        viewPager.removeView((ImageView) view);
    }

    @Override
    public int getCount() {
        return pagesImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((ImageView) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager destroy and rebuild every page on each
        // notifyDataSetChanged, so changed images are always shown.
        return POSITION_NONE;
    }


}
