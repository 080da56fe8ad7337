/*
 * Robolectric tests of photos on the map object card. Each test taps an object on a MapScreen,
 * presses the card's upload button, picks camera or gallery in the SelectPhotoSourceFragment
 * dialog and hands a result back to the activity, or builds the card header by hand. It then
 * checks the toasts, the geo ids the StandInServer records, the thumbnail and the
 * PhotoGalleryActivity it opens. The helpers poll by idling the main looper and sleeping until a
 * condition holds or 10 seconds pass, then assert. Each test stores its MapScreen in the shared
 * field so tearDown can close it and stop the server.
 */
package ru.pellatec.impl.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ru.pellatec.AppTestRunner;
import ru.pellatec.PhotoGalleryActivity;
import ru.pellatec.R;
import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.mapobjectinfocard.displayers.SelectionHeaderDisplayer;
import ru.pellatec.impl.mapobjectinfocard.displayers.SelectionHeaderDisplayerFactory;
import ru.pellatec.impl.queries.factory.GeoobjectWithoutGeometryByGeoobjectIdQuery;
import ru.pellatec.mapactivity.MapScreen;
import ru.pellatec.mapactivity.SelectPhotoSourceFragment;
import ru.pellatec.view.impl.selection.SelectionState;
import standin.StandInServer;

@RunWith(AppTestRunner.class)
public class UploadPhotoAsyncTaskTest {

    /**
     * Set by every test and closed in tearDown.
     */
    private MapScreen screen;

    @After
    public void tearDown() {
        screen.close();
        // Static stop, so it also runs after tests that never started a server.
        StandInServer.stopRunning();
    }

    @Test
    public void uploadsACameraPhotoThatTheCardAndTheGalleryThenShow() throws Exception {
        StandInServer server = StandInServer.start();
        screen = MapScreen.open();
        // Map window used by every test that taps the card.
        screen.show(2062100, 5199000, 2062600, 5199300);
        ImageView upload = tapBuildingAndWaitForPhotoArea();
        // Before any upload, the photo area's first child is the button made from
        // upload_photo_button.
        assertEquals(R.drawable.upload_photo_button, shadowOf(upload.getDrawable()).getCreatedFromResId());
        // Source index 1 leads to an ACTION_IMAGE_CAPTURE intent, as asserted next; index 0 leads
        // to a picker.
        choosePhotoSource(upload, 1);
        ShadowActivity.IntentForResult camera = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Serves the JPEG bytes at the output Uri the app chose, so reading back the captured
        // photo yields the 40x30 image.
        shadowOf(screen.activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg()));
        // No result data, since the photo is expected at EXTRA_OUTPUT.
        shadowOf(screen.activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitForToast(R.string.photo_upload_success);
        // The server keeps the geo id of each photo it receives; 501 is the id the second test
        // loads directly.
        assertTrue(server.photoGeoIds().contains(501L));

        // A second tap reloads the card, which should now show a thumbnail in place of the button.
        ImageView thumbnail = tapBuildingAndWaitForPhotoArea();
        // Width 40 equals the width of jpeg()'s bitmap, so the thumbnail comes from the uploaded
        // picture.
        assertEquals(40, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        thumbnail.performClick();
        Intent gallery = shadowOf(screen.activity).getNextStartedActivity();
        PhotoGalleryActivity photos = Robolectric.buildActivity(PhotoGalleryActivity.class, gallery).setup().get();
        Gallery strip = (Gallery) photos.findViewById(R.id.gallery);
        // The gallery fills its adapter asynchronously; poll until it has an item or 10 seconds
        // pass.
        long end = System.currentTimeMillis() + 10000;
        while (strip.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            MapScreen.idle(100);
            Thread.sleep(50);
        }
        // Lets work queued after the first item arrives run before the count and isFinishing
        // checks.
        MapScreen.idle(1000);
        assertEquals(1, strip.getAdapter().getCount());
        assertFalse(photos.isFinishing());
    }

    @Test
    public void aPhotoFoundAfterTheCardHeaderWasMadeStillOpensTheGallery() throws Exception {
        screen = MapScreen.open();
        // Builds the selection by hand so the header can be created before any photo is set.
        SelectionState state = new SelectionState(screen.activity);
        state.setGeoobject(DatabaseHelper.executeOne(new GeoobjectWithoutGeometryByGeoobjectIdQuery(501)));
        // At this point the state holds the object but no photos.
        SelectionHeaderDisplayer header = SelectionHeaderDisplayerFactory.createFor(state, screen.activity);
        // The photo lookup ends after the header is made and before the card shows it.
        state.setPhotos(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        // Photos and the loaded flag are set only after the header exists, which is the order
        // under test.
        state.setThumbnailLoaded(true);
        FrameLayout area = new FrameLayout(screen.activity);
        // The FrameLayout takes the place of the card's photo area.
        header.displayThumbnailOn(area);

        // The header's view must start PhotoGalleryActivity even though the photos arrived after
        // it was built.
        area.getChildAt(0).performClick();
        Intent gallery = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(PhotoGalleryActivity.class.getName(), gallery.getComponent().getClassName());
    }

    @Test
    public void reportsAnUnreachableServiceAndRefusesAPhotoOverTheSizeLimit() throws Exception {
        screen = MapScreen.open();
        screen.show(2062100, 5199000, 2062600, 5199300);
        // Source index 0 is the gallery picker.
        choosePhotoSource(tapBuildingAndWaitForPhotoArea(), 0);
        ShadowActivity.IntentForResult pick = shadowOf(screen.activity).getNextStartedActivityForResult();
        // The started intent wraps the ACTION_PICK intent in EXTRA_INTENT, as a chooser does.
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A real file is needed because the pick path reads a file path from the DATA column.
        final File file = File.createTempFile("photo", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(jpeg());
        out.close();
        // A gallery app's answer: a content row whose data column holds the file's path.
        Uri picked = Uri.parse("content://gallery.example/images/7");
        // Minimal cursor: moveToFirst succeeds, only DATA has an index (0), getString returns the
        // file path for any column, and close does nothing.
        shadowOf(screen.activity.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                // Unknown columns give -1, as Cursor.getColumnIndex does.
                return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1;
            }

            @Override
            public String getString(int column) {
                return file.getPath();
            }

            @Override
            public void close() {
            }
        });
        shadowOf(screen.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // This test starts no server, so the upload cannot connect and the connection-problem
        // toast must appear.
        waitForToast(R.string.photo_upload_connection_problems);

        // The camera permission was granted in the first round, so choosePhotoSource skips the
        // request this time.
        choosePhotoSource(tapBuildingAndWaitForPhotoArea(), 1);
        ShadowActivity.IntentForResult camera = shadowOf(screen.activity).getNextStartedActivityForResult();
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The stream only reports its size through available() and reads zeros without end.
        shadowOf(screen.activity.getContentResolver()).registerInputStream(photo, new InputStream() {
            @Override
            public int available() {
                // 21 * 1024 * 1024 = 22,020,096 bytes, above the limit of 20 used in the expected
                // message.
                return 21 * 1024 * 1024;
            }

            @Override
            public int read() {
                return 0;
            }
        });
        shadowOf(screen.activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Checked at once without waitForToast: the refusal toast must appear during receiveResult
        // itself.
        assertEquals(String.format(screen.activity.getString(R.string.photo_size_is_too_large), 20f),
                ShadowToast.getTextOfLatestToast());
    }

    /** Taps building 5 and waits until the card shows a thumbnail or the upload button. */
    private ImageView tapBuildingAndWaitForPhotoArea() throws Exception {
        // onScreen converts the map point to screen pixels for the tap.
        screen.tap(screen.onScreen(2062230, 5199170));
        ViewGroup area = (ViewGroup) screen.activity.findViewById(R.id.map_object_info_card_photo_layout);
        long end = System.currentTimeMillis() + 10000;
        // Waits until the first child is an ImageView, either the thumbnail or the upload button;
        // until then the area may be empty or hold another view.
        while (!(area.getChildCount() > 0 && area.getChildAt(0) instanceof ImageView) && System.currentTimeMillis() < end) {
            MapScreen.idle(100);
            Thread.sleep(50);
        }
        return (ImageView) area.getChildAt(0);
    }

    /** Taps the upload button, grants the camera the first time it is asked for and picks a source in the dialog. */
    private void choosePhotoSource(ImageView upload, int source) {
        // Read before the click, because the click is what may trigger the permission request.
        boolean granted = screen.activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        upload.performClick();
        if (!granted) {
            ShadowActivity.PermissionsRequest asked = shadowOf(screen.activity).getLastRequestedPermission();
            assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            // Delivers the grant to the activity as the system would after its dialog.
            screen.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});
        }
        // Lets the dialog fragment be added before it is looked up by its "tag" tag.
        MapScreen.idle(100);
        SelectPhotoSourceFragment dialog = (SelectPhotoSourceFragment)
                screen.activity.getSupportFragmentManager().findFragmentByTag("tag");
        ListView sources = (ListView) dialog.getView();
        // A null view is enough; position and id both equal the chosen source index.
        sources.performItemClick(null, source, source);
    }

    private static void waitForToast(int text) throws InterruptedException {
        String expected = RuntimeEnvironment.getApplication().getString(text);
        long end = System.currentTimeMillis() + 10000;
        // Compares against the latest toast only, so an earlier matching toast does not count.
        while (!expected.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            MapScreen.idle(100);
            Thread.sleep(50);
        }
        // After a timeout this gives a readable failure with both texts.
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    private static byte[] jpeg() {
        // 40x30 and filled with one colour, so the decoded width (40) is recognisable later.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // JPEG at quality 90 gives the bytes that both the camera and picker paths read.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }
}
