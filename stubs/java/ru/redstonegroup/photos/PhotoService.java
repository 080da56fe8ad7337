// Stand-in for the photo web service's (Hessian) interface: upload.
package ru.redstonegroup.photos;

public interface PhotoService {
    void sendPhotos(PhotoBean photo);
}
