package ru.pellatec.indexscreen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import ru.pellatec.R;

/**
 * Offers to update the application from the market or manually; the choice goes to the host
 * activity, which must implement ResultListener.
 */
public class AppUpdateDialog extends DialogFragment {

    /**
     * Key of the message in the fragment arguments.
     */
    private static final String MESSAGE = "message";

    /**
     * The host's answer for each choice; the dialog closes whatever it returns.
     */
    public interface ResultListener {
        boolean onUpdateFromPlayMarket(AppUpdateDialog dialog);

        boolean onUpdateManually(AppUpdateDialog dialog);

        boolean onCancelUpdate(AppUpdateDialog dialog);
    }

    /**
     * Must be called before show; the message is kept in the arguments, so it survives recreation.
     */
    public void setMessage(String message) {
        // A new bundle each time, so a second call keeps only the last message.
        Bundle arguments = new Bundle();
        arguments.putString(MESSAGE, message);
        setArguments(arguments);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws ClassCastException if the host does not implement ResultListener. It is read on
        // every creation, so a recreated dialog answers the new host.
        final ResultListener listener = (ResultListener) getActivity();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.new_version_available)
                .setMessage(getArguments().getString(MESSAGE))
                .setPositiveButton(R.string.update_in_google_play, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog buttons close the dialog after the click, so the returned
                        // value is not used.
                        listener.onUpdateFromPlayMarket(AppUpdateDialog.this);
                    }
                })
                .setNeutralButton(R.string.update_manually, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onUpdateManually(AppUpdateDialog.this);
                    }
                })
                .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancelUpdate(AppUpdateDialog.this);
                    }
                })
                .create();
    }
}
