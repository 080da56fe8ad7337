/*
 * Stores, for the index screen translator, the views that get a localised string and the view ids
 * that need none. Both sets are static and each constructor call replaces them, so instance
 * methods of any dictionary act on the same shared state. isContainsResource first checks the
 * plain id set and then scans the text entries by view id.
 */
package ru.pellatec.indexscreen;

import java.util.HashSet;
import java.util.Set;

class TranslatableViewsDictionary {

    private static Set<Integer> notRequiringTranslationViews;
    private static Set<TranslatableViewData> requiringTranslationViews;

    TranslatableViewsDictionary() {
        notRequiringTranslationViews = new HashSet<>();
        requiringTranslationViews = new HashSet<>();
    }

    /**
     * The set holds boxed Integers, so adding an id that is already present changes nothing.
     */
    public void addToNotRequiringTranslationViews(int resId) {
        notRequiringTranslationViews.add(resId);
    }

    /**
     * Entries are compared by identity, so adding an equal-looking object again adds a second
     * entry.
     */
    public void addToRequiringTranslationViews(TranslatableViewData translatableViewData) {
        requiringTranslationViews.add(translatableViewData);
    }

    public void clearRequiringTranslationViews() {
        requiringTranslationViews.clear();
    }

    /**
     * Returns the live set itself, so callers see later changes and must not change it while
     * iterating.
     */
    public Set<TranslatableViewData> getRequiringTranslationViews() {
        return requiringTranslationViews;
    }

    /**
     * Example: an id listed only as a hint target is not in the first set, but the loop finds an
     * entry with that id and returns true.
     */
    public boolean isContainsResource(int resId) {
        if (notRequiringTranslationViews.contains(resId)) {
            return true;
        }
        for(TranslatableViewData requiringTranslationView: requiringTranslationViews){
            if(requiringTranslationView.getId() == resId){
                return true;
            }
        }
        return false;
    }
}
