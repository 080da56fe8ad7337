/*
 * Loads the photo thumbnail for the selected geoobject at the state's base point from the photo
 * service and stores it in the SelectionState. Every path past the first check marks the thumbnail
 * as loaded.
 */
package ru.pellatec.view.impl.selection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;

import ru.pellatec.system.Configuration;
import ru.redstonegroup.photos.AdvancedPhotoService;
import ru.redstonegroup.photos.PhotoKey;

public class SelectionStatePhotosEditor {

	private static final int BITMAP_CACHE_SIZE = 5;

	/**
	 * Shared by all instances. LruCache counts entries by default, so at most five bitmaps, keyed
	 * by URL, are kept.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			BITMAP_CACHE_SIZE);

	public void edit(SelectionState state) {
		if (state.getBasePointX() == null || state.getBasePointY() == null
				|| state.getSelectedGeoobject() == null) {
			return;
		}
		long geoobjectId = state.getSelectedGeoobject().getId();

		// Offline, the flags are set before setPhotos(null) because only setPhotos notifies
		// listeners of the change.
		if (!isConnected(state.getContext())) {
			state.setThumbnailLoaded(true);
			state.setIsConnected(false);
			state.setPhotos(null);
			return;
		}

		AdvancedPhotoService photoService = Configuration
				.getPhotoServiceV5(geoobjectId);
		Collection<Long> brothers = Configuration.getBrotherChainsState()
				.getAllGeoobjects(geoobjectId);

		// Photos are looked up under the first id of the brother chain when it has any, otherwise
		// under the geoobject's own id.
		long photoObjectId = brothers.size() > 0 ? brothers.iterator().next()
				: geoobjectId;

		PhotoKey key = new PhotoKey(photoObjectId, state.getBasePointX(),
				state.getBasePointY());
		try {
			String thumbnailUrl = photoService.getPhotoThumbnail(key);
			if (photoService.getPhotoCount(key) > 0) {
				Bitmap bitmap = getThumbnail(thumbnailUrl);
				state.setPhotos(bitmap);
			} else {
				state.setPhotos(null);
			}
		} catch (Throwable e) {
			state.setPhotos(null);
		} finally {
			state.setThumbnailLoaded(true);
		}
	}

	private boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null && cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isConnected();
	}

	/**
	 * Performs a blocking network read on the caller's thread, so edit must run off the Android
	 * main thread.
	 */
	private static Bitmap getThumbnail(String url) throws IOException {
		Bitmap bitmap = cache.get(url);
		if (bitmap == null) {
			InputStream in = new URL(url).openStream();
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			cache.put(url, bitmap);
		}
		return bitmap;
	}

}
