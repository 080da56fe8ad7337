/*
 * Installs towns on the IntentService worker thread. For each TownDescriptor in the intent it
 * fetches update JSON, downloads the archive through TownsDownloader (0–50), unpacks it through
 * TownsExtractor (50–100), and passes the extracted town to TownsReplacer. If the extracted town
 * matches the chosen town, it goes to the listeners or ChosenTownUpdater instead. Progress flows
 * from the copy callbacks to TownsInstallingServiceNotificator, then to onTownInstallingProgress
 * and the static listeners. The continueService answer flows back the same way, so a
 * CANCEL_SERVICE_MESSAGE from a bound client halts copying. The installingInProgress flag, the
 * beingInstalledTowns list and LISTENERS are static, so they are shared across service instances
 * and read by other code through static methods.
 */
package ru.pellatec.towns.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.impl.TownDescriptor;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.IO;
import ru.pellatec.towns.ChosenTownUpdater;
import ru.pellatec.towns.JSONUpdatableTownsReceiver;
import ru.pellatec.towns.TownsReplacer;

public final class TownsInstallingService extends IntentService implements ProgressNotificator.Listener
{
    private static final String DOWNLOAD_URL = "url";
    private static final String DOWNLOADED_SIZE = "downloadsize";

    public static final String EXTRACTED_SIZE = "size";
    public static final String TOWNS_DESCRIPTORS_BUNDLE = "ru.pellatec.towns.services.TownUpdateService.TOWNS_DESCRIPTORS_BUNDLE";
    public static final int CANCEL_SERVICE_MESSAGE = 13257953;

    /**
     * Static guard read by isInstallingInProgress. It is set for the whole batch in onHandleIntent
     * and cleared at its end.
     */
    private static boolean installingInProgress = false;



    private final JSONUpdatableTownsReceiver receiver = new JSONUpdatableTownsReceiver();
    /**
     * Copy-on-write, so a listener may add or remove listeners while a notification loop is
     * iterating.
     */
    private final static List<TownsInstallingServiceListener> LISTENERS = new CopyOnWriteArrayList<TownsInstallingServiceListener>();
    /**
     * Towns of the current batch that are not yet finished. Each is removed after its own attempt,
     * whether it succeeded or failed.
     */
    private static List<TownDescriptor> beingInstalledTowns = new ArrayList<TownDescriptor>();

    private TownDescriptor currentlyInstallingTown;
    private ProgressNotificator notificator;
    private TownsDownloader townsDownloader;
    private TownsExtractor townsExtractor;
    private Messenger messenger;
    private boolean continueService = true; // If came CANCEL_SERVICE message, this flag will be false.



    public TownsInstallingService()
    {
        super("Installing town service");
    }

    public TownsInstallingService( String name )
    {
        super(name);
    }



    /**
     * Forwards throttled progress to the listeners, tagged with the current town. Its return value
     * is what the notificator hands back to the copy callbacks, so false stops the running
     * download or extraction.
     */
    @Override
    public boolean onTownInstallingProgress( String title, int progress )
    {
        if (this.currentlyInstallingTown != null)
        {
            for (TownsInstallingServiceListener listener : LISTENERS)
            {
                listener.onTownInstallingProgress(this.currentlyInstallingTown, progress, title);
            }
        }

        return this.continueService;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        this.notificator = new TownsInstallingServiceNotificator(this, this);
        this.townsDownloader = new TownsDownloader(this, this.notificator);
        this.townsExtractor = new TownsExtractor(this, this.notificator);
        // The Handler is created in onCreate, so cancel messages are handled on the main thread
        // while onHandleIntent runs on the worker. Once cleared, continueService is never set back
        // for this service instance.
        this.messenger = new Messenger(new Handler()
        {
            @Override
            public void handleMessage( Message msg )
            {
                if (msg.what == CANCEL_SERVICE_MESSAGE)
                {
                    continueService = false;
                }
            }
        });
    }

    /**
     * Binding exists only to give clients a Messenger for sending CANCEL_SERVICE_MESSAGE.
     */
    @Override
    public IBinder onBind( Intent intent )
    {
        return this.messenger.getBinder();
    }

    /**
     * IntentService delivers intents one at a time. If the static flag is still set, for example
     * by another instance, the intent is dropped silently. For each town the order is: started,
     * install, then failed at most once through the catches or inside install, and finished
     * always. After the loop the progress notification is removed before listeners hear of the
     * end.
     */
    @Override
    protected void onHandleIntent( Intent intent )
    {
        if (!installingInProgress)
        {
            installingInProgress = true;
            Collection<TownDescriptor> townsDescriptors = extractTownsDescriptorsFrom(intent.getParcelableArrayListExtra(TOWNS_DESCRIPTORS_BUNDLE));
            this.beingInstalledTowns.addAll(townsDescriptors);
            notifyAboutStarting();
            for (TownDescriptor townDescriptor : townsDescriptors)
            {
                this.currentlyInstallingTown = townDescriptor;
                notyfiAboutTownStartedInstalling(townDescriptor);
                try
                {
                    install(townDescriptor);
                }
                catch (TownManipulationException e)
                {
                    notifyAboutFailedTownInstalling(townDescriptor, e.getReason(), null);
                }
                catch (JSONException e)
                {
                    notifyAboutFailedTownInstalling(townDescriptor, TownManipulationFailReason.FAIL_CAUSED_BY_THROWABLE, e);
                }
                catch (IOException e)
                {
                    notifyAboutFailedTownInstalling(townDescriptor, TownManipulationFailReason.FAIL_CAUSED_BY_THROWABLE, e);
                }

                notyfiAboutTownFinishedInstalling(townDescriptor);
                this.beingInstalledTowns.remove(townDescriptor);
            }
            this.currentlyInstallingTown = null;
            this.notificator.cancel();
            notifyAboutFinishing();
            installingInProgress = false;
        }
    }

    private void notifyAboutStarting()
    {
        for (TownsInstallingServiceListener listener : LISTENERS)
        {
            listener.onStartedInstalling();
        }
    }

    /**
     * Casts each parcelable to TownDescriptor and drops null entries; an element of another type
     * would raise ClassCastException.
     */
    private Collection<TownDescriptor> extractTownsDescriptorsFrom( List<Parcelable> array )
    {
        List<TownDescriptor> arrayListExtra = new ArrayList<TownDescriptor>();
        for (Parcelable parcelable : array)
        {
            TownDescriptor townDescriptor = (TownDescriptor) parcelable;
            if (townDescriptor != null)
            {
                arrayListExtra.add(townDescriptor);
            }
        }
        return arrayListExtra;
    }

    private void notyfiAboutTownStartedInstalling( TownDescriptor townDescriptor )
    {
        for (TownsInstallingServiceListener listener : LISTENERS)
        {
            listener.onTownInstallingStarted(townDescriptor);
        }
    }

    /**
     * Failures detected here (no internet, unmounted storage, empty JSON response, download or
     * extract failure, no town found) notify listeners and return normally. Only JSON, IO and
     * replacement exceptions propagate to onHandleIntent. The sequence must stay in this order:
     * sizes from the JSON feed both progress scales, and the archive is deleted only after a
     * successful extract.
     */
    private void install( TownDescriptor townDescriptor ) throws JSONException, IOException, TownManipulationException
    {
        if (!IO.isInternetConnected(this))
        {
            notifyAboutFailedTownInstalling(townDescriptor, TownManipulationFailReason.INTERNET_DISCONNECTED_FAIL, null);
            return;
        }

        if (!IO.isMounted())
        {
            notifyAboutFailedTownInstalling(townDescriptor, TownManipulationFailReason.SD_CARD_NOT_MOUNTED_FAIL, null);
            return;
        }

        JSONObject townDownloadingInfo;
        try
        {
            townDownloadingInfo = new JSONObject(
                this.receiver.requestTownUpdateInformation(townDescriptor)
            );
        }
        catch (NullPointerException e)
        {
            Context context = Mobile4geo.getAppContext();
            Toast.makeText(context, context.getString(R.string.error_while_town_installing), Toast.LENGTH_LONG).show();
            notifyAboutFailedTownInstalling(townDescriptor, TownManipulationFailReason.FAIL_CAUSED_BY_THROWABLE, null);
            return;
        }

        // The feed carries sizes as strings, for example "downloadsize":"1048576", so they are
        // parsed rather than read as ints.
        int downloadFileSize = Integer.parseInt(townDownloadingInfo.getString(DOWNLOADED_SIZE));
        int extractedFileSize = Integer.parseInt(townDownloadingInfo.getString(EXTRACTED_SIZE));

        File downloadFile = this.townsDownloader.downloadTown(townDescriptor.getTownName(), townDownloadingInfo.getString(DOWNLOAD_URL), downloadFileSize);

        if (downloadFile == null)
        {
            notifyAboutFailedTownInstalling(townDescriptor, TownManipulationFailReason.DOWNLOADING_FAIL, null);
            return;
        }

        File extractedFolder = this.townsExtractor.extract(downloadFile, townDescriptor.getTownName(), extractedFileSize);

        if (extractedFolder == null)
        {
            notifyAboutFailedTownInstalling(townDescriptor, TownManipulationFailReason.EXTRACTING_FAIL, null);
            return;
        }

        IO.deleteQuietly(downloadFile);

        // Only the first town found under "<extracted>/towns" is used.
        List<TownDescriptor> replacingTowns = Configuration.searchForTowns(new File(extractedFolder, "towns"));

        if (!replacingTowns.isEmpty())
        {
            TownDescriptor replacingTown = replacingTowns.get(0);
            TownDescriptor chosenTown = Configuration.getChosenTown();
            // A town with the same id as the one currently in use is not replaced in place. It is
            // handed off as replacement data, and the extracted copy is left on disk.
            if (chosenTown != null && chosenTown.getTownId() == replacingTown.getTownId())
            {
                processChosenTownReplacementRefuse(new TownReplacementData(chosenTown, replacingTown));
                return;
            }
            else
            {
                replaceTown(townDescriptor, replacingTown);
            }
        }
        else
        {
            notifyAboutFailedTownInstalling(townDescriptor, TownManipulationFailReason.REPLACMENT_FAIL, null);
            return;
        }
    }

	/**
	 * The finally block deletes the extracted town directory whether TownsReplacer succeeds or
	 * throws, and the exception is rethrown to onHandleIntent. Listeners hear onTownInstalled only
	 * when a non-null town comes back.
	 */
	private static TownDescriptor replaceTown( TownDescriptor replacedTown, TownDescriptor replacingTown ) throws TownManipulationException
    {
        TownDescriptor installedTown = null;

        try
        {
            installedTown = TownsReplacer.replace(replacedTown, replacingTown);
        }
        catch (TownManipulationException e)
        {
            throw e;
        }
        finally
        {
            IO.deleteQuietly(replacingTown.getTownDirectory());
        }

        if (installedTown != null)
        {
            notifyThatTownInstalled(installedTown);
        }

        return installedTown;
    }

    /**
     * The first listener returning true takes ownership of the pending replacement, and the rest
     * are skipped. If none consumes it, ChosenTownUpdater is asked to prepare the update instead.
     */
    private static void processChosenTownReplacementRefuse( TownReplacementData replacementData )
    {
        for (TownsInstallingServiceListener listener : LISTENERS)
        {
            if (listener.consumeCurrentTownReplacmentRefuse(replacementData))
                return;
        }

        ChosenTownUpdater.instance().prepareUpdateOf(replacementData);
        return;
    }

    private static void notifyThatTownInstalled( TownDescriptor installedTown )
    {
        for (TownsInstallingServiceListener listener : LISTENERS)
        {
            listener.onTownInstalled(installedTown);
        }
    }

    private static void notifyAboutFailedTownInstalling( TownDescriptor town, TownManipulationFailReason reason, Throwable e )
    {
        for (TownsInstallingServiceListener listener : LISTENERS)
        {
            listener.onTownFailedInstalling(town, reason, e);
        }
    }

    private void notyfiAboutTownFinishedInstalling( TownDescriptor townDescriptor )
    {
        for (TownsInstallingServiceListener listener : LISTENERS)
        {
            listener.onTownInstallingFinished(townDescriptor);
        }
    }

    private static void notifyAboutFinishing()
    {
        for (TownsInstallingServiceListener listener : LISTENERS)
        {
            listener.onFinishedInstalling();
        }
    }

    /**
     * Reflects the static batch flag, so it is true from the start of onHandleIntent until every
     * town of that batch is processed.
     */
    public static boolean isInstallingInProgress()
    {
        return installingInProgress;
    }



    /**
     * Returns the live static list, not a copy, so callers see removals as towns finish.
     */
    public static Collection<TownDescriptor> getBeingInstalledTowns()
    {
        return beingInstalledTowns;
    }



    /**
     * Listeners are held statically until removed, so each one must call removeListener to avoid
     * outliving its owner.
     */
    public static void addListener( TownsInstallingServiceListener listener )
    {
        if (listener != null)
        {
            LISTENERS.add(listener);
        }
    }

    public static void removeListener( TownsInstallingServiceListener listener )
    {
        LISTENERS.remove(listener);
    }
}
