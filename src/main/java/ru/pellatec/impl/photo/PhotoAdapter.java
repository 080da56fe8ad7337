/*
 * Backs a list view with thumbnail bitmaps held in memory, showing each one in an ImageView with a
 * fixed background. Thumbnails are appended one at a time and released together by clean, which
 * empties the list before it recycles the bitmaps.
 */
package ru.pellatec.impl.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import ru.pellatec.R;

public class PhotoAdapter extends BaseAdapter {
    private final Activity activity;
    private final int background;
    private final List<Bitmap> thumbnails;

    public PhotoAdapter(Activity activity) {
        this.activity = activity;
        thumbnails = new ArrayList<Bitmap>();
        background = R.xml.photo_gallery_item_background;
    }

    @Override
    public int getCount() {
        return thumbnails.size();
    }

    @Override
    public Object getItem(int id) {
        // Returns the position itself, not the bitmap.
        return id;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        final ImageView sprite;
        // A reused ImageView keeps the scale type and background it got when it was created, so
        // only its bitmap is replaced.
        if (view != null && view instanceof ImageView) {
            sprite = (ImageView) view;
        } else {
            sprite = new ImageView(activity);
            sprite.setScaleType(ImageView.ScaleType.FIT_XY);
            sprite.setBackgroundResource(background);
        }

        sprite.setImageBitmap(thumbnails.get(pos));
        return sprite;
    }

    /**
     * Adding does not notify observers, so the caller must call notifyDataSetChanged before the
     * new count is seen.
     */
    public synchronized void addThumbnail(Bitmap bitmap) {
        thumbnails.add(bitmap);
    }

    public synchronized void clean() {
        // The list is emptied and observers are notified before recycling, so views are no longer
        // bound to bitmaps that are about to be freed; the copy holds those bitmaps for the loop.
        final List<Bitmap> thumbnailsCopy = new ArrayList<Bitmap>(thumbnails);
        thumbnails.clear();
        notifyDataSetChanged();

        for (Bitmap thumbnailCopy : thumbnailsCopy) {
            thumbnailCopy.recycle();
        }
    }
}
