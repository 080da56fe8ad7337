/*
 * An image button that draws a dot near its upper-right corner when an application update, or
 * update data for the chosen town, is available. Each attach to a window starts two background
 * checks, and their callbacks set a flag and call postInvalidate so onDraw repaints with the new
 * values. A failed check clears its flag, so an error hides the dot. When both flags are set, the
 * application-update paint wins.
 */
package ru.pellatec.mapactivity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.util.Log;

import java.util.Collections;
import java.util.concurrent.Callable;

import ru.pellatec.indexscreen.notifications.ApplicationUpdateChecker;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.ThreadPool;
import ru.pellatec.towns.UpdatableTownsReceiver;

public class MapMenuButton extends AppCompatImageButton {

    private final UpdatableTownsReceiver updatableTownsReceiver = new UpdatableTownsReceiver();
    /**
     * Written from the async callbacks and read in onDraw.
     */
    private boolean hasApplicationUpdate;
    private boolean hasBaseUpdate;
    /**
     * Built once in init: orangeBrush is used when an application update exists, greenBrush when
     * only base data has an update.
     */
    private Paint orangeBrush;
    private Paint greenBrush;

    public MapMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        greenBrush = new Paint(Paint.ANTI_ALIAS_FLAG);
        greenBrush.setColor(Color.GREEN);
        orangeBrush = new Paint(Paint.ANTI_ALIAS_FLAG);
        orangeBrush.setColor(Color.RED);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The success callback takes the flag from isNewer; the error callback clears it.
        ApplicationUpdateChecker.checkNewVersion(getContext(), new ThreadPool.AsyncResult<ApplicationUpdateChecker.APK>() {
            @Override
            public void completeWith(ApplicationUpdateChecker.APK result) {
                hasApplicationUpdate = result.isNewer();
                postInvalidate();
            }
        }, new ThreadPool.AsyncResult<Exception>() {
            @Override
            public void completeWith(Exception ex) {
                hasApplicationUpdate = false;
                postInvalidate();
            }
        }, null);
        // A base update counts as present when the update data requested for the chosen town alone
        // is not empty.
        ThreadPool.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !updatableTownsReceiver
                        .getUpdateDataFor(Collections.singletonList(Configuration.getChosenTown())).isEmpty();
            }
        }, new ThreadPool.AsyncResult<Boolean>() {
            @Override
            public void completeWith(Boolean result) {
                hasBaseUpdate = result;
                postInvalidate();
            }
        }, new ThreadPool.AsyncResult<Exception>() {
            @Override
            public void completeWith(Exception ex) {
                hasBaseUpdate = false;
                postInvalidate();
                // String.valueOf turns a null exception message into the text "null", so Log.e
                // always gets a string.
                Log.e("4geo", String.valueOf(ex.getMessage()), ex);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing extra is drawn when neither flag is set.
        if (hasApplicationUpdate || hasBaseUpdate) {
            Paint p = hasApplicationUpdate ? orangeBrush : greenBrush;
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            // Position scales with the measured size, and the radius uses the larger side. For
            // example, a 48×48 button gets a circle centred near (40, 8) with radius 7.2.
            canvas.drawCircle(w * .8333333f, h * .16666667f, Math.max(w, h) * .15f, p);
        }
    }
}
