/*
 * Decides on a download button click whether the checked towns fit in free cache space. A
 * non-empty selection starts an AsyncTask. Its background step asks the server for each town's
 * update size and compares the total with the free cache space. When the space is enough it runs
 * the installation starter; otherwise it returns a message that onPostExecute shows in the shared
 * toast on the UI thread.
 */
package ru.pellatec.towns.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pellatec.R;
import ru.pellatec.impl.TownDescriptor;
import ru.pellatec.system.HumanizeToolkit;
import ru.pellatec.system.IO;
import ru.pellatec.system.OnUiThreadRunner;
import ru.pellatec.towns.JSONUpdatableTownsReceiver;

/**
 * This listener will run {@code townsInstallStarter} if there is enough free cache space to install chosen towns.
 * Otherwise toast will be shown.
 * 
 *
 */
final class TownsActivityDownloadButtonOnClickListener implements View.OnClickListener {
    private final Context context;
    private final OnUiThreadRunner onUiThreadRunner;
    private final TownsAdapter townsAdapter;
    private final Toast failToast;
    private final Runnable townsInstallStarter;

    public TownsActivityDownloadButtonOnClickListener(Context context, 
                                                      OnUiThreadRunner onUiThreadRunner,  
                                                      TownsAdapter adapter, 
                                                      Toast failToast,
                                                      Runnable townsInstallStarter) {
        this.context = context;
        this.onUiThreadRunner = onUiThreadRunner;
        this.townsAdapter = adapter;
        this.failToast = failToast;
        this.townsInstallStarter = townsInstallStarter;
    }

    private class TownInstallTask extends AsyncTask<Collection<TownsAdapterTownElement>, Void, String> {
        @Override
        protected String doInBackground(Collection<TownsAdapterTownElement>... objects) {
            long requiredSpace;
            
            try {
                Collection<TownsAdapterTownElement> townsElements = objects[0];
                // Any failure while querying sizes, including network, JSON and number parsing
                // errors, is reported with the same generic message.
                requiredSpace = getRequiredFreeSpaceForInstallingOf(townsElements);
            } catch (Exception e) {
                return context.getString(R.string.common_town_installing_fail_message);
            }
            
            long freeCacheSpace = IO.freeCacheSpace();
            // Equality counts as not enough space. For example, 120 bytes required with 100 free
            // gives a message asking for 20 more bytes, formatted by HumanizeToolkit.megabytes.
            if (requiredSpace < freeCacheSpace) {
                // The starter runs on the AsyncTask's background thread, not on the UI thread.
                townsInstallStarter.run();
                return null;
            } else {
                long additionalAmount = (requiredSpace - freeCacheSpace);
                String bytesAmount = HumanizeToolkit.megabytes(additionalAmount);
                
                return context.getString(R.string.not_enough_of_free_space) + ". " 
                       + context.getString(R.string.additionaly_required) + " " + bytesAmount;
            }
        }
        
        @Override
        protected void onPostExecute(String result) {
            // A null result means installation was started and nothing is shown.
            if ((result != null) && (failToast != null)) {
                failToast.setText(result);
                failToast.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Collection<TownsAdapterTownElement> checkedTowns = townsAdapter.getCheckedTownsElements();
        if (checkedTowns.isEmpty() == false) {
            new TownInstallTask().execute(checkedTowns);
        }
    }
    
    /**
     * Method that determentes by communicating with the server the sum of free
     * space that is required for installing passed towns.
     * 
     * @param townElements towns chosen for installing.
     * @return bytes amount that is requred.
     * @throws JSONException
     * @throws IOException
     */
    private long getRequiredFreeSpaceForInstallingOf(Collection<TownsAdapterTownElement> townElements) 
                                                      throws JSONException, IOException {
        // One request per town is made in sequence, so the time taken grows with the number of
        // checked towns.
        final JSONUpdatableTownsReceiver receiver = new JSONUpdatableTownsReceiver();
        long requiredSpaceForApplyingUpdates = 0;
        long maxSingleDownloadSize = 0;
        
        for (TownsAdapterTownElement town : townElements) {
            TownDescriptor townDescriptor = town.getTownDescriptor();
            
            String jsonString = receiver.requestTownUpdateInformation(townDescriptor);
            final JSONObject jObject = new JSONObject(jsonString);
            final Object requiredCapacity = jObject.get("size");
            // The size is parsed as an int, so a value above Integer.MAX_VALUE throws
            // NumberFormatException and ends up in the generic failure message.
            final int requiredCapacityBytes = Integer.parseInt(requiredCapacity.toString());
            
            requiredSpaceForApplyingUpdates += requiredCapacityBytes;
            // Only the largest single download is added, not the sum. For example, update sizes 10
            // and 20 with downloads of 30 and 50 give 10 + 20 + 50 = 80.
            if (maxSingleDownloadSize < town.getDownloadSize()) {
                maxSingleDownloadSize = town.getDownloadSize();
            }
        }
        
        return (requiredSpaceForApplyingUpdates + maxSingleDownloadSize);
    }
}
