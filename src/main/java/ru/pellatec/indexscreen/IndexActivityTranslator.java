/*
 * Localises the index screen's visible labels by mapping view ids to string resources and pushing
 * those strings into the matching TextViews. A static dictionary holds two lists: views whose text
 * or hint is set here, and view ids that are known but need no text. configure fills both lists.
 * updateTextViews rebuilds the text list for the current notification and then sets every listed
 * view's text or hint. A recursive walk over a view tree can check that every leaf view's id is in
 * one of the two lists.
 */
package ru.pellatec.indexscreen;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.pellatec.R;
import ru.pellatec.indexscreen.notifications.Notification;

public final class IndexActivityTranslator {

    /**
     * These tags are stored in each TranslatableViewData, and updateView compares against them
     * with equals to choose setHint or setText.
     */
    private static final String HINT = "hint";
    private static final String TEXT = "text";

    /**
     * Every method of this class shares this one dictionary, and building it resets the
     * dictionary's static sets.
     */
    private static TranslatableViewsDictionary translatableViewsDictionary = new TranslatableViewsDictionary();

    private IndexActivityTranslator() {
    }

    /**
     * Fills the fixed list first, then the text list without notification entries, so both lists
     * are ready before any update or tree check.
     */
    public static void configure(ViewGroup rootView) {
        configureListNotRequiresUpdates();
        configureListRequiresUpdates();
    }

    private static void configureListRequiresUpdates() {
        configureListRequiresUpdates(null);
    }

    /**
     * The text list is cleared before it is refilled, because TranslatableViewData keeps identity
     * equality and adding the same view again would create a second entry. With a null
     * notification only the six fixed labels are listed. With a notification, eight are listed,
     * and its header and button take that notification's resources.
     */
    private static void configureListRequiresUpdates(Notification notification) {
        translatableViewsDictionary.clearRequiringTranslationViews();
        translatableViewsDictionary.addToRequiringTranslationViews(new TranslatableViewData(R.id.organizations_text, R.string.organizations, TEXT));
        translatableViewsDictionary.addToRequiringTranslationViews(new TranslatableViewData(R.id.map_word, R.string.map_of, TEXT));
        translatableViewsDictionary.addToRequiringTranslationViews(new TranslatableViewData(R.id.directory_text, R.string.directory_of, TEXT));
        translatableViewsDictionary.addToRequiringTranslationViews(new TranslatableViewData(R.id.how_to_text, R.string.how_to, TEXT));
        translatableViewsDictionary.addToRequiringTranslationViews(new TranslatableViewData(R.id.get_there_text, R.string.get_there, TEXT));
        translatableViewsDictionary.addToRequiringTranslationViews(new TranslatableViewData(R.id.search_box_edittext, R.string.search_hint, HINT));
        if (notification != null) {
            translatableViewsDictionary.addToRequiringTranslationViews(new TranslatableViewData(R.id.notification_header_text, notification.getHeaderTextId(), TEXT));
            translatableViewsDictionary.addToRequiringTranslationViews(new TranslatableViewData(R.id.notification_button_text, notification.getButtonTextId(), TEXT));
        }
    }

    /**
     * These ids are only added to a set of Integers, so calling configure more than once adds
     * nothing new. The two notification text ids are listed here too, so a tree check still counts
     * them as covered when no notification entries are in the text list.
     */
    private static void configureListNotRequiresUpdates() {
        translatableViewsDictionary.addToNotRequiringTranslationViews(R.id.notification_header_text);
        translatableViewsDictionary.addToNotRequiringTranslationViews(R.id.notification_button_text);
        translatableViewsDictionary.addToNotRequiringTranslationViews(R.id.index_background);
        translatableViewsDictionary.addToNotRequiringTranslationViews(R.id.town_title);
        translatableViewsDictionary.addToNotRequiringTranslationViews(R.id.index_more);
        translatableViewsDictionary.addToNotRequiringTranslationViews(R.id.rubrics_image);
        translatableViewsDictionary.addToNotRequiringTranslationViews(R.id.map_image);
        translatableViewsDictionary.addToNotRequiringTranslationViews(R.id.map_of_town_title);
        translatableViewsDictionary.addToNotRequiringTranslationViews(R.id.preferences_button);
        translatableViewsDictionary.addToNotRequiringTranslationViews(R.id.towns_button);
        translatableViewsDictionary.addToNotRequiringTranslationViews(R.id.notification_button_icon);
        translatableViewsDictionary.addToNotRequiringTranslationViews(R.id.top_left_shadow);
        translatableViewsDictionary.addToNotRequiringTranslationViews(R.id.top_right_shadow);
        translatableViewsDictionary.addToNotRequiringTranslationViews(R.id.top_shadow);
        translatableViewsDictionary.addToNotRequiringTranslationViews(R.id.left_shadow);
        translatableViewsDictionary.addToNotRequiringTranslationViews(R.id.right_shadow);
        translatableViewsDictionary.addToNotRequiringTranslationViews(R.id.magnifier);
        translatableViewsDictionary.addToNotRequiringTranslationViews(R.id.clear_button);
        translatableViewsDictionary.addToNotRequiringTranslationViews(R.id.bottom_left_shadow);
        translatableViewsDictionary.addToNotRequiringTranslationViews(R.id.bottom_right_shadow);
        translatableViewsDictionary.addToNotRequiringTranslationViews(R.id.shadow_bottom);
    }

    /**
     * Walks the children depth-first and stops at the first uncovered leaf. A group with no
     * children counts as covered.
     */
    private static boolean allViewsHaveTranslation(ViewGroup rootView) {
        for (int i = 0; i < rootView.getChildCount(); i++) {
            if (!isViewHaveTranslation(rootView.getChildAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Groups are never looked up by id themselves; only the leaves under them are. A leaf passes
     * if its id is in either list of the dictionary.
     */
    private static boolean isViewHaveTranslation(View child) {
        if (child instanceof ViewGroup) {
            if (!allViewsHaveTranslation((ViewGroup) child)) {
                return false;
            }
        } else {
            if (!translatableViewsDictionary.isContainsResource(child.getId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets view text and hints, so it must run on the UI thread. Entries come out of a HashSet in
     * no fixed order, which is harmless because each entry touches a different view.
     */
    public static void updateTextViews(Activity activity, Notification notification) {
        configureListRequiresUpdates(notification);
        for (TranslatableViewData translatableViewData : translatableViewsDictionary.getRequiringTranslationViews()) {
            updateView(activity, translatableViewData);
        }
    }

    /**
     * Each listed id must resolve to a TextView, or a subclass of it, in the activity's current
     * layout. Otherwise the cast, or the call on a null result, throws.
     */
    private static void updateView(Activity activity, TranslatableViewData translatableViewData) {
        if (translatableViewData.getMethod().equals(HINT)) {
            ((TextView) activity.findViewById(translatableViewData.getId())).setHint(translatableViewData.getStringResourse());
        } else {
            ((TextView) activity.findViewById(translatableViewData.getId())).setText(translatableViewData.getStringResourse());
        }
    }
}
