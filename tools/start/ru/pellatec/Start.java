// The start (README: sh tools/start.sh): starts the app in Robolectric as a user's launcher does, with the stand-in
// server, runs it as a device would until it settles, prints the screen reached and saves start.png.
package ru.pellatec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import ru.pellatec.system.Configuration;
import ru.pellatec.towns.services.TownsInstallingService;
import standin.StandInServer;

@RunWith(AppTestRunner.class)
public class Start {

    /** The activities not yet destroyed, the one in front last. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            Activity screen = launch();
            File png = new File("start.png").getAbsoluteFile();
            screenshot(screen, png);
            System.out.println("Screen reached: " + screen.getClass().getName() + "\nScreenshot: " + png);
        } finally {
            // Stops the server even when the launch or the screenshot throws.
            server.stop();
        }
    }

    /** The device: its storage mounted, 1 GB of it free. */
    public Start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // ShadowStatFs counts in 4096-byte blocks, so 2^18 free blocks make 1 GB free out of 2^20
        // blocks, or 4 GB in all.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
    }

    /** Starts LoadingActivity with the launcher's intent, answers the permission dialog yes, and runs until settled. */
    public Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, LoadingActivity.class.getName());
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class, intent).setup();
        stack.add(controller);
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        if (request != null) {
            // The permission dialog covers the activity, so it is paused while the answer is given
            // and resumed after.
            controller.pause();
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            controller.resume();
        }
        return follow();
    }

    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Runs the main looper (its clock advancing) and the app's worker threads until nothing new happens for a
     * while: starts each activity and service the app starts, ends the activities that finish; returns the front one.
     */
    public Activity follow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long quietSince = System.currentTimeMillis();
        // Ends only after 1500 ms of real time pass with no change, so it never returns while
        // loading or installing goes on.
        while (System.currentTimeMillis() - quietSince < 1500) {
            // Advances the paused looper's clock by 100 ms per pass, so delayed messages and
            // timeouts fire too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Each call takes one intent off the queue, so queued starts are handled one per pass.
            Intent activity = shadowOf(app).getNextStartedActivity();
            Intent service = shadowOf(app).getNextStartedService();
            // Intents with no component are skipped, but they still reset the quiet time below.
            if (activity != null && activity.getComponent() != null) {
                start(activity); // others (the permission dialog, other apps) are not the app's
            }
            if (service != null) {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class),
                        service).create().startCommand(0, 1);
            }
            if (endFinished() || activity != null || service != null || Configuration.isLoading()
                    || TownsInstallingService.isInstallingInProgress()) {
                quietSince = System.currentTimeMillis();
            }
            // Real time for the app's worker threads, whose progress shows only through the
            // loading and installing flags.
            Thread.sleep(20);
        }
        return front();
    }

    /** Ends every activity, as the system does when the app's task is removed. */
    public void close() {
        // Ends the activities from the top down.
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).get().finish();
            if (i == stack.size() - 1) {
                stack.get(i).pause().stop();
            }
            stack.remove(i).destroy();
        }
    }

    /** Starts the activity of this intent as the system does when the app starts it. */
    public void start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // Reuses the front instance through onNewIntent when it is single-top, by manifest or by
        // flag, as the system does.
        if (top != null && top.get().getClass() == type && !top.get().isFinishing()
                && (top.get().getPackageManager().getActivityInfo(top.get().getComponentName(), 0).launchMode
                        == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) {
            top.newIntent(intent);
            return;
        }
        // Pausing the old front before creating the new one and stopping it after follows the
        // system's order.
        if (top != null) {
            top.pause();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
        if (top != null) {
            top.stop();
        }
    }

    /** Ends the activities that have finished, bringing back the one under them; whether any ended. */
    private boolean endFinished() {
        boolean ended = false;
        // Walks down from the top so removing an entry does not shift the ones still to visit.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                boolean front = i == stack.size() - 1;
                // Only the front activity is resumed; those under it are already stopped.
                if (front) {
                    controller.pause().stop();
                }
                controller.destroy();
                stack.remove(i);
                // The activity now in front is brought back as the system does when the one above
                // it finishes.
                if (front && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
                ended = true;
            }
        }
        return ended;
    }

    /** Draws the screen's decor view into a bitmap and saves it as a PNG. */
    public static void screenshot(Activity screen, File png) throws Exception {
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
