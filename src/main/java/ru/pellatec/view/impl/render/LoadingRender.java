/*
 * Draws a loading screen: a white background, the splash drawable placed with SizeToolkit.center
 * when resources are available, and a black loading label with a spinner character that advances
 * on each call.
 */
package ru.pellatec.view.impl.render;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.view.SizeToolkit;

public class LoadingRender {
    private int simpleLoader = 0;

    public void render(Canvas canvas) {

        canvas.drawColor(Color.WHITE);

        Resources resources = RenderControl.getResources();

        // Without resources the splash is skipped, but the label is still drawn.
        if (resources != null) {
            Drawable image = resources.getDrawable(R.drawable.splash);
            Rect src = new Rect(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());

            SizeToolkit.center(src, canvas.getWidth(), canvas.getHeight());

            image.setBounds(src);
            image.draw(canvas);
        }

        // A new Paint is built on every call.
        Paint paint = new Paint();
        paint.setARGB(0xff, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);

        // The counter is incremented before it wraps, so the first call shows "|", and later calls
        // cycle through "/", "--", "\" and back.
        simpleLoader++;

        simpleLoader %= 4;

        switch (simpleLoader) {
        case 0:
            // The label's baseline sits 5 px above the canvas bottom, and the text starts 5 px
            // from the left edge.
            canvas.drawText(Mobile4geo.getAppContext().getString(R.string.geometry_load) + " \\", 5, canvas.getHeight()
                    - 5, paint);
            break;
        case 1:
            canvas.drawText(Mobile4geo.getAppContext().getString(R.string.geometry_load) + " |", 5, canvas.getHeight()
                    - 5, paint);
            break;
        case 2:
            canvas.drawText(Mobile4geo.getAppContext().getString(R.string.geometry_load) + " /", 5, canvas.getHeight()
                    - 5, paint);
            break;
        case 3:
            canvas.drawText(Mobile4geo.getAppContext().getString(R.string.geometry_load) + " --", 5, canvas.getHeight()
                    - 5, paint);
            break;
        }
    }

}
