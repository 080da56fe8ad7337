/*
 * Loads the thumbnails for one photo key in the background and hands them to a listener. The
 * worker thread fetches the thumbnail URLs, then decodes and publishes each one, so for each image
 * the UI thread calls thumbnailLoaded and then notifyProgress. After the last thumbnail it fetches
 * the full photo URLs. A false result, from an empty list or from anything thrown, ends in fail().
 */
package ru.pellatec.impl.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

import ru.pellatec.system.Configuration;
import ru.redstonegroup.photos.PhotoKey;
import ru.redstonegroup.photos.PhotoServiceV5;

public class LoadThumbnailsTask extends AsyncTask<Void, Bitmap, Boolean> {

    private final LoadThumbnailListener listener;
    private final PhotoKey photoKey;

    public LoadThumbnailsTask(PhotoKey photoKey, LoadThumbnailListener listener) {
        this.photoKey = photoKey;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        PhotoServiceV5 photoServiceV5 = Configuration.getPhotoServiceV5(photoKey.getGeoId());
        try {
            String[] thumbnailUrls = photoServiceV5.getPhotoThumbnails(photoKey);
            // An empty thumbnail list counts as a failure.
            if (thumbnailUrls.length == 0) {
                return false;
            }
            for (int i = 0; i < thumbnailUrls.length; i++) {
                InputStream inputStream = new URL(thumbnailUrls[i]).openStream();
                // Data that cannot be decoded yields null, which is published as it is.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                publishProgress(bitmap);
            }
            // This callback runs on the worker thread, while the others arrive on the UI thread.
            listener.photosUrlsLoaded(photoServiceV5.getPhotos(photoKey));
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(Bitmap... values) {
        for (Bitmap bitmap : values) {
            listener.thumbnailLoaded(bitmap);
        }
        listener.notifyProgress();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Success needs no callback, since the listener has already received every thumbnail and
        // the URL list.
        if (!result) {
            listener.fail();
        }
    }
}
