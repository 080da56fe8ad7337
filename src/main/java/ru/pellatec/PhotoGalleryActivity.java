/*
 * Shows a bundle's photos as a thumbnail strip (Gallery) kept in step with a full-size ViewPager.
 * The activity closes at once unless it was launched with its own action and a non-negative bundle
 * id. After the pager is laid out, a LoadThumbnailsTask starts. Its thumbnailLoaded callback
 * appends each thumbnail both to the gallery adapter and to pagesImages, the list the pager
 * adapter reads. Its photosUrlsLoaded callback then decodes full-size images at the pager's size
 * and swaps them into the same indexes on the UI thread. Selecting a position in either widget
 * moves the other to it.
 */
package ru.pellatec;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.pellatec.impl.CommonActivity;
import ru.pellatec.impl.photo.ImagesDecoder;
import ru.pellatec.impl.photo.LoadThumbnailListener;
import ru.pellatec.impl.photo.LoadThumbnailsTask;
import ru.pellatec.impl.photo.PhotoAdapter;
import ru.pellatec.impl.photo.PhotoPagerAdapter;
import ru.pellatec.impl.photo.PhotoPagerListener;
import ru.redstonegroup.photos.PhotoKey;

public class PhotoGalleryActivity extends CommonActivity implements LoadThumbnailListener, PhotoPagerListener {
    private static final String INTENT_SHOW = "ru.pellatec.PhotoGalleryActivity.SHOW";

    private static final String BUNDLE_ID = "ru.pellatec.PhotoGalleryActivity.BUNDLE_ID";

    private PhotoAdapter photoAdapter;

    private PhotoPagerAdapter photoPagerAdapter;

    private Gallery gallery;

    private ImagesDecoder imageDecoder;

    private ViewPager viewPager;

    /**
     * Shared with PhotoPagerAdapter. Each thumbnail is added here first and acts as the page image
     * until the decoded photo replaces it at the same index.
     */
    private List<Bitmap> pagesImages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only intents built by start() carry this action, so any other launch finishes before a
        // view is created.
        if (!PhotoGalleryActivity.INTENT_SHOW.equals(this.getIntent().getAction())) {
            this.finish();
            return;
        }

        // -1 is the default for a missing extra, so a missing or negative id both end the
        // activity.
        final long bundleId = this.getIntent().getLongExtra(BUNDLE_ID, -1);
        if (bundleId < 0) {
            this.finish();
            return;
        }

        this.imageDecoder = new ImagesDecoder();
        this.pagesImages = new ArrayList<Bitmap>();

        // Created here but only executed from the post below, once the pager has a size.
        final LoadThumbnailsTask task = new LoadThumbnailsTask(new PhotoKey(bundleId, 0, 0), this);

        this.setContentView(R.layout.photo_gallery);

        this.photoAdapter = new PhotoAdapter(this);
        
        this.gallery = (Gallery)this.findViewById(R.id.gallery);
        this.gallery.setAdapter(this.photoAdapter);

        this.photoPagerAdapter = new PhotoPagerAdapter(this, this.pagesImages);

        this.viewPager = (ViewPager)this.findViewById(R.id.pagerView);
        this.viewPager.setAdapter(this.photoPagerAdapter);
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the thumbnail strip on the page the user swiped to.
                PhotoGalleryActivity.this.gallery.setSelection(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        
        this.gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Moves the pager to the photo picked in the thumbnail strip.
                PhotoGalleryActivity.this.viewPager.setCurrentItem(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The task sizes the pages to the pager from its background thread, so it starts once the
        // pager has been laid out.
        this.viewPager.post(new Runnable() {
            public void run() {
                task.execute((Void[])null);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Looked up by id rather than through the field, because an early finish() from onCreate
        // runs before the field is set.
        Gallery gallery = (Gallery)this.findViewById(R.id.gallery);
        // finish() may run from onCreate before the layout and adapter exist
        if (gallery != null) {
            gallery.setVisibility(View.GONE);
        }
        if (this.photoAdapter != null) {
            this.photoAdapter.clean();
        }
    }

    @Override
    public void thumbnailLoaded(final Bitmap thumbnail) {
        // Both lists grow together, so gallery position i and pager page i show the same photo.
        this.photoAdapter.addThumbnail(thumbnail);
        this.pagesImages.add(thumbnail);
    }

    @Override
    public void photosUrlsLoaded(final List<String>imageUrls) {
        // Index i of the URL list must match index i of the thumbnails published before; set()
        // throws if fewer thumbnails are in the list.
        for (int i = 0; i < imageUrls.size(); i++) {
            final String url = imageUrls.get(i);
            final int index = i;
            final Bitmap image;
            try {
                // Uses the pager's current width and height, which are only non-zero after layout.
                // An IOException stops the loop, and the remaining pages keep their thumbnails.
                image = this.imageDecoder.decodeRespectingSize(url, this.viewPager.getWidth(), this.viewPager.getHeight());
            } catch (IOException e) {
                Log.e("4geo", "Error occured during url decoding!", e);
                return;
            }

            // Bitmaps are decoded off the UI thread; the page is replaced on it, after the
            // thumbnails that were posted to it before.
            this.runOnUiThread(new Runnable() {
                public void run() {
                    PhotoGalleryActivity.this.pagesImages.set(index, image);
                    PhotoGalleryActivity.this.photoPagerAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void fail() {
        final String failMessage = Mobile4geo.getAppContext().getString(R.string.connection_error_has_occured);
        // Tells the user about the connection failure, then closes the gallery.
        Toast.makeText(this, failMessage, Toast.LENGTH_LONG).show();
        this.finish();
    }

    @Override
    public void notifyProgress() {
        // Refreshes both views after thumbnails have been added to their shared data.
        this.photoAdapter.notifyDataSetChanged();
        this.photoPagerAdapter.notifyDataSetChanged();
    }

    /**
     * The only way to get the required action; a negative bundleId is still rejected in onCreate.
     */
    public static void start(Context context, long bundleId) {
        Intent intent = new Intent(context, PhotoGalleryActivity.class);
        intent.putExtra(BUNDLE_ID, bundleId);
        intent.setAction(INTENT_SHOW);
        context.startActivity(intent);
    }

    @Override
    public ImageView onImageLoaded(final int pageIndex) {
        // Skips drawing when its bitmap has been recycled, because Android's Canvas throws when
        // asked to draw a recycled bitmap.
        ImageView imageView = new ImageView(this) {
            @Override
            public void draw(Canvas canvas) {
                Drawable drawable = this.getDrawable();
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                    if (bitmap != null && bitmap.isRecycled()) {
                        return;
                    }
                }

                super.draw(canvas);
            }
        };
        // pageIndex must be below pagesImages.size(); the pager adapter asks only for pages it has
        // data for.
        imageView.setImageBitmap(this.pagesImages.get(pageIndex));
        
        return imageView;
    }
}
