package ru.pellatec.impl.search.launchmenu;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.pellatec.R;
import ru.pellatec.system.Scaler;

/**
 * Заголовки страниц меню запуска: нажатие на заголовок открывает его страницу.
 */
public class TabsHeader extends LinearLayout {

    public TabsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes one title per page of the pager's adapter, so the adapter must be set first.
     */
    public void setPager(final ViewPager pager) {
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // Vertical padding of 8 multiplied by Scaler's scale for this context.
        int padding = (int) (8 * Scaler.getScale(getContext()));
        for (int page = 0; page < adapter.getCount(); page++) {
            // Copied into a final local, so each click listener opens its own page.
            final int pageToOpen = page;
            TextView title = new TextView(getContext());
            title.setText(adapter.getPageTitle(page));
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, padding, 0, padding);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(pageToOpen);
                }
            });
            // Zero width with weight 1 gives every title an equal share of the header.
            addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markSelected(position);
            }
        });
        // Marks the current page right away, because onPageSelected fires only on later changes.
        markSelected(pager.getCurrentItem());
    }

    private void markSelected(int page) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every title except the selected one is cleared, so only one title is highlighted.
            getChildAt(i).setBackgroundColor(i == page ? getResources().getColor(R.color.launch_menu_selected_tab) : Color.TRANSPARENT);
        }
    }

    /**
     * While the header is not clickable its touches go past the titles to the views beneath, so
     * the card can be dragged by it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !isClickable();
    }
}
