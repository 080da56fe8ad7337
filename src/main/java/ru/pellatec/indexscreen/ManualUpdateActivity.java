/*
 * A screen that shows a bundled HTML update guide in the app's language and lets the user download
 * the application APK. A button press starts ApplicationUpdateChecker.updateFromApk with this
 * activity as the listener. The callbacks arrive on a pool thread, so each UI change is posted
 * with runOnUiThread. The first callback swaps the download button for the progress area, later
 * ones move the bar, and the finish callback opens the system package installer on the saved file
 * and closes the screen. Cancelling interrupts the stored Future and restores the button.
 */
package ru.pellatec.indexscreen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.concurrent.Future;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.impl.CommonActivity;
import ru.pellatec.impl.TownDescriptor;
import ru.pellatec.indexscreen.notifications.ApplicationUpdateChecker;
import ru.pellatec.towns.services.TownManipulationFailReason;
import ru.pellatec.towns.services.TownReplacementData;
import ru.pellatec.towns.services.TownsInstallingServiceListener;

public class ManualUpdateActivity extends CommonActivity implements TownsInstallingServiceListener {

    /**
     * The single %s takes a bare language code, for example "en" gives update_guide_en.html.
     */
    private static final String GUIDE = "file:///android_asset/update/update_guide_%s.html";

    private ViewGroup layoutProgress;

    private ProgressBar progressBar;

    private TextView progressMessage;

    private View buttonDownload;

    /**
     * Stays null until the first download press. Each press replaces it, so cancel only reaches
     * the latest download.
     */
    private Future<?> updatingManually;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual_update_screen);

        layoutProgress = (ViewGroup) findViewById(R.id.progress_layout);
        progressBar = (ProgressBar) findViewById(R.id.installing_progress);
        progressMessage = (TextView) findViewById(R.id.installing_message);
        buttonDownload = findViewById(R.id.button_download);

        WebView webView = (WebView) findViewById(R.id.update_guide);

        // Everything from the first underscore onward is dropped, so "en_US" becomes "en".
        webView.loadUrl(String.format(GUIDE, Mobile4geo.getLanguage().replaceFirst("_.+", "")));

        // Uses the same maximum as the percentages that updateFromApk reports, so 100 fills the
        // bar.
        progressBar.setMax(ApplicationUpdateChecker.PROGRESS_MAX);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Called from the download thread, so the view changes are posted to the UI thread.
     */
    @Override
    public void onStartedInstalling() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buttonDownload.setVisibility(View.GONE);
                layoutProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The per-town events carry nothing this screen shows; only the start, progress, finish and
     * failure callbacks change it.
     */
    @Override
    public void onTownInstallingStarted(TownDescriptor town) {

    }

    @Override
    public void onTownInstallingFinished(TownDescriptor town) {

    }

    @Override
    public void onTownInstalled(TownDescriptor town) {

    }

    /**
     * Progress runs from 0 to PROGRESS_MAX. When the server gives no size, a single value of 50
     * arrives with the title text.
     */
    @Override
    public void onTownInstallingProgress(TownDescriptor town, final int progress, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressMessage.setText(message);
                progressBar.setProgress(progress);
            }
        });
    }

    /**
     * Hides the bar and asks the system to open the downloaded file by its path and the APK MIME
     * type. finish runs only if startActivity returned. Any Throwable here leaves the screen open
     * and shows the download-failure text.
     */
    @Override
    public void onFinishedInstalling() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);

                try {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse("file://" + ApplicationUpdateChecker.getSavePath());
                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);

                    finish();
                } catch (Throwable x) {
                    progressMessage.setText(TownManipulationFailReason.DOWNLOADING_FAIL.getReason());
                }
            }
        });
    }

    /**
     * Shows the failure reason but keeps the progress area visible and the download button hidden
     * until the user cancels.
     */
    @Override
    public void onTownFailedInstalling(TownDescriptor town, final TownManipulationFailReason failReason, Throwable e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressMessage.setText(failReason.getReason());
            }
        });
    }

    @Override
    public boolean consumeCurrentTownReplacmentRefuse(TownReplacementData townReplacementData) {
        return false;
    }

    /**
     * Passes this activity as both the Context and the listener, so every progress callback comes
     * back to this screen.
     */
    public void onDownloadAndInstall(View view) {
        updatingManually = ApplicationUpdateChecker.updateFromApk(this, this);
    }

    /**
     * Interrupting stops the download loop at its next chunk. The button and progress area are
     * restored here directly, not by a callback.
     */
    public void onCancelUpdate(View view) {
        if (updatingManually != null) {
            updatingManually.cancel(true);
        }
        buttonDownload.setVisibility(View.VISIBLE);
        layoutProgress.setVisibility(View.GONE);
    }
}
