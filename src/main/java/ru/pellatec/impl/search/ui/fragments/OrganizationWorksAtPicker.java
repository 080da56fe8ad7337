/*
 * Dialog fragment that asks for a time of day. It opens at the current hour and minute and follows
 * the device's 12- or 24-hour setting. When the user confirms, the chosen hour and minute go to
 * the listener set through setListener, and with no listener the choice is dropped.
 * OrganizationsFilterDialogFragment uses it to attach a time to its works-at filter.
 */
package ru.pellatec.impl.search.ui.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

import ru.pellatec.R;

public class OrganizationWorksAtPicker extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {
    
    private Listener listener;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Calendar currentTime = Calendar.getInstance();
        // HOUR_OF_DAY gives 0 to 23, the range TimePickerDialog expects whatever the display
        // format.
        final int currentHour = currentTime.get(Calendar.HOUR_OF_DAY);
        final int currentMinute = currentTime.get(Calendar.MINUTE);

        return buildTimePicker(currentHour, currentMinute);
    }

    private Dialog buildTimePicker(final int currentHour, final int  currentMinute) {
        final TimePickerDialog timePickerDialog = new TimePickerDialog(
                getActivity(), this, currentHour, currentMinute,
                DateFormat.is24HourFormat(getActivity()));
        timePickerDialog.setTitle(R.string.set_time);
        // The dialog itself handles the positive click, so the picked time reaches onTimeSet
        // through the dialog's own listener.
        timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getActivity().getString(R.string.apply), timePickerDialog);
        return timePickerDialog;
    }

    @Override
    public void onTimeSet(final TimePicker picker, final int hourOfDay,
                          final int minute) {
        if (listener != null) {
            // hourOfDay is 0 to 23 even when the picker shows AM/PM, so 3:30 PM arrives as 15 and
            // 30.
            listener.onTimePicked(hourOfDay, minute);
        }
    }

    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onTimePicked(int hourOfDay, int minute);
    }
}
