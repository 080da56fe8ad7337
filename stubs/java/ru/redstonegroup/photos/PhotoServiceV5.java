// Stand-in for the photo web service's (Hessian) interface, version 5: all thumbnail and photo URLs.
package ru.redstonegroup.photos;

import java.util.List;

public interface PhotoServiceV5 extends AdvancedPhotoService {
    String[] getPhotoThumbnails(PhotoKey key);

    List<String> getPhotos(PhotoKey key);
}
