/*
 * Runs OrganizationToolKit.filterIds on organization ids of the sample town with one
 * OrganizationsFilter at a time and compares sorted results. WorksAt reads a time of day as hours
 * and minutes, set statically on it through setAdditionalData; each test loads the town first, and
 * the time is cleared after each test so it does not carry into other tests. The night case
 * depends on today's day index.
 */
package ru.pellatec.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import ru.pellatec.AppTestRunner;
import ru.pellatec.SampleTown;
import ru.pellatec.TimeToolKit;
import ru.pellatec.impl.search.ui.OrganizationsFilter;

/**
 * The filter rules on the sample town: 601 and 605 have a web site and an e-mail; 602 works round the clock,
 * 604 7:00-19:00 every day, 606 18:00-2:00 from Tuesday to Sunday.
 */
@RunWith(AppTestRunner.class)
public class OrganizationToolKitTest {

    /**
     * Ids 601 to 606 in ascending order, matching the sorted lists filter returns.
     */
    private static final List<Long> ALL = Arrays.asList(601L, 602L, 603L, 604L, 605L, 606L);

    @Before
    public void setUp() throws Exception {
        SampleTown.load();
    }

    @After
    public void tearDown() {
        OrganizationsFilter.WorksAt.setAdditionalData(null);
    }

    @Test
    public void keepsTheOrganizationsWithAWebSiteOrAnEmail() {
        assertEquals(Arrays.asList(601L, 605L), filter(ALL, OrganizationsFilter.HasWebSite));
        assertEquals(Arrays.asList(601L, 605L), filter(ALL, OrganizationsFilter.HasEmail));
        assertFalse(OrganizationToolKit.isFilterTypeApplicableForAnyOfOrganizations(OrganizationsFilter.HasEmail,
                Arrays.asList(603L, 604L)));
    }

    @Test
    public void keepsTheOrganizationsWorkingAtTheChosenTimeToday() {
        // 602 and 604 work every day, so their results do not depend on the weekday.
        List<Long> everyDay = Arrays.asList(602L, 604L);
        // 6:00 is before 604 opens at 7:00, leaving only the round-the-clock 602.
        OrganizationsFilter.WorksAt.setAdditionalData(new ImmutablePair<Integer, Integer>(6, 0));
        assertEquals(Arrays.asList(602L), filter(everyDay, OrganizationsFilter.WorksAt));
        // Both are kept at 19:00, so the closing minute of 604's 7:00-19:00 counts as open.
        OrganizationsFilter.WorksAt.setAdditionalData(new ImmutablePair<Integer, Integer>(19, 0));
        assertEquals(everyDay, filter(everyDay, OrganizationsFilter.WorksAt));

        // 1:30 lies outside 604's hours and inside 606's span past midnight; the test expects 606
        // on every day but the one with index 0, which is checked against today rather than the
        // evening before.
        OrganizationsFilter.WorksAt.setAdditionalData(new ImmutablePair<Integer, Integer>(1, 30));
        boolean monday = TimeToolKit.dayIndexInRussianFormat() == 0;
        assertEquals(monday ? Collections.<Long>emptyList() : Arrays.asList(606L),
                filter(Arrays.asList(604L, 606L), OrganizationsFilter.WorksAt));

        // With no time set, WorksAt keeps nothing, not even the organizations that work every day.
        OrganizationsFilter.WorksAt.setAdditionalData(null);
        assertEquals(Collections.<Long>emptyList(), filter(everyDay, OrganizationsFilter.WorksAt));
        // WorksNow needs no time set; 602 works round the clock, so it passes whenever the test
        // runs.
        assertEquals(Arrays.asList(602L), filter(Arrays.asList(602L), OrganizationsFilter.WorksNow));
    }

    private static List<Long> filter(List<Long> ids, OrganizationsFilter filter) {
        // Copying through a TreeSet sorts the ids ascending and drops any duplicates, so the
        // comparisons do not depend on the order filterIds returns.
        return new ArrayList<Long>(new TreeSet<Long>(OrganizationToolKit.filterIds(ids, EnumSet.of(filter))));
    }
}
