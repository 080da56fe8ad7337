/*
 * Narrows and reorders organization id lists for search results and map display. Filters from an
 * OrganizationsFilter set are applied one after another, and each runs a database query over the
 * ids that passed the previous one. The surviving ids then select the matching FoundItem objects.
 * Tag lookups return pairs of organization id and abstract organization id, keep only the first
 * organization per abstract id, and return just the organization ids. Branch selection replaces
 * each id with the pin in its group nearest to a given point, using the shared pin hash in
 * Configuration.
 */
package ru.pellatec.system;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import ru.pellatec.TimeToolKit;
import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.database.Pair;
import ru.pellatec.impl.queries.HaveMailQuery;
import ru.pellatec.impl.queries.HaveWebQuery;
import ru.pellatec.impl.queries.OrganizationBannerAndColorQuery;
import ru.pellatec.impl.queries.OrganizationIdWithAbstractOrganizationIdByTagQuery;
import ru.pellatec.impl.queries.factory.QueryFactory;
import ru.pellatec.impl.search.FoundCategory;
import ru.pellatec.impl.search.FoundItem;
import ru.pellatec.impl.search.ui.OrganizationsFilter;
import ru.pellatec.view.impl.pins.Pin;

public final class OrganizationToolKit {

    /**
     * Replaces each organization id with the id of the branch in its pin group that lies nearest
     * to (x, y). Ids without a pin are dropped, so the result can be shorter than the input, and
     * the output keeps the input order.
     */
    public static List<Long> leaveClosestBranch(List<Long> organizationIds, double x, double y) {
        List<Long> newOrganizationsIds = new ArrayList<>(organizationIds.size());
        for (Long organiztationId : organizationIds) {
            final Pin orgPin = Configuration.getPinHash().get(organiztationId);

            if (orgPin == null) continue;

            Pin closestBranch = null;
            // Folds the group down to one pin. getClosest keeps the earlier pin only when it is
            // strictly nearer, so a later pin wins a tie.
            for (Pin pin : Configuration.getPinHash().groupOf(orgPin)) {
                closestBranch = getClosest(closestBranch, pin, x, y);
            }
            newOrganizationsIds.add(closestBranch.getOrganizationId());
        }
        return newOrganizationsIds;
    }

    private static Pin getClosest(Pin pin1, Pin pin2, double x, double y) {
        if (pin1 == null)
            return pin2;
        if (pin2 == null)
            return pin1;
        if (getDistanceBetween(pin1, x, y) < getDistanceBetween(pin2, x, y))
            return pin1;
        return pin2;
    }

    /**
     * Squared Euclidean distance, with no square root because only the ordering matters. Example:
     * a pin at (3, 4) and a point at (0, 0) give 25.
     */
    private static double getDistanceBetween(Pin pin, double x, double y) {
        return Math.pow(pin.getX() - x, 2) + Math.pow(pin.getY() - y, 2);
    }


    /**
     * Keeps the first pair seen for each abstract organization id (the second element), drops
     * later ones and preserves input order. Example: [(1,10), (2,10), (3,11)] becomes [(1,10),
     * (3,11)]. An empty input gives an empty list.
     */
    public static List<Pair<Long, Long>> removeDuplicateWithRepeatingAbstractOrganizations(List<Pair<Long, Long>> organizationsWithAbstractOrganizationIds) {
        final List<Pair<Long, Long>> result = new ArrayList<Pair<Long, Long>>();
        final Set<Long> duplicateBuffer = new HashSet<>();

        if (organizationsWithAbstractOrganizationIds.size() > organizationsWithAbstractOrganizationIds.size()) {
            Log.e("4geo", "SearchActivityContentManager.removeDuplicates(..): organizationsWithAbstractOrganizationIds.size() is bigger than organizationsIds.size()!");
            return organizationsWithAbstractOrganizationIds;
        }

        for (Pair<Long, Long> organizationWithAbstractOrganizationId : organizationsWithAbstractOrganizationIds) {
            Long abstractOrganizationId = organizationWithAbstractOrganizationId.getSecond();

            if (!duplicateBuffer.contains(abstractOrganizationId)) {
                duplicateBuffer.add(abstractOrganizationId);
                result.add(organizationWithAbstractOrganizationId);
            }
        }

        return result;
    }


    /**
     * Runs the category's ids through filterIds, then keeps the category's FoundItem objects whose
     * id survived, in the category's own order.
     */
    public static List<FoundItem> filterFound(FoundCategory foundCategory, EnumSet<OrganizationsFilter> filters) {
        List<Long> notFilteredOrgs = foundCategory.getFoundItemsIds();
        List<Long> filteredOrgs = filterIds(notFilteredOrgs, filters);
        return getFiltredFoundOrganizations(foundCategory.getFoundItems(), filteredOrgs);
    }


    /**
     * Passed filter type should be one of element of OrganizationsFilterType enum
     */
    public static boolean isFilterTypeApplicableForAnyOfOrganizations(OrganizationsFilter filterType, List<Long> organizationsIds) {
        // True when the lookup below yields any id. For WorksAt this just means the list is
        // non-empty, and an unrecognized filter gives false.
        Long firstOrganizationForWhichFilterTypeIsApplicable = findFirstOrganizationForWhichFilterTypeIsApplicable(organizationsIds, filterType);
        return firstOrganizationForWhichFilterTypeIsApplicable != null;
    }

    /**
     * Asks the database for a single matching id rather than the whole filtered list. Each case
     * mirrors the same case in cutOffExcessByFilterValue, so a change to one belongs in the other.
     */
    private static Long findFirstOrganizationForWhichFilterTypeIsApplicable(List<Long> organizationIds, OrganizationsFilter filterType) { //TODO: eliminate this logic duplication and put it to database.
        switch (filterType) {
        case HasWebSite:
            return DatabaseHelper.executeOne(new HaveWebQuery(organizationIds), Long.class);

        case HasEmail:
            return DatabaseHelper.executeOne(new HaveMailQuery(organizationIds), Long.class);

        case WorksNow:
            // The day index and the time in minutes both come from the current clock and reach the
            // query as strings.
            String currentDay = Integer.toString(TimeToolKit.dayIndexInRussianFormat());
            String currentTimeInMinutes = Integer.toString(TimeToolKit.getCurrentTimeInMinutes());
            return DatabaseHelper.executeOne(QueryFactory.workAtQuery(organizationIds, currentDay, currentTimeInMinutes), Long.class);

        case WorksAt:
            // No query is made here because WorksAt's chosen time lives in the filter's additional
            // data, so any non-empty list counts as applicable.
            if (organizationIds.size() > 0) return organizationIds.get(0);
            return null;

        default:
            Log.e("4geo", "An unknown element of OrganizationsFilterType is received and cannot be processed");
            return null;
        }
    }

    /**
     * Keeps each FoundItem whose id appears in organizationIds, in the order of
     * foundOrganizations. List.contains is a linear scan for every item.
     */
    private static List<FoundItem> getFiltredFoundOrganizations(List<FoundItem> foundOrganizations, List<Long> organizationIds) {
        List<FoundItem> result = new ArrayList<>(organizationIds.size());
        for (FoundItem foundOrganization : foundOrganizations) {
            Long foundOrganizationId = foundOrganization.getId();
            if (organizationIds.contains(foundOrganizationId)) {
                result.add(foundOrganization);
            }
        }
        return result;
    }

    /**
     * Return all organizations Ids that match all of the filters.
     */
    public static List<Long> filterIds(List<Long> organizationsIds, EnumSet<OrganizationsFilter> filters) {
        // The copy means the caller's list is neither returned nor altered when the filter set is
        // empty. Filters apply in EnumSet order, and each query receives only the ids that passed
        // the earlier filters, so the result is their intersection.
        List<Long> stillValidOrganizations = new ArrayList<Long>(organizationsIds);
        for (OrganizationsFilter filter : filters) {
            stillValidOrganizations = filterIds(stillValidOrganizations, filter);
        }
        return stillValidOrganizations;
    }

    private static List<Long> filterIds(List<Long> organizationsIds, OrganizationsFilter filter) {
        return cutOffExcessByFilterValue(organizationsIds, filter);
    }

    /**
     * Returns the ids that pass one filter, as the database query for that filter returns them.
     */
    private static <T> List<Long> cutOffExcessByFilterValue(List<Long> organizationsIds, OrganizationsFilter filter) {
        switch (filter) {
        case HasWebSite:
            return DatabaseHelper.execute(new HaveWebQuery(organizationsIds), Long.class);

        case HasEmail:
            return DatabaseHelper.execute(new HaveMailQuery(organizationsIds), Long.class);

        case WorksNow:
            String currentDay = Integer.toString(TimeToolKit.dayIndexInRussianFormat());
            String currentTimeInMinutes = Integer.toString(TimeToolKit.getCurrentTimeInMinutes());
            return DatabaseHelper.execute(QueryFactory.workAtQuery(organizationsIds, currentDay, currentTimeInMinutes), Long.class);

        case WorksAt:
            return getWorkingAtCertainTimeOrganizationsFrom(organizationsIds, filter);

        default:
            Log.e("4geo", "An unknown element of OrganizationsFilterType is received and cannot be processed");
            return null;
        }
    }

    private static List<Long> getWorkingAtCertainTimeOrganizationsFrom(List<Long> organizationsIds, OrganizationsFilter filter) {
        // WorksAt expects its additional data to be a commons-lang3 Pair of an Integer hours value
        // (left) and an Integer minutes value (right).
        Object additionalData = filter.getAdditionalData();

        if (additionalData != null && additionalData instanceof org.apache.commons.lang3.tuple.Pair) {
            org.apache.commons.lang3.tuple.Pair<?, ?> timeRepresentingPair = (org.apache.commons.lang3.tuple.Pair<?, ?>) additionalData;
            Object hours = timeRepresentingPair.getLeft();
            Object minutes = timeRepresentingPair.getRight();

            if (hours != null && hours instanceof Integer && minutes != null && minutes instanceof Integer) {
                // Example: Pair.of(9, 30) gives hoursToMinutes(9) plus 30. The day is always
                // today's.
                Integer timeInMinutes = TimeToolKit.hoursToMinutes((Integer) hours) + (Integer) minutes;

                String currentDay = Integer.toString(TimeToolKit.dayIndexInRussianFormat());

                return DatabaseHelper.execute(QueryFactory.workAtQuery(organizationsIds, currentDay, String.valueOf(timeInMinutes)), Long.class);
            }
        }

        // Additional data of any other shape ends here, and the empty result removes every
        // organization from the filtered set.
        Log.e("4geo", "Filter WorksAt was passed but the additionalData format was violated!");
        return Collections.emptyList();
    }

    public static List<Long> getOrganizationsIdsFromTag(long objectId) {
        // The query takes the tag id as a string and yields (organization id, abstract
        // organization id) pairs, which are deduplicated by abstract id before the organization
        // ids are extracted.
        final List<Pair<Long, Long>> organizationsWithAbstractIds = DatabaseHelper.execute(
                new OrganizationIdWithAbstractOrganizationIdByTagQuery(String.valueOf(objectId)),
                Long.class, Long.class);
        final List<Pair<Long, Long>> organizationsWithAbstractOrganizationIds = removeDuplicateWithRepeatingAbstractOrganizations(organizationsWithAbstractIds);
        return getOrganizationsIdsFrom(organizationsWithAbstractOrganizationIds);
    }

    /**
     * Takes the first element of each pair, keeping order and size.
     */
    private static List<Long> getOrganizationsIdsFrom(List<Pair<Long, Long>> organizationsWithAbstractOrganizationIds) {
        List<Long> organizationsIds = new ArrayList<>(organizationsWithAbstractOrganizationIds.size());
        for (Pair<Long, Long> pair : organizationsWithAbstractOrganizationIds) {
            organizationsIds.add(pair.getFirst());
        }
        return organizationsIds;
    }

    public static boolean isOrganizationAdvertiser(long organizationId) {
        final OrganizationBannerAndColorQuery query = new OrganizationBannerAndColorQuery(organizationId);
        final Pair<String, Integer> banner = DatabaseHelper.executeOne(query, String.class, Integer.class);
        final String fileName = banner.getFirst();
        final Integer ads = banner.getSecond();
        // An organization counts as an advertiser only when it has a non-blank banner file name
        // and a positive value in the query's second column.
        return StringUtils.isNotBlank(fileName) && ads != null && ads > 0;
    }
}
