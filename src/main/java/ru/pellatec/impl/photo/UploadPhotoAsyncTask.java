/*
 * Uploads a picked photo for the selected geo object, showing a progress dialog, and reports each
 * outcome with an analytics event and a toast. onPreExecute runs on the UI thread: it checks the
 * size and the free heap, reads the whole stream into a PhotoBean keyed by object id and shifted
 * base point, then shows the dialog. doInBackground sends the bean, and onPostExecute dismisses
 * the dialog and reports success or connection problems. Every failed check calls cancel(true), so
 * the upload never starts.
 */
package ru.pellatec.impl.photo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.GoogleAnalytics;
import ru.pellatec.system.WorldOffset;
import ru.pellatec.view.impl.selection.SelectionState;
import ru.redstonegroup.photos.PhotoBean;
import ru.redstonegroup.photos.PhotoKey;
import ru.redstonegroup.photos.PhotoService;

public class UploadPhotoAsyncTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * 1024 × 1024 = 1,048,576 bytes per megabyte.
     */
    static private float BYTES_TO_MEGABYTES_DIVIDER = 1024f * 1024f;
    static private float MAX_PHOTO_SIZE_MB = 20;

    static private String CANCEL = "Отмена";
    private final Activity activity;
    private final SelectionState selectionState;
    private final InputStream photoFileStream;
    private final Toast failureToast;
    private final Toast successToast;
    private final Toast connectionProblemsToast;
    private final ProgressDialog uploadPhotoProgressDialog;
    private final Toast notEnoughOfFreeSpaceToast;
    private final Toast photoSizeIsTooLargeToast;
    private PhotoBean photoBean;

    public UploadPhotoAsyncTask(Activity activity, final SelectionState selectionState, InputStream photoFileStream) {
        this.activity = activity;
        this.selectionState = selectionState;
        this.photoFileStream = photoFileStream;
        failureToast = Toast.makeText(this.activity, R.string.photo_upload_failure, Toast.LENGTH_LONG);
        successToast = Toast.makeText(this.activity, R.string.photo_upload_success, Toast.LENGTH_LONG);
        connectionProblemsToast = Toast.makeText(this.activity, R.string.photo_upload_connection_problems, Toast.LENGTH_LONG);
        notEnoughOfFreeSpaceToast = Toast.makeText(this.activity, R.string.not_enough_of_free_space, Toast.LENGTH_LONG);
        // The limit is formatted into the message once, as a float argument.
        photoSizeIsTooLargeToast = Toast.makeText(this.activity, String.format(
                this.activity.getString(R.string.photo_size_is_too_large), MAX_PHOTO_SIZE_MB), Toast.LENGTH_LONG);
        this.uploadPhotoProgressDialog = new ProgressDialog(this.activity);
        uploadPhotoProgressDialog.setTitle(Mobile4geo.getAppContext().getString(R.string.please_wait));
        uploadPhotoProgressDialog.setMessage(this.activity.getString(R.string.photo_uploading_in_progress));
        uploadPhotoProgressDialog.setButton(this.activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A cancelled task never reaches onPostExecute, so the dialog is dismissed here.
                cancel(true);
                uploadPhotoProgressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onPreExecute() {
        // The key combines the object id with the selection's base point shifted by the world
        // offset.
        float glob_x = selectionState.getBasePointX() + WorldOffset.x();
        float glob_y = selectionState.getBasePointY() + WorldOffset.y();
        long geoObjectId = selectionState.getSelectedGeoobject().getId();
        PhotoKey photoKey = new PhotoKey(geoObjectId, glob_x, glob_y);
        int imageAvailableBeforeCancel;
        try {
            // available() is only an estimate of the bytes that can be read without blocking, and
            // the reading below does not rely on it being exact.
            imageAvailableBeforeCancel = photoFileStream.available();
        } catch (IOException e) {
            // This is the only path that reports a generic upload failure.
            onUploadFailure();
            // Cancelling before doInBackground starts keeps it from running, and onCancelled is
            // called instead of onPostExecute, so photoBean is never used unset.
            cancel(true);
            return;
        }
        // For example, 22,020,096 bytes is 21 MB and exceeds the 20 MB limit, while 5,242,880
        // bytes is 5 MB and passes.
        float fileSizeInMemory = imageAvailableBeforeCancel / BYTES_TO_MEGABYTES_DIVIDER;
        boolean photoIsToLarge = fileSizeInMemory > MAX_PHOTO_SIZE_MB;
        if (photoIsToLarge) {
            onPhotoSizeIsTooLarge();
            cancel(true);
            return;
        }
        // Compares the file size with how far the heap can still grow: with maxMemory at 64 MB and
        // totalMemory at 40 MB, a file of up to 24 MB passes.
        if (imageAvailableBeforeCancel > (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory())) {
            onNotEnoughOfFreeSpace();
            cancel(true);
            return;
        } else {
            // When available() returns 0, the array is empty, the fill loop is skipped, and the
            // one-byte probe below decides whether the stream holds data.
            byte[] photoByteArray = new byte[imageAvailableBeforeCancel];
            try {
                // Reads until the end of the stream, since available() and a single read may both fall short.
                int total = 0;
                int count;
                while (total < photoByteArray.length
                        && (count = photoFileStream.read(photoByteArray, total, photoByteArray.length - total)) != -1) {
                    total += count;
                }
                // The probe runs only when the array was filled, and a -1 means the stream ended
                // exactly at the estimate.
                int next = total < photoByteArray.length ? -1 : photoFileStream.read();
                if (next != -1) {
                    // Example: an estimate of 1000 for a 1500-byte stream copies the 1000 bytes
                    // and the probed byte, then reads the remaining 499 here.
                    ByteArrayOutputStream photoBytes = new ByteArrayOutputStream();
                    photoBytes.write(photoByteArray, 0, total);
                    photoBytes.write(next);
                    byte[] chunk = new byte[8192];
                    while ((count = photoFileStream.read(chunk)) != -1) {
                        photoBytes.write(chunk, 0, count);
                        // The size limit above holds for the bytes that available() did not count.
                        if (photoBytes.size() / BYTES_TO_MEGABYTES_DIVIDER > MAX_PHOTO_SIZE_MB) {
                            onPhotoSizeIsTooLarge();
                            cancel(true);
                            return;
                        }
                    }
                    photoByteArray = photoBytes.toByteArray();
                } else if (total < photoByteArray.length) {
                    // An estimate of 1000 for an 800-byte stream trims the array to 800 bytes.
                    photoByteArray = Arrays.copyOf(photoByteArray, total);
                }
                photoFileStream.close();
                photoBean = new PhotoBean();
                photoBean.setArray(photoByteArray);
                photoBean.setKey(photoKey);
                uploadPhotoProgressDialog.show();
            } catch (Exception e) {
                onNotEnoughOfFreeSpace();
                cancel(true);
                return;
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        PhotoService photoService = Configuration.getPhotoServiceV5(selectionState.getSelectedGeoobject().getId());
        try {
            photoService.sendPhotos(photoBean);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        uploadPhotoProgressDialog.dismiss();
        if (result) {
            onUploadSuccess();
        } else {
            onConnectionProblems();
        }
    }

    /**
     * Each outcome handler logs an event under the same category and action, differing only in its
     * label, and then shows its toast; this one uses the size message itself as the label.
     */
    private void onPhotoSizeIsTooLarge() {
        GoogleAnalytics.sendEvent(activity, activity.getString(R.string.ga_category_photo_upload),
                activity.getString(R.string.ga_action_photo_upload_attempt),
                activity.getString(R.string.photo_size_is_too_large));
        photoSizeIsTooLargeToast.show();
    }

    private void onNotEnoughOfFreeSpace() {
        GoogleAnalytics.sendEvent(activity, activity.getString(R.string.ga_category_photo_upload),
                activity.getString(R.string.ga_action_photo_upload_attempt),
                activity.getString(R.string.ga_label_not_enough_of_free_space));
        notEnoughOfFreeSpaceToast.show();
    }

    private void onUploadFailure() {
        GoogleAnalytics.sendEvent(activity, activity.getString(R.string.ga_category_photo_upload),
                activity.getString(R.string.ga_action_photo_upload_attempt),
                activity.getString(R.string.ga_label_photo_upload_failure));
        failureToast.show();
    }

    private void onConnectionProblems() {
        GoogleAnalytics.sendEvent(activity, activity.getString(R.string.ga_category_photo_upload),
                activity.getString(R.string.ga_action_photo_upload_attempt),
                activity.getString(R.string.ga_label_connection_problems));
        connectionProblemsToast.show();
    }

    private void onUploadSuccess() {
        GoogleAnalytics.sendEvent(activity, activity.getString(R.string.ga_category_photo_upload),
                activity.getString(R.string.ga_action_photo_upload_attempt),
                activity.getString(R.string.ga_label_photo_upload_success));
        successToast.show();
    }
}
