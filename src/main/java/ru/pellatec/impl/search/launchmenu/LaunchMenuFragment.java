/*
 * Builds the launch menu as a pager of two pages, rubrics and search history, with a TabsHeader
 * over it. The history page is filled by one shared displayer. The displayer is given to the page
 * as its pending task, and it also runs at once if the page's view already exists. It runs again
 * on every resume, so the history is rebuilt each time.
 */
package ru.pellatec.impl.search.launchmenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.pellatec.R;
import ru.pellatec.impl.search.ui.SearchResultHistoryCreator;
import ru.pellatec.impl.search.ui.fragments.SearchResultDisplayParameters;
import ru.pellatec.impl.search.ui.fragments.SearchResultFragment;
import ru.pellatec.impl.search.ui.fragments.TagGroupFragment;

/**
 * Меню запуска в карточке объекта: рубрики и история поиска.
 */
public class LaunchMenuFragment extends Fragment {

    /**
     * Position of the rubrics page; the only other position, 1, is the history page.
     */
    private static final int RUBRICS_PAGE = 0;

    /**
     * Stays null until the pager instantiates the history page, and displayHistory checks for
     * that.
     */
    private SearchResultFragment history;

    private final Runnable historyDisplayer = new Runnable() {
        @Override
        public void run() {
            // Builds a new history result on each run, so every call shows the history as it is at
            // that moment.
            history.display(new SearchResultHistoryCreator().create(), new SearchResultDisplayParameters(null, true), null);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.launch_menu, container, false);
        LaunchMenu pager = (LaunchMenu) view.findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                // Rubrics at position 0 and history at position 1; getPageTitle and
                // instantiateItem both rely on this split.
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                return position == RUBRICS_PAGE ? new TagGroupFragment() : new SearchResultFragment();
            }

            /**
             * A history page restored by the fragment manager may already have its view, and then
             * it is filled at once.
             */
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object page = super.instantiateItem(container, position);
                if (position != RUBRICS_PAGE) {
                    history = (SearchResultFragment) page;
                    // The same displayer is handed to the page before the immediate attempt below,
                    // which does nothing while the page has no view.
                    history.setPendingDisplayTask(historyDisplayer);
                    displayHistory();
                }
                return page;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == RUBRICS_PAGE ? R.string.found_in_rubrics : R.string.search_history);
            }
        });
        ((TabsHeader) view.findViewById(R.id.pager_tabs)).setPager(pager);
        return view;
    }

    /**
     * The history may have grown on the search screen meanwhile.
     */
    @Override
    public void onResume() {
        super.onResume();
        displayHistory();
    }

    private void displayHistory() {
        // Does nothing before the history page is instantiated and has created its view.
        if (history != null && history.getView() != null) {
            historyDisplayer.run();
        }
    }
}
