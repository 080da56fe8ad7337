/*
 * Static view helpers that share no state. They rotate a bitmap background, measure a view as if
 * it filled its parent's width, wrap a collection of views into rows inside a vertical
 * LinearLayout, and size a ListView tall enough to show every item. The two measuring helpers
 * share measureView, which sets the view's measured size before it is read.
 */
package ru.pellatec.system;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Collection;

public final class ViewToolkit {
	private ViewToolkit() {	

    }
	
	/**
	 * The background must be a BitmapDrawable or the cast throws. A new rotated bitmap replaces
	 * the background, and the old bitmap is left as it is.
	 */
	public static void rotateBackground(View view, float degree) {
        final BitmapDrawable background = (BitmapDrawable) view.getBackground();
        final Bitmap b = background.getBitmap();
        
        if (b != null) {
            view.setBackgroundDrawable(null);
            view.setBackgroundDrawable(new BitmapDrawable(rotateBitmap(b, degree)));
        }
	}
	
	private static Bitmap rotateBitmap(Bitmap src, float degree) {
        final Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The bitmap is filtered while it is transformed. A 90 degree turn of a 100x50 bitmap
        // gives a 50x100 result.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
	
	public static int getHeightOfFullyDrawnView(final View view, View parent) {
		measureView(view, parent);
		return view.getMeasuredHeight();
	}
	
	private static void measureView(final View view, View parent) {
		// The width is fixed to the parent's current width and the height is unbounded, so the
		// measured height is what the content needs at that width. The parent must already be laid
		// out; before layout its width is 0.
		view.measure(MeasureSpec.makeMeasureSpec(parent.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}
	
	public static int getWidthOfFullyDrawnView(final View view, View parent) {
		measureView(view, parent);
		return view.getMeasuredWidth();
	}

	/**
	 * Row width is capped at the display width minus 100 px. With a cap of 620 and children 300,
	 * 200 and 150 wide, the first two fit (500), the third brings the total to 650 >= 620, so the
	 * row is closed and the third starts a new row. The last row is always added after the loop,
	 * even when viewList is empty.
	 */
	public static void populateViews(LinearLayout linearLayout2, Collection<View> viewList, Activity context) {
		final Display display = context.getWindowManager().getDefaultDisplay();
		linearLayout2.removeAllViews();
		int width = display.getWidth() - 100;
		linearLayout2.setOrientation(LinearLayout.VERTICAL);
		LinearLayout newLL = new LinearLayout(context);
		newLL.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		newLL.setGravity(Gravity.LEFT);
		newLL.setOrientation(LinearLayout.HORIZONTAL);

		int widthSoFar = 0;

		for (final View child : viewList) {
			LinearLayout LL = new LinearLayout(context);
			LL.setOrientation(LinearLayout.HORIZONTAL);
			LL.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			LL.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			// A zero measure spec is UNSPECIFIED in both directions, which gives the child its
			// natural size.
			child.measure(0, 0);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					child.getMeasuredWidth(), LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 0, 5, 0);
			LL.addView(child, params);
			LL.measure(0, 0);
			widthSoFar += child.getMeasuredWidth();
			if (widthSoFar >= width) {
				linearLayout2.addView(newLL);

				newLL = new LinearLayout(context);
				newLL.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
				newLL.setOrientation(LinearLayout.HORIZONTAL);
				newLL.setGravity(Gravity.LEFT);

				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						LL.getMeasuredWidth(), LL.getMeasuredHeight());
				newLL.addView(LL, params2);
				// The new row's running width starts from the cell's measured width, which
				// includes the 5 px side margins.
				widthSoFar = LL.getMeasuredWidth();
			} else {
				newLL.addView(LL);
			}
		}
		linearLayout2.addView(newLL);
	}
	
	/**
	 * Makes a ListView show every item without scrolling. Item heights are added to the top and
	 * bottom padding, plus one divider between each pair of items. With 3 items of 40 px, 8 px of
	 * padding and 2 px dividers: 8 + 120 + 2 * 2 = 132.
	 */
	public static void setListViewHeightBasedOnChildren(final ListView listView) {
        final ListAdapter listAdapter = listView.getAdapter(); 
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // No convert view is passed, so the adapter builds a fresh view for each position.
            View listItem = listAdapter.getView(i, null, listView);
            if (listItem instanceof ViewGroup) {
                // Every ViewGroup item gets WRAP_CONTENT params before it is measured.
                listItem.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With an empty adapter no divider height is added.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
	}

}
