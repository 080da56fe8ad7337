/*
 * Callbacks through which a thumbnail loader reports each decoded thumbnail, progress, the full
 * photo URL list or a failure.
 */
package ru.pellatec.impl.photo;

import android.graphics.Bitmap;

import java.util.List;

public interface LoadThumbnailListener {
    void thumbnailLoaded(Bitmap thumbnail);

    void notifyProgress();

    void photosUrlsLoaded(List<String> photoUrls);

    void fail();
}
