/*
 * A single-method callback that receives the MotionEvent of a click.
 */
package ru.pellatec.view;

import android.view.MotionEvent;

public interface OnClickListener {
    public void OnClick(MotionEvent event);
}
