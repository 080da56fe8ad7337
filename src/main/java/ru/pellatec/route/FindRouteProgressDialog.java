package ru.pellatec.route;

import android.app.ProgressDialog;
import android.content.Context;

import ru.pellatec.R;

/**
 * Progress dialog shown while a route is being searched.
 */
public class FindRouteProgressDialog extends ProgressDialog {

    public FindRouteProgressDialog(Context context) {
        super(context);
        // Both strings come from the given context, so they follow its locale.
        setTitle(context.getString(R.string.please_wait));
        setMessage(context.getString(R.string.searched_route));
    }
}
