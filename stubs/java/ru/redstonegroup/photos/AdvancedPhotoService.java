// Stand-in for the photo web service's (Hessian) interface: one thumbnail URL and the photo count.
package ru.redstonegroup.photos;

public interface AdvancedPhotoService extends PhotoService {
    String getPhotoThumbnail(PhotoKey key);

    int getPhotoCount(PhotoKey key);
}
